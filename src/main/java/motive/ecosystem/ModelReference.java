package motive.ecosystem;

import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.logging.Log;

/**Reference to another model without embedding model elements of the referenced model. */
public class ModelReference extends ModelElement implements ICacheableModelElement {
	private static final Log log = Log.getLog(ModelReference.class);
	private EcoModel model;
	private static final String A_REFMOD_ID = "referencedModelBaseID";
	private String modelName = null;
	private String modelDescription = null;
	
	/** Constructor */
	public ModelReference() {
		setID(UID.newID());
	}
	
	/** Constructor
	 * @param aModelElement is the element being referenced. Not embedded of referenced within the model
	 * (this is just for convenience while doing reference impact analysis. 
	 */
	public ModelReference( ModelElement aModelElement ) {
		setID(UID.newID());
		this.setModelElement(aModelElement);
	}
	
	public ModelReference(String baseID, String name, String description){ 
		super();
		setID(UID.newID());
		setModelName(name);
		setModelDescription(description);
		setRefModelBaseID(baseID);	
	}
	public ModelReference(String baseID){ 
		super();
		setID(UID.newID());	
		setRefModelBaseID(baseID);	
		// Name and description are looked up from the referenced base ID; with no referenced
		// element set, the ecosystem model service is used.
		populateRefModelMetaData();
	}
	
	/** @see motive.ecosystem.ModelElement#getModel() */
	public EcoModel getModel() {
		return model;
	}
	
	/** @see motive.ecosystem.ModelElement#setModel(motive.ecosystem.EcoModel) */
	public void setModel(EcoModel model) {
		this.model = model;
		// The owning model's base ID is copied only when this reference has none yet. In that case
		// a null model throws a NullPointerException.
		if (getBaseID() == null)
			setBaseID(model.getBaseID());
	}

	/** Return the referenced model's base ID */
	public String getRefModelBaseID()  {
		return (String) getAttribute(A_REFMOD_ID);
	}

	/** Set the base ID of the referenced model */
	public void setRefModelBaseID( String refModelBaseID ) {
		addAttribute(A_REFMOD_ID, refModelBaseID );
	}

	/**populate Reference Model MetaData  */
	public void populateRefModelMetaData(){
		// Metadata is fetched at most once per instance: once a name is set, later calls do
		// nothing. The referenced element's type, if one is set, chooses the service.
		if (modelName == null) {
			try {
				// An Overlay element is looked up through the overlay service; any other element
				// is looked up as an ecosystem model. Both lookups use the referenced base ID.
				if(getModelElement() != null && getModelElement() instanceof Overlay){
					//The list of details of the Overlay.
					Overlay.OverlayMetaData  omd = EcoServicesManager.getInstance().getOverlayService("domain.ecosystem").findLatestMetaInfoByBaseID(getRefModelBaseID());
					if(omd!=null){
						setModelName(omd.getName());
						setModelDescription(omd.getDescription());	
					}	
				}
				else
				{
					//The list of details of Ecosystem Model.
					EcoModel.ModelMetaData mmd = EcoServicesManager.getInstance().getEcoModelService("domain.ecosystem").findLatestModelMetaInfoByBaseID( getRefModelBaseID());
					if(mmd!=null){
						setModelName(mmd.getName());
						setModelDescription(mmd.getDescription());
					}
				}
			}
			catch (ServiceInvocationException ex){
				// A service failure is only logged, so name and description keep their previous
				// values.
				log.error("Error while trying to get name and description of a model, given its base id : " + getRefModelBaseID());
			}
		}	
	
	}
	/**get name of referenceModel */
	public String getModelName() {
		return modelName;
	}
	/**get descriptiom of referenceModel */
	public String getModelDescription() {
		return modelDescription;
	}
	private void setModelName(String name) {
		modelName =name;
	}
	private void setModelDescription(String descr) {
		modelDescription = descr;
	}
	/** Returns the referenced ModelElement object. 
	 * This is transient and never persisted
	 * @return the model element */
	public ModelElement getModelElement() {
		return (ModelElement) getAttribute("modelElement");
	}

	/** Sets the referenced ModelElement object. 
	 * This is transient and never persisted
	 * @param value The model element object */
	public void setModelElement(ModelElement value) {
		addAttribute("modelElement", value);
	}	
	
	/** This is a shallow clone operation since the only references it has are to strings */
	public synchronized Object clone() {
		try {
			ModelReference clone = (ModelReference) super.clone();
			clone.setRefModelBaseID(this.getRefModelBaseID());
			clone.setModelName(this.getModelName());
			clone.setModelDescription(this.getModelDescription());
			// The clone gets no referenced element. Base ID, name and description are copied.
			clone.setModelElement(null);
			return clone;
		} catch (CloneNotSupportedException e) {
			// Can't get here
			throw new RuntimeException(e);
		}
	}
	
	public boolean equals(Object another) {
		if (another instanceof ModelReference) {
			ModelReference anotherModelReference = (ModelReference) another;
			// Equality and hashing use this reference's own ID, not the referenced model's base
			// ID.
			return this.getID().equals(anotherModelReference.getID());
		} else {
			return false;
		}
	}
	
	public int hashCode() {
		if (this.getID() != null) {
			return this.getID().hashCode();
			
		} else {
			return 0;
		}
	}

	/** Overridden to output the base ID of the referenced model. */
	public String toString() {
		return "ModelReference: referencedModel baseID: " + getRefModelBaseID();
	}
	
	/** @see motive.ecosystem.ModelElement#setID(java.lang.String) */
	public void setID(String id) {
		// The old ID is read before the change so the owning model can update its entry for this
		// element. During construction no model is set yet, so nothing is notified.
		String oldId = this.getID();
		super.setID(id);
		if (model != null) {
			model.elementIDChanged(this, id, oldId);
		}
	}	
}
