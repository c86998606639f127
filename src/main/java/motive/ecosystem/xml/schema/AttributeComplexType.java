/*
 * Serializes a named, context-tagged attribute whose value can be any Java object, using
 * XMLConversionRegistry to turn the value into text and back. insert stores that text together
 * with the value's class name. extract loads the class by that name, so the value is rebuilt with
 * the conversion registered for its original class. The nested Attribute class carries name,
 * context and value, and its instances are tied to an enclosing AttributeComplexType.
 */
package motive.ecosystem.xml.schema;

import motive.ecosystem.xml.XMLConversion;
import motive.ecosystem.xml.XMLConversionRegistry;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;
import motive.xmlutilities.SchemaBoundObject;
import motive.xmlutilities.SchemaComplexTypeAware;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AttributeComplexType extends AbstractSchemaComplexType {
    
    
// INSTANCE MEMBERS    
    
    private DOMHelper.State state = new DOMHelper.State();
    
// GENERAL METHODS
    
    @Override
    public Element insert(Document doc, Node context, Object theObject) {
        // A null attribute or a null value produces no element and returns null.
        if (theObject == null) {
            return null;
        }
        
        Attribute data = (Attribute) theObject;
        Object theVal = data.getValue();
        
        // Convert the attribute-value using the appropriate XML Conversion class and write it
        //   together with its class name.
        if (theVal != null) {
            Element elem = null;
            
            
            
            XMLConversionRegistry registry = XMLConversionRegistry.getInstance();
            
            // Lookup is by the value's runtime class; if it has no conversion this throws before
            // the attribute element is added to the document.
            XMLConversion conversion = registry.getConversion(theVal.getClass());
            if (conversion != null) {
                // The value is converted before the attribute element is created, so a throwing
                // conversion leaves the document unchanged.
                String valueStr = conversion.javaToXml(theVal);
                elem = DOMUtilities.insertElement(doc, context, "attribute");
                DOMUtilities.insertElement(doc, elem, "name", data.getName());
                DOMUtilities.insertElement(doc, elem, "context", data.getContext());
            
                DOMUtilities.insertElement(doc, elem, "value", valueStr);
                // Stores the fully qualified runtime class name, e.g. java.lang.Integer for an
                // Integer value, which extract uses to find the conversion again.
                DOMUtilities.insertElement(doc, elem, "valueClass", theVal.getClass().getName());
            }
            else {
                throw new RuntimeException("Could not find conversion for class: " + theVal.getClass().getName() );
            }
            
            return elem;
        }
        return null;
    }    



    @Override
    public Object extract(Document doc, Node context) {
        Element elem = null;
        Element[] elems = null;
        String str = null;
        
        // Captured on every call, since one instance may read many attribute elements, as
        // extractModelAttributes does.
        this.state.capture(context);
        
        Attribute attr = new Attribute();
        
        str = DOMHelper.extractElementValue(doc, context, "name", this.state);
        attr.setName(str);
        
        str = DOMHelper.extractElementValue(doc, context, "context", this.state);
        attr.setContext(str);
        
        
        str = DOMHelper.extractElementValue(doc, context, "value", this.state);
        String value = str;
        
        
        str = DOMHelper.extractElementValue(doc, context, "valueClass", this.state);
        String dataType = str;
        
        
        
        XMLConversionRegistry registry = XMLConversionRegistry.getInstance();

        Class theClass = null;
        
        try {
            // Loads the class named in valueClass; ClassNotFoundException is rethrown wrapped in a
            // RuntimeException.
            theClass = Class.forName(dataType);
        }
        catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        
        // The conversion is looked up by the exact class read from valueClass, matching the
        // runtime-class lookup made by insert.
        XMLConversion conversion = registry.getConversion(theClass);
        
        Object realValue = conversion.xmlToJava(value);
        
        
        
        
        attr.setValue(realValue);
        
        return attr;
    }
    
    /**
     * Holds one attribute: its name, its context name and its raw Java value. As a non-static
     * inner class, it can only be created from an AttributeComplexType instance.
     */
    public class Attribute implements SchemaBoundObject {
        
        private String name;
        private String context;
        private Object value;
        
        public Attribute() {
        }
        
        public Attribute(String name, String context, Object value) {
            this.name = name;
            this.context = context;
            this.value = value;
        }
        
        public String getContext() {
            return context;
        }
        public String getName() {
            return name;
        }
        public Object getValue() {
            return value;
        }
        public void setContext(String string) {
            context = string;
        }
        public void setName(String string) {
            name = string;
        }
        public void setValue(Object object) {
            value = object;
        }
        
        @Override
        public SchemaComplexTypeAware getComplexType() {
            // Each call returns a new AttributeComplexType rather than the enclosing instance.
            return new AttributeComplexType();
        }
    }
    
}
