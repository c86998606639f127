/*
 * Maps an ActionTemplate to and from an actionTemplate element by chaining two group schemas on
 * the same element. The glossary group handles name, namespace and isDefault, and the action group
 * handles the action fields. On reading, one DOMHelper.State captured on the context node is
 * shared by both groups, in that order.
 */
package motive.ecosystem.xml.schema;

import motive.ecosystem.ActionTemplate;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ActionTemplateComplexType extends AbstractSchemaComplexType {

// INSTANCE MEMBERS
    
    protected BaseGlossaryElementGroup baseElementGroup = new BaseGlossaryElementGroup();
    protected ActionGroupComplexType actionGroup = new ActionGroupComplexType();
    private DOMHelper.State state = new DOMHelper.State(); 

// GENERAL METHODS

    @Override
    public Element insert(Document doc, Node context, Object theObject) {
        // A null object writes nothing and returns null.
        if (theObject == null) {
            return null;
        }
        
        ActionTemplate data = (ActionTemplate) theObject;
        
        Element elem = DOMUtilities.insertElement(doc, context, "actionTemplate");
        this.baseElementGroup.insert(doc, elem, theObject);
        this.actionGroup.insert(doc, elem, data);
        
        return elem;
    }
    


    @Override
    public Object extract(Document doc, Node context) {
        ActionTemplate tmpl = new ActionTemplate();
        extractInto(doc, context, tmpl);
        return tmpl;
    }




    @Override
    public void extractInto(Document doc, Node context, Object data) {
        ActionTemplate tmpl = (ActionTemplate) data;
        
        this.state.capture(context);

        this.baseElementGroup.extractInto(doc, context, tmpl, this.state);
        this.actionGroup.extractInto(doc, context, tmpl, this.state);
    }

}
