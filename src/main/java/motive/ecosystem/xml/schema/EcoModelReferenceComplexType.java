/*
 * Converts an EcoModelReference to and from a modelReference element. The ID and the linking and
 * linked model identifiers, plus the mapping type, are stored as attributes of the element, and
 * base group content and propertyMapping children are nested inside it. extractInto reads the
 * attributes straight off the element, then uses a captured DOMHelper.State for the base group and
 * the property mappings, and extract wraps it around a new reference object.
 */
package motive.ecosystem.xml.schema;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import motive.ecosystem.EcoModelReference;
import motive.ecosystem.PropertyMapping;
import motive.ecosystem.xml.EcosystemXML;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Handles schema elements for the EcoModelReference complex type.  
 */
public class EcoModelReferenceComplexType extends AbstractSchemaComplexType implements EcosystemXML {
	
	protected PropertyMappingComplexType propertyMappingSchema;
	protected BaseElementGroupWithId baseSchema;
	
	/**
	 * Position record among the children of the modelReference element, recaptured on each
	 * extractInto.
	 */
	private DOMHelper.State state = new DOMHelper.State();
	
    public EcoModelReferenceComplexType() {
        super();
        propertyMappingSchema = new PropertyMappingComplexType();
        baseSchema = new BaseElementGroupWithId();
    }
    
    @Override
    public Element insert(Document dom, Node context, Object theObject) {
    	
    	EcoModelReference modRef = (EcoModelReference)theObject;
    	
        // Every scalar field becomes an attribute named in this map. The mapping type is stored
        // under modelMappingType, the same name extractInto reads back.
        Map params = new HashMap();
        params.put("id", modRef.getID());
        params.put("linkingModelBaseID", modRef.getLinkingModelBaseID());
        params.put("linkingModelID", modRef.getLinkingModelID());
        params.put("linkingModelElementID", modRef.getLinkingModelElementID());
        params.put("linkedModelBaseID", modRef.getLinkedModelBaseID());
        params.put("linkedModelID", modRef.getLinkedModelID());
        params.put("modelMappingType", modRef.getMappingType());
        Element elem = DOMUtilities.insertElement(dom, context, "modelReference",params);
        // Base group content goes inside the new element before any propertyMapping children.
        baseSchema.insert(dom, elem, modRef);
        
        Collection propertyMappings = modRef.getPropertyMappings();
        if(propertyMappings!=null) {
	        Iterator it = propertyMappings.iterator();
	        while (it.hasNext()) {
	            PropertyMapping propertyMapping = (PropertyMapping)it.next();
	            // Null entries in the collection are skipped, so they write no element.
	            if(propertyMapping!=null) {
	            	propertyMappingSchema.insert(dom, elem, propertyMapping);
	            }
	        }
        }
        return elem;
    }

    @Override
    public Object extract(Document dom, Node context) {
        EcoModelReference modRef =  new EcoModelReference();
        extractInto(dom, context, modRef);
        return modRef;
    }
    
    @Override
    public void extractInto(Document dom, Node context, Object theObject) {

        EcoModelReference modRef =  (EcoModelReference)theObject;
        String str = null;
        
        Element elem = null;
        Element[] elems = null;
        try {
            // Attributes are read straight from context and need no state; only the child-element
            // lookups below use it.
            state.capture(context);
	        str = DOMHelper.extractAttributeValue(context,"id");
	        modRef.setID(str);
	        str = DOMHelper.extractAttributeValue(context,"linkingModelID");
	        modRef.setLinkingModelID(str);
	        str = DOMHelper.extractAttributeValue(context,"linkingModelBaseID");
	        modRef.setLinkingModelBaseID(str);
	        str = DOMHelper.extractAttributeValue(context,"linkingModelElementID");
	        modRef.setLinkingModelElementID(str);
	        str = DOMHelper.extractAttributeValue(context,"linkedModelBaseID");
	        modRef.setLinkedModelBaseID(str);
	        str = DOMHelper.extractAttributeValue(context,"linkedModelID");
	        modRef.setLinkedModelID(str);
	        str = DOMHelper.extractAttributeValue(context,"modelMappingType");
	        modRef.setMappingType(str);
	        
	        // Base group children are read with the shared state before the propertyMapping
	        // lookup.
	        baseSchema.extractInto(dom, context, modRef, state);
	        
	        // PropertyMappings
	        Element[] propertyMappingElems = DOMHelper.extractElements(dom, context, "propertyMapping", state);
	        // Each propertyMapping child is converted and added as returned, with no null check on
	        // the result.
	        if(propertyMappingElems!=null) {
		        for (int i = 0; i < propertyMappingElems.length; i++) {
		            Element propertyMappingElem = propertyMappingElems[i];
		            PropertyMapping propMap = (PropertyMapping)propertyMappingSchema.extract(dom, propertyMappingElem);
		            
		            modRef.addPropertyMapping(propMap);
		        }
	        }
        } catch (Exception e) {
            // Any failure during extraction, checked or not, is rethrown wrapped in a
            // RuntimeException, so callers see only unchecked exceptions.
            throw new RuntimeException(e);
        }
    }
}
