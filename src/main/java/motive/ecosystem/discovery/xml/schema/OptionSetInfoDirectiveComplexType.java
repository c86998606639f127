/*
 * Reads and writes an OptionSetInfoDirective as an optionSetInfoDirective element. Its id
 * attribute is the option set id, with one componentId child per option component and an optional
 * defaultOptionId child. The class does not implement DiscoveryXML, so it reaches the names
 * through that interface. extract creates a directive and fills it through extractInto.
 */
package motive.ecosystem.discovery.xml.schema;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import motive.ecosystem.discovery.directives.OptionSetInfoDirective;
import motive.ecosystem.xml.schema.AbstractSchemaComplexType;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class OptionSetInfoDirectiveComplexType extends AbstractSchemaComplexType {

	/**
	 * Recaptured at the start of each extractInto and passed to the element lookups.
	 */
	private DOMHelper.State state = new DOMHelper.State();
	
    public Element insert(Document xmlDOM, Node context, Object theObject) {
    	OptionSetInfoDirective data = (OptionSetInfoDirective)theObject;
    	Map attrs = new HashMap();
    	attrs.put(DiscoveryXML.A_ID, data.getOptionSetId());
    	
    	Element element = DOMUtilities.insertElement(xmlDOM, context, DiscoveryXML.E_OPTION_SET_INFO_DIRECTIVE, attrs);
		
    	// Add component ids.
    	for (Iterator it = data.getOptionComponentIds().iterator(); it.hasNext();) {
    		// One componentId child is written per id, in the collection's iteration order.
    		String id = (String)it.next();
    		
        	DOMUtilities.insertElement(xmlDOM, element, DiscoveryXML.A_COMPONENT_ID, id);
    	}

    	// Add default option id (if defined).
    	if (data.hasDefaultOptionId()) {
    		// Written only when defined. On read, extractInto passes whatever the lookup yields
    		// for a missing element straight to setDefaultOptionId.
    		DOMUtilities.insertElement(xmlDOM, element, DiscoveryXML.E_DEFAULT_OPTION_ID, data.getDefaultOptionId());
    	}
    	return element;   	
    }

	public Object extract(Document xmlDOM, Node context) {
		OptionSetInfoDirective data = new OptionSetInfoDirective();
		
		extractInto(xmlDOM, context, data);
		
		return data;
	}
	
	public void extractInto(Document xmlDOM, Node context, Object theObject) {
		Element element = null;
		Element[] elements = null;
		String value = null;
		String[] values = null;
		
		// Save state.
		state.capture(context);
		
		// Data object to fill from this XML node.
		OptionSetInfoDirective data = (OptionSetInfoDirective)theObject;
				
        // Get option set id.
        value = DOMHelper.extractAttributeValue(context, DiscoveryXML.A_ID);
        data.setOptionSetId(value);
        
        // Get component ids.
        values = DOMHelper.extractElementValues(xmlDOM, context, DiscoveryXML.A_COMPONENT_ID, state);
        // A null or empty result leaves the component ids unchanged.
        if (values != null && values.length > 0) {
        	for (int i = 0; i < values.length; i++) {
        		data.addComponentId(values[i]);
        	}
        }
        
        // Get the option id to use, if no other option is able to be resolved.
        value = DOMHelper.extractElementValue(xmlDOM, context, DiscoveryXML.E_DEFAULT_OPTION_ID, state);
        data.setDefaultOptionId(value);
	}
}
