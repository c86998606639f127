package motive.ecosystem;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *
 * Instances of this interface convert ids entered in scripts, etc,
 * to a form appropriate for the storage layer.
 *
 */
public interface ScriptResolver {
	/**
	 * Convert an id from external form to internal form.
	 * 
	 * @param model
	 * @param s
	 * @return
	 * @throws InvalidPropertyReferenceException
	 */
	String toId(EcoModel model, String s) throws InvalidPropertyReferenceException;
	
	/**
	 * Overload of toId that also receives a component.
	 */
	String toId(EcoModel model, String s, Component component) throws InvalidPropertyReferenceException;

	/**
	 * Overload of toId that also receives a component and a list named problems.
	 */
	String toId(EcoModel model, String s, Component component, List problems) throws InvalidPropertyReferenceException;
	
	/**
	 * Convert an id from internal form to external form.
	 * 
	 * @param model
	 * @param s
	 * @return
	 */
	String fromId(EcoModel model, String s);

	/**
	 * Overload of fromId that also receives a component.
	 */
	String fromId(EcoModel model, String s, Component component);
		
	/**
	 * This method searches a ModelProperty value for references, and attemps to restore any references
	 * for devices over in the main Ecosystem.   

	 * @param property
	 * @param value
	 * @return
	 */
	String convertAdditionalInfoReferences(ModelProperty property, String value);

	/**
	 * Convert a string of text containing ids into a new string with appropriately
	 * substituted ids.
	 * 
	 * @param text
	 * @param map
	 * @return
	 */
	String convertIds(String text, Map map);

	/**
	 * Retrieve a listing of references from a string of text. 
	 */
	List listReferences(String text);

	/**
	 * Find all references in this script. Add them to the given
	 * set. Use model when resolving names.
	 * 
	 * @param model
	 * @param text
	 * @param component
	 * @param references
	 */
	public void findReferences(EcoModel model, String text, Component component, Set references);
	
	/**
	 * Causes the resolver to leave bad ids unresolved.
	 */
	public void allowBadIds();
	
	/**
	 * This method sets whether illegal references should be forcefully discarded from the Ecosystem (i.e. during import) or left flagged.
	 * @param ignore
	 */
	public void setAllowBadIds(boolean ignore);
}
