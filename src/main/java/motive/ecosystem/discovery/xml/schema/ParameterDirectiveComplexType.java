/*
 * Converts a ParameterDirective to and from a parameter element. The name is an attribute, and the
 * optional nested discoveryDirective child is delegated to DiscoveryDirectiveComplexType. insert
 * and extractInto mirror each other in names and layout.
 */
package motive.ecosystem.discovery.xml.schema;

import java.util.HashMap;
import java.util.Map;

import motive.ecosystem.discovery.directives.DiscoveryDirective;
import motive.ecosystem.discovery.directives.ParameterDirective;
import motive.ecosystem.xml.schema.AbstractSchemaComplexType;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A schema representation for a parameter directive.
 */
public class ParameterDirectiveComplexType 
	extends AbstractSchemaComplexType implements DiscoveryXML {

	/**
	 * Nested schema reused for each call on this instance.
	 */
	private DiscoveryDirectiveComplexType dirSchema = new DiscoveryDirectiveComplexType();
	
	/**
	 * Captured at the start of each extractInto, before the discoveryDirective lookup.
	 */
	private DOMHelper.State state = new DOMHelper.State();
	
	public Object extract(Document xmlDOM, Node context) {
		ParameterDirective 	parameterDirective		= new ParameterDirective();
		extractInto(xmlDOM, context, parameterDirective);	
		return parameterDirective;
	}
	
	public void extractInto(Document xmlDOM, Node context, Object theObject) {
		ParameterDirective 	parameterDirective		= (ParameterDirective) theObject;
		Element[] 			elements	= null;
		Element				element		= null;
		String				value		= null;

		// Save current state.
		state.capture(context);
		
		// Get name.
		value = DOMHelper.extractAttributeValue(context, A_NAME);
		// The name comes from the attribute on the parameter element itself, not from a child.
		parameterDirective.setName(value);

		// Get discovery directive.
		element = DOMHelper.extractElement(xmlDOM, context, E_DISCOVERY_DIRECTIVE, state);
		// If no discoveryDirective child is found, any directive already on the target is kept.
		if (element != null) {
			DiscoveryDirective 	discoveryDirective = 
				(DiscoveryDirective)dirSchema.extract(xmlDOM, element);
			if (discoveryDirective != null) {
				parameterDirective.setDiscoveryDirective(discoveryDirective);
			}
		}
	}
	
    public Element insert(Document xmlDOM, Node context, Object theObject) {
    	ParameterDirective parameterDirective = (ParameterDirective)theObject;
    	Map<String,String> params = new HashMap<String,String>();
    	Element element = null;

    	// Add base directive element. Add parameters [name].
    	params.put(A_NAME, parameterDirective.getName());
    	// The name is put into the map even when it is null; how insertElement writes that is up
    	// to insertElement.
    	element = 
    		DOMUtilities.insertElement(xmlDOM, context, E_PARAMETER, params);

    	// Add discovery directive.
		DiscoveryDirective dir = parameterDirective.getDiscoveryDirective();
		// A null discovery directive leaves the parameter element with no children.
		if (dir != null) {
			dirSchema.insert(xmlDOM, element, dir);
		}
		
    	return element;   	
    }
}
