/*
 * Maps a PropertyMapping to a "propertyMapping" element that carries the linking and linked
 * property IDs as attributes and one datatype child per depth level, each holding a key and a
 * depth. extract and extractInto read those attributes and datatype children back into a
 * PropertyMapping.
 */
package motive.ecosystem.xml.schema;

import java.util.HashMap;
import java.util.Map;

import motive.ecosystem.PropertyMapping;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PropertyMappingComplexType extends AbstractSchemaComplexType {
	public Element insert(Document doc, Node context, Object theObject) {
		
		PropertyMapping data = (PropertyMapping)theObject;
		
		Map params = new HashMap();
        // Both ID attributes are put in the map on every call, with no presence check.
        params.put("linkingPropertyID", data.getLinkingPropertyID());
        params.put("linkedPropertyID", data.getLinkedPropertyID());
        
        Element elem = DOMUtilities.insertElement(doc,context,"propertyMapping", params);
        for (int i=0; i<data.getDatatypesDepth(); i++) {
            Element datatype = DOMUtilities.insertElement(doc,elem,"datatype");
            DOMUtilities.insertElement(doc,datatype,"key",data.getDatatypeKey(i));
            DOMUtilities.insertElement(doc,datatype,"depth",i);
        }
        return elem;
	}
    	
	public Object extract(Document dom, Node context) {		
		PropertyMapping propMap = new PropertyMapping();		
		extractInto(dom,context,propMap);		
		return propMap;
	}
    
	public void extractInto(Document doc, Node context, Object theObject){
        PropertyMapping data = (PropertyMapping)theObject;
        DOMHelper.State subState = new DOMHelper.State();
        String value = null;
        String [] strings = null;
        Element [] elems = null;
        Element elem = null;
        
        value = DOMHelper.extractAttributeValue(context, "linkingPropertyID");
        data.setLinkingPropertyID(value);
        
        value = DOMHelper.extractAttributeValue(context, "linkedPropertyID");
        data.setLinkedPropertyID(value);
        
        // Each datatype child's key is stored at the index given by its depth child, so a datatype
        // with depth 1 and key k sets slot 1 to k whatever its position; a missing or non-numeric
        // depth throws NumberFormatException.
        elems = DOMHelper.extractElements(doc, context, "datatype", subState);
        for (int i=0; i<elems.length; i++) {
            // Re-captured for each datatype element so that its key and depth are read from that
            // element alone.
            subState.capture(elems[i]);
            String key = DOMHelper.extractElementValue(doc, elems[i], "key", subState);
            String depth = DOMHelper.extractElementValue(doc, elems[i], "depth", subState);
            data.setDatatypeKey(Integer.parseInt(depth), key);
        }
    }
    
}
