/*
 * Maps a DiscoveryDirective to a discoveryDirective element and back. The property and
 * super-property ids travel as attributes. On insert, the child elements are written in this
 * order: src, the data types, the required data sources, the transient and encrypted flags, an
 * optional instance scope and any target values. Target values are handed to the nested
 * snapshot-value schema, which insert renames to targetValue so that extractInto finds them under
 * the same name.
 */
package motive.ecosystem.discovery.xml.schema;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import motive.ecosystem.SnapshotValue;
import motive.ecosystem.discovery.directives.DiscoveryDirective;
import motive.ecosystem.xml.schema.AbstractSchemaComplexType;
import motive.ecosystem.xml.schema.SnapshotValueComplexType;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DiscoveryDirectiveComplexType 
	extends AbstractSchemaComplexType implements DiscoveryXML {
	
	/**
	 * Shared snapshot-value schema whose top element name is changed by insert and stays changed
	 * for later calls.
	 */
	protected SnapshotValueComplexType bpSchema 	= new SnapshotValueComplexType();

	private DOMHelper.State state = new DOMHelper.State();
	
	public Object extract(Document xmlDOM, Node context) {
		DiscoveryDirective dir = new DiscoveryDirective();
		extractInto(xmlDOM, context, dir);
		return dir;
	}

	@SuppressWarnings("unchecked")
	public void extractInto(Document xmlDOM, Node context, Object theObject) {
		DiscoveryDirective dir = (DiscoveryDirective)theObject;
		Element[] 			elements	= null;
		Element			element		= null;
		String				value		= null;
		String[]			values		= null;
		// Created fresh for each call and recaptured on each dataType element, so key and depth
		// are looked up inside that element rather than in the directive.
		DOMHelper.State subState = new DOMHelper.State();
		
		// Save current state.
		state.capture(context);
		
		value = DOMHelper.extractAttributeValue(context, A_PROPERTY_ID);
		dir.setPropertyId(value);
		
		value = DOMHelper.extractAttributeValue(context, A_SUPER_PROPERTY_ID);
		dir.setSuperPropertyId(value);
		
		value = DOMHelper.extractElementValue(xmlDOM, context, E_SRC, state);
		dir.setSrc(value);
		
		elements = DOMHelper.extractElements(xmlDOM, context, E_DATATYPE,  state);
		for (int i = 0 ; elements != null && i < elements.length ; i++) {
			subState.capture(elements[i]);
			
			String key = DOMHelper.extractElementValue(xmlDOM, elements[i], E_DATATYPE_KEY, subState);
			String depth = DOMHelper.extractElementValue(xmlDOM, elements[i], E_DATATYPE_DEPTH, subState);
			// Integer.parseInt throws NumberFormatException when depth is missing or is not a
			// decimal integer, so each dataType must carry a numeric depth.
			dir.setDataType(Integer.parseInt(depth), key);
		}
		
		values = DOMHelper.extractElementValues(xmlDOM, context, E_USEDATASOURCE,  state);
		
		if (values != null && values.length > 0) {
			for (int i = 0; i < values.length; i++) {
				dir.addRequiredDataSource(values[i]);
			}
		}
		
		value = DOMHelper.extractElementValue(xmlDOM, context, E_IS_TRANSIENT, state);
		// Boolean.valueOf gives true only for "true" in any letter case; an absent element gives
		// null and therefore false.
		dir.setTransient(Boolean.valueOf(value));
		
		value = DOMHelper.extractElementValue(xmlDOM, context, E_IS_ENCRYPTED, state);
		dir.setIsEncrypted(Boolean.valueOf(value));
		
		value = DOMHelper.extractElementValue(xmlDOM, context, E_INSTANCE_SCOPE, state);
		dir.setInstanceScope(value);
		
		// Matches the targetValue name that insert gives the snapshot schema before it writes.
		elements = DOMHelper.extractElements(xmlDOM, context, E_TARGET_VALUE,  state);
		for (int i = 0 ; elements != null && i < elements.length ; i++) {
			Element subElem = elements[i];
			SnapshotValue val = (SnapshotValue)bpSchema.extract(xmlDOM, subElem);
			
			dir.addTargetValue(val);
		}
	}

    @SuppressWarnings("unchecked")
	public Element insert(Document xmlDOM, Node context, Object theObject) {
    	DiscoveryDirective dir = (DiscoveryDirective)theObject;
    	Map<String,String> params = new HashMap<String,String>();

    	// Attributes are added only when non-null, so a null id leaves the attribute out.
    	if (dir.getPropertyId() != null) {
    		params.put(A_PROPERTY_ID, dir.getPropertyId());
    	}
    	if (dir.getSuperPropertyId() != null) {
    		params.put(A_SUPER_PROPERTY_ID, dir.getSuperPropertyId());
    	}
    	Element element = 
    		DOMUtilities.insertElement(xmlDOM, context, E_DISCOVERY_DIRECTIVE, params);
    	
    	DOMUtilities.insertElement(xmlDOM, element, E_SRC, dir.getSrc(), true);
    	// The list index is the depth. For example, entries ["a", null, "b"] give two dataType
    	// elements, key a with depth 0 and key b with depth 2, and extractInto hands the same
    	// pairs back to setDataType.
    	List dataTypes = dir.getDataTypes();
    	for (int i = 0; i < dataTypes.size(); i++)
    		if (dataTypes.get(i) != null) {
	    		Element typeElement = DOMUtilities.insertElement(xmlDOM, element, E_DATATYPE);
	    		DOMUtilities.insertElement(xmlDOM, typeElement, E_DATATYPE_KEY, (String)dataTypes.get(i));
	    		DOMUtilities.insertElement(xmlDOM, typeElement, E_DATATYPE_DEPTH, i);
    		}
    	
		Vector data = dir.getRequiredDataSources();
		if (data != null && data.size() > 0) {
          for (Iterator it = data.iterator() ; it.hasNext() ; ) {
		    String dsKey = (String)it.next();
			DOMUtilities.insertElement(xmlDOM, element, E_USEDATASOURCE, dsKey);
          }
		}
		
    	// Both flags are always written, so reading them back never relies on the false default
    	// for a missing element.
    	DOMUtilities.insertElement(xmlDOM, element, E_IS_TRANSIENT, dir.isTransient());
    	DOMUtilities.insertElement(xmlDOM, element, E_IS_ENCRYPTED, dir.isEncrypted());
    	
    	// Save instance scope, if defined.
    	if (dir.hasInstanceScope()) {
    		DOMUtilities.insertElement(xmlDOM, element, E_INSTANCE_SCOPE, dir.getInstanceScope());
    	}
    	
    	// The rename happens only when there are target values to write.
    	if (dir.hasTargetValues()) {
    		// Change top-level element name.
    		bpSchema.setTopElementName(E_TARGET_VALUE);
    		
    		for (Iterator it = dir.getTargetValues().iterator(); it.hasNext();) {
    			SnapshotValue bpValue = (SnapshotValue)it.next();
    			bpSchema.insert(xmlDOM, element, bpValue);
    		}
    	}
    	
    	return element;   	
    }
}
