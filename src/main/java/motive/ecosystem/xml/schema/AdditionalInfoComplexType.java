/*
 * Converts an AdditionalInfo to an additionalInfo element with key, value and context children,
 * and builds a new AdditionalInfo from such an element. Reading uses a DOMHelper.State field that
 * is captured again on each extract call.
 */
package motive.ecosystem.xml.schema;

import motive.ecosystem.AdditionalInfo;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AdditionalInfoComplexType extends AbstractSchemaComplexType {
    
    
// INSTANCE MEMBERS
    
    private DOMHelper.State state = new DOMHelper.State();

// GENERAL METHODS

    @Override
    public Element insert(Document doc, Node context, Object theObject) {
        // Returns null without touching the document when given null.
        if (theObject == null) {
            return null;
        }
        
        AdditionalInfo data = (AdditionalInfo) theObject;
        
        Element elem = DOMUtilities.insertElement(doc, context, "additionalInfo");
        
        DOMUtilities.insertElement(doc, elem, "key", data.getKey());
        DOMUtilities.insertElement(doc, elem, "value", data.getValue());
        DOMUtilities.insertElement(doc, elem, "context", data.getContext());
        
        return elem;
    }
    


    @Override
    public Object extract(Document doc, Node context) {
        AdditionalInfo info = new AdditionalInfo();
        
        String str = null;
        
        // Captured on every call, because one instance parses each additionalInfo element in turn,
        // as ActionGroupComplexType does with its infoSchema.
        this.state.capture(context);
        
        str = DOMHelper.extractElementValue(doc, context, "key", this.state);
        info.setKey(str);
        
        str = DOMHelper.extractElementValue(doc, context, "value", this.state);
        info.setValue(str);
        
        str = DOMHelper.extractElementValue(doc, context, "context", this.state);
        info.setContext(str);
        
        return info;
    }    
}
