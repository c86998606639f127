/*
 * Writes and reads the glossary identity of a DefaultEcoGlossaryTerm, namely its name, namespace
 * and isDefault flag, as child elements of the context node.
 */
package motive.ecosystem.xml.schema;

import motive.ecosystem.DefaultEcoGlossaryTerm;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BaseGlossaryElementGroup extends AbstractGroupSchema {

// INSTANCE MEMBERS

    private DOMHelper.State state = new DOMHelper.State();

// GENERAL METHODS

    public void insert(Document doc, Node context, Object theObject) {
        DefaultEcoGlossaryTerm be = (DefaultEcoGlossaryTerm) theObject;
        
        DOMUtilities.insertElement(doc, context, "name", be.getName());
        
        DOMUtilities.insertElement(doc, context, "namespace", be.getNamespace());
        
        boolean isDefault = be.getIsDefault();
        // isDefault is written only when true. Reading passes the element's text to
        // Boolean.valueOf, which gives false for null, so an absent element reads back as false.
        if (isDefault) {
            DOMUtilities.insertElement(doc, context, "isDefault", "true");
        }
    }    
    

    public void extractInto(Document doc,  Node context, Object theObject, DOMHelper.State state) {
        DefaultEcoGlossaryTerm term = (DefaultEcoGlossaryTerm) theObject;
        
        Element elem = null;
        Element[] elems = null;
        
        String str = null;
        
        // Captures the caller-supplied state on context before reading. Callers that share one
        // state with later groups, as ActionTemplateComplexType does, see it captured on this
        // node.
        state.capture(context);
        
        str = DOMHelper.extractElementValue(doc, context, "name", state);
        term.setName(str);
        
        str = DOMHelper.extractElementValue(doc, context, "namespace", state);
        term.setNamespace(str);
        
        str = DOMHelper.extractElementValue(doc, context, "isDefault", state);
        term.setIsDefault(Boolean.valueOf(str).booleanValue());
        
    }

}
