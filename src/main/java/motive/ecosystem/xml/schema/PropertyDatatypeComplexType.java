/*
 * Maps a PropertyDatatype to a "propertyDatatype" element and back. insert writes the shared
 * glossary element group first, then the class name, handler class name, default function and six
 * flags as children. extractInto reads the glossary group and the same children back through
 * DOMHelper with one State object kept on the instance, and extract simply runs extractInto on a
 * new PropertyDatatype.
 */
package motive.ecosystem.xml.schema;

import motive.ecosystem.PropertyDatatype;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PropertyDatatypeComplexType extends AbstractSchemaComplexType {
	
    protected BaseGlossaryElementGroup baseElementGroup = new BaseGlossaryElementGroup();
    
    /**
     * Created once in the constructor and reused by every extractInto call on this instance, both
     * for the glossary group and for each element lookup.
     */
    private DOMHelper.State state ;
    
    public PropertyDatatypeComplexType() {
    	state = new DOMHelper.State();
    }
    
    /**
     * A null object adds nothing and returns null; otherwise the cast requires a PropertyDatatype.
     */
    public Element insert(Document doc, Node context, Object theObject) {
        if (theObject == null) return null;

        PropertyDatatype dtype = (PropertyDatatype)theObject;

        Element elem = DOMUtilities.insertElement(doc,context,"propertyDatatype");
        
        // The glossary group writes its children into the new element before the datatype-specific
        // children are appended.
        baseElementGroup.insert(doc, elem, theObject);
        
        DOMUtilities.insertElement(doc,elem,"className", dtype.getPropertyTypeClassName());
        DOMUtilities.insertElement(doc,elem,"handlerClassName", dtype.getPropertyTypeHandlerClassName());
        DOMUtilities.insertElement(doc,elem,"defaultFunction", dtype.getDefaultFunction());
        DOMUtilities.insertElement(doc,elem,"isComparable", dtype.isComparable());
        DOMUtilities.insertElement(doc,elem,"isSubtypeAllowed", dtype.isSubtypeAllowed());
        DOMUtilities.insertElement(doc,elem,"isTransientAllowed", dtype.isTransientAllowed());
        DOMUtilities.insertElement(doc,elem,"isTransientByDefault", dtype.isTransientByDefault());
        DOMUtilities.insertElement(doc,elem,"isEncryptedByDefault", dtype.isEncryptedByDefault());
        DOMUtilities.insertElement(doc,elem,"isAttachment", dtype.isAttachment());
        return elem;    
    }

    /**
     * Fills a PropertyDatatype the caller already created, so callers can reuse an existing
     * instance; extract does this with a fresh one.
     */
    public void extractInto(Document doc, Node context, Object data){
    	PropertyDatatype dtype = (PropertyDatatype)data;
        
        baseElementGroup.extractInto(doc, context, dtype, state);
    	String value = null;
    	value = DOMHelper.extractElementValue(doc,context,"className", state);
        dtype.setPropertyTypeClassName(value);
        
        value = DOMHelper.extractElementValue(doc,context,"handlerClassName", state);
        dtype.setPropertyTypeHandlerClassName(value);
        
        value = DOMHelper.extractElementValue(doc,context,"defaultFunction", state);
        dtype.setDefaultFunction(value);
        
        value = DOMHelper.extractElementValue(doc,context,"isComparable", state);
        // Boolean.valueOf yields true only for "true" in any letter case and false for null, so a
        // missing isComparable element or text such as "1" sets the flag false; the five flags
        // below follow the same rule.
        dtype.setComparable(Boolean.valueOf(value).booleanValue());
                
        value = DOMHelper.extractElementValue(doc,context,"isSubtypeAllowed", state);
        dtype.setSubtypeAllowed(Boolean.valueOf(value).booleanValue());
        
        value = DOMHelper.extractElementValue(doc,context,"isTransientAllowed", state);
        dtype.setTransientAllowed(Boolean.valueOf(value).booleanValue());

        value = DOMHelper.extractElementValue(doc,context,"isTransientByDefault", state);
        dtype.setTransientByDefault(Boolean.valueOf(value).booleanValue());
        
        value = DOMHelper.extractElementValue(doc,context,"isEncryptedByDefault", state);
        dtype.setEncryptedByDefault(Boolean.valueOf(value).booleanValue());
        
        value = DOMHelper.extractElementValue(doc,context,"isAttachment", state);
        dtype.setAttachment(Boolean.valueOf(value).booleanValue());
        
    }

    public Object extract(Document doc, Node context) {
    	PropertyDatatype dtype = new PropertyDatatype();    	
    	extractInto(doc, context, dtype);    	
        return dtype;
    }
}
