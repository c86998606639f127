package motive.ecosystem;

/**
 * An element has two ids. getID depends on the model the element belongs to, while getBaseID stays
 * the same whatever the model, so the same element can carry different IDs in different models.
 */
public interface ICacheableModelElement {
	
	/**
	 * returns the model associated with the model element
	 * @return
	 */
	EcoModel getModel();
	
	/**
	 * sets the model for the model element
	 * 
	 * @param model the model that the element is part of
	 */
	void setModel(EcoModel model);
	
	/**
	 * gets the id for the element in the context of the model
	 * 
	 * @return returns the cluster id
	 */
	String getID();
	
	/**
	 * gets the base id for the element regardless of the context of the model
	 * 
	 * @return returns the base cluster id
	 */
	String getBaseID();

}
