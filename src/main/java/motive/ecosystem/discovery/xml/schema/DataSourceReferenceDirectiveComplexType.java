/*
 * Converts a DataSourceReferenceDirective to and from a dataSourceReferenceDirective XML element
 * that holds two text children, componentId and dataSourceKey. extract builds a new directive and
 * delegates to extractInto, which fills an existing one. insert writes the same two children, so
 * the element layout matches in both directions.
 */
package motive.ecosystem.discovery.xml.schema;

import java.util.HashMap;
import java.util.Map;

import motive.ecosystem.discovery.directives.DataSourceReferenceDirective;
import motive.ecosystem.xml.schema.AbstractSchemaComplexType;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DataSourceReferenceDirectiveComplexType 
	extends AbstractSchemaComplexType implements DiscoveryXML {

	/**
	 * Shared by every extractInto call on this instance. It is recaptured from the context at the
	 * start of each call, before the lookups that take it.
	 */
	private DOMHelper.State state = new DOMHelper.State();
	
	public Object extract(Document xmlDOM, Node context) {
		DataSourceReferenceDirective directive = new DataSourceReferenceDirective();
		extractInto(xmlDOM, context, directive);
		return directive;
	}

	public void extractInto(Document	xmlDOM, Node context, Object theObject) {
		DataSourceReferenceDirective directive = (DataSourceReferenceDirective) theObject;
		String				value		= null;
		String[]			values		= null;
		Element[] 			elements	= null;
		Element element 	= null;
		
		// Save current state.
		state.capture(context);
		
		// componentId is read as a child element value, not an attribute, which matches how insert
		// writes it.
		value = DOMHelper.extractElementValue(xmlDOM, context, A_COMPONENT_ID, state);
		directive.setComponentId(value);
		
		value = DOMHelper.extractElementValue(xmlDOM, context, E_DATASOURCEKEY, state);
		directive.setDataSourceKey(value);
	}

    public Element insert(Document xmlDOM, Node context, Object theObject) {
    	DataSourceReferenceDirective directive = (DataSourceReferenceDirective)theObject;
    	Map<String,String> params = new HashMap<String,String>();
    	String value = null;
    	Element[] elements = null;
    	Element element = null;
    	
    	// Insert base directive element. Add parameters [none for this].
    	element = 
    		DOMUtilities.insertElement(xmlDOM, context, E_DATASOURCE_REFERENCE, params);
    	
    	DOMUtilities.insertElement(xmlDOM, element, A_COMPONENT_ID, directive.getComponentId());
    	DOMUtilities.insertElement(xmlDOM, element, E_DATASOURCEKEY, directive.getDataSourceKey());
    	
    	return element;   	
    }
}
