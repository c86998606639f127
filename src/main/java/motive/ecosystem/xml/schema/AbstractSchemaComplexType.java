/*
 * Base for complex-type schemas that adds helpers for writing a RootModel's context attributes as
 * attribute elements and reading them back into the model. Both helpers hand each attribute to an
 * AttributeComplexType, so converting values to and from text happens there. The three-argument
 * extractInto throws unless a subclass overrides it.
 */
package motive.ecosystem.xml.schema;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import motive.utilities.RootModel;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.SchemaComplexTypeAware;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class AbstractSchemaComplexType implements SchemaComplexTypeAware {
    
    
    
    /**
     * Walks every attribute context except TRANSIENT, matched case-insensitively, and writes one
     * attribute element directly under context for each non-null value. Null values are dropped,
     * so they do not survive a round trip.
     */
    protected void insertModelAttributes(Document doc, Node context, RootModel model) {
        AttributeComplexType attributeSchema = new AttributeComplexType();
        
        Collection contexts = model.getAttributeContextNames();
        Iterator it = contexts.iterator();
        
        while (it.hasNext()) {
            String cxtName = (String) it.next();
            if ("TRANSIENT".equalsIgnoreCase(cxtName)) {
                continue;
            }
            
            Map attrs = model.getContextAttributes(cxtName);
            Iterator jt = attrs.keySet().iterator();            
            
            while (jt.hasNext()) {
                String attrName = (String) jt.next();
                Object value = attrs.get(attrName);
                
                // Skip nulls
                if (value != null) {
                    // Attribute is a non-static inner class, so it has to be created through an
                    // AttributeComplexType instance.
                    AttributeComplexType.Attribute attr = attributeSchema.new Attribute(attrName, cxtName, value);
                    attributeSchema.insert(doc, context, attr);
                }
            }
        }
    }

    
    protected void extractModelAttributes(Document doc, Node context, RootModel model, DOMHelper.State state) {
        AttributeComplexType attributeSchema = new AttributeComplexType();
        
        Element[] elems = null;
        Element elem = null;
        
        // Each matched attribute element is rebuilt by the same AttributeComplexType, which picks
        // a conversion from the stored class name. The result is then added to the model under the
        // context name it was written with.
        elems = DOMHelper.extractElements(doc, context, "attribute", state);
        for (int i=0; i<elems.length; i++) {
            elem = elems[i];
            
            AttributeComplexType.Attribute attr = (AttributeComplexType.Attribute) attributeSchema.extract(doc, elem);
            
            model.addContextAttribute(attr.getName(), attr.getValue(), attr.getContext());
        }
    }
    
    
    /**
     * Subclasses that support filling an existing object must override this; without an override,
     * callers get a RuntimeException.
     */
    @Override
    public void extractInto(Document dom, Node context, Object theObject) {
        throw new RuntimeException("Unimplemented");
    }
}
