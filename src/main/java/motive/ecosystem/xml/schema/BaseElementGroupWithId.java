/*
 * Extends the base metadata group with attributes on the context element: id for any ModelElement
 * and baseId for EcoModel instances. Both directions run the base group first and then handle the
 * attributes, so the object must be a ModelElement.
 */
package motive.ecosystem.xml.schema;

import motive.ecosystem.EcoModel;
import motive.ecosystem.ModelElement;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BaseElementGroupWithId extends BaseElementGroup {


// GENERAL METHODS

    @Override
    public void extractInto(Document doc, Node node, Object theObject, DOMHelper.State state) {
        super.extractInto(doc, node, theObject, state);
        
        String str = null;
        
        ModelElement me = (ModelElement) theObject;
        
        str = DOMHelper.extractAttributeValue(node, "id");
        me.setID(str);
        
        if (me instanceof EcoModel) {
            // baseId is read only for EcoModel objects, matching insert.
            str = DOMHelper.extractAttributeValue(node, "baseId");
            ((EcoModel) me).setBaseID(str);
        }
    }


    @Override
    public void insert(Document doc, Node context, Object theObject) {
        super.insert(doc, context, theObject);
        ModelElement me = (ModelElement) theObject;
        
        // context must be an Element for the attributes to be set; the cast below fails otherwise.
        Attr domAttr = DOMUtilities.createAttribute(doc, "id", me.getID());
        ((Element)context).setAttributeNode(domAttr);
        
        if (theObject instanceof EcoModel) {
            Attr baseIdAttr = DOMUtilities.createAttribute(doc, "baseId", me.getBaseID());
            ((Element)context).setAttributeNode(baseIdAttr);
        }
        
    }
    
}
