/*
 * Writes a ConditionalActionTemplate into a DOM as a conditionalActionTemplate element and reads
 * one back. insert gets the top element from insertTopElement and has BaseGlossaryElementGroup
 * write the shared glossary fields. It then adds layerKey, categoryPath and description, hands the
 * model constraint template to ConstraintTemplateComplexType, and hands each action template to
 * ActionTemplateComplexType under an actionTemplates wrapper. extractInto reads the same children
 * in the same order, passing one captured DOMHelper.State to every lookup. The protected insert
 * helpers are where a subclass can change the top element or the action section.
 */
package motive.ecosystem.xml.schema;

import java.util.Iterator;
import java.util.Vector;

import motive.ecosystem.ActionTemplate;
import motive.ecosystem.ConditionalActionTemplate;
import motive.ecosystem.ConstraintTemplate;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class reads/writes a sub-tree for a conditionalActionTemplate.
 * 
 */
public class ConditionalActionTemplateComplexType extends AbstractSchemaComplexType {

    protected ActionTemplateComplexType actionTemplateSchema = new ActionTemplateComplexType();
    protected ConstraintTemplateComplexType modelConstraintTemplateSchema = new ConstraintTemplateComplexType();
    protected BaseGlossaryElementGroup baseElementGroup = new BaseGlossaryElementGroup();

    /**
     * The State is an instance field reused by every extract call on this object; extractInto
     * recaptures it on its context before any read.
     */
    private DOMHelper.State state = new DOMHelper.State();

    /**
     * Insert the data for the given object into the given DOM under the given parent.
     */
    @Override
    public Element insert(Document doc, Node context, Object theObject) {
        // A null object writes nothing and returns null, so callers must expect no element.
        if ( theObject == null )
            return null;

        ConditionalActionTemplate data = (ConditionalActionTemplate)theObject;
        Element elem = insertTopElement(doc, context, data);

        // BaseGlossaryElementGroup writes its fields under the new element ahead of layerKey and
        // the rest, matching the order extractInto reads them back.
        baseElementGroup.insert(doc, elem, theObject);

        DOMUtilities.insertElement(doc, elem, "layerKey",data.getLayerKey());
        DOMUtilities.insertElement(doc, elem, "categoryPath",data.getCategoryPath());
        DOMUtilities.insertElement(doc, elem, "description",data.getDescription());

        insertModelConstraintTemplate(doc, elem, data);

        handleInsertActionStuff(doc, elem, context, data);

        return elem;
    }

	protected void insertModelConstraintTemplate(Document doc, Element context, Object theObject) {
		ConditionalActionTemplate data = (ConditionalActionTemplate)theObject;
        // ConstraintTemplateComplexType.insert writes nothing for a null template, so a
        // conditional template without one simply gets no constraintTemplate child, which
        // extractInto tolerates.
        modelConstraintTemplateSchema.insert(doc, context, data.getModelConstraintTemplate());
	}

    /**
     * Subclasses can override this method to handle things for the parent group object
     */
    protected void handleInsertActionStuff(Document doc, Element parentElem, Node context, ConditionalActionTemplate data) {

        Vector actionTemplates = data.getActionTemplates();
        // The wrapper is written only for a non-empty list, so a null list and an empty list both
        // produce no actionTemplates element.
        if ( actionTemplates != null && actionTemplates.size()>0 ) {
            Element actionTemplatesElem = DOMUtilities.insertElement(doc, parentElem, "actionTemplates");

            Iterator it = actionTemplates.iterator();
            while (it.hasNext() ) {
                ActionTemplate anActionTemplate = (ActionTemplate)it.next();
                actionTemplateSchema.insert(doc, actionTemplatesElem, anActionTemplate);
            }
        }
    }
    
    /**
     * Subclasses can override this to write a different top element; insert places the glossary
     * fields and everything else under whatever element it returns.
     */
    protected Element insertTopElement(Document doc, Node context, Object theObject) {
    	ConditionalActionTemplate data = (ConditionalActionTemplate)theObject;
        Element elem = DOMUtilities.insertElement(doc, context, "conditionalActionTemplate");
        return elem;
    }

    /**
     * Extract the element(s) from the given starting element and return as an object.
     */
    @Override
    public Object extract(Document doc, Node context) {
        ConditionalActionTemplate tmpl = new ConditionalActionTemplate();
        extractInto(doc, context, tmpl);
        return tmpl;
    }

    /**
     * Extract the element(s) from the given starting element into the given object.
     */
    @Override
    public void extractInto(Document doc, Node context, Object data) {

        ConditionalActionTemplate tmpl = (ConditionalActionTemplate)data;
        String str = null;
        Element elem = null;
        Element[] elems = null;

        state.capture(context);

        baseElementGroup.extractInto(doc, context, tmpl, state);

        str = DOMHelper.extractElementValue(doc, context, "layerKey", state);
        tmpl.setLayerKey(str);

        str = DOMHelper.extractElementValue(doc, context, "categoryPath", state);
        tmpl.setCategoryPath(str);

        str = DOMHelper.extractElementValue(doc, context, "description", state);
        tmpl.setDescription(str);

        // The child is found by the name that ConstraintTemplateComplexType writes; when it is
        // absent the model constraint template is left as it was.
        elem = DOMHelper.extractElement(doc, context, "constraintTemplate", state);
        if ( elem != null ) {
            ConstraintTemplate mct = (ConstraintTemplate)modelConstraintTemplateSchema.extract(doc, elem);
            tmpl.setModelConstraintTemplate(mct);
        }

        elem = DOMHelper.extractElement(doc, context, "actionTemplates", state);
        if ( elem != null ) {
            // The action templates are children of the wrapper rather than of context, so the
            // shared state is recaptured on the wrapper first; this is the last read, so moving it
            // off context loses nothing.
            state.capture(elem);
            elems = DOMHelper.extractElements(doc, elem, "actionTemplate", state);
            for (int i=0; i<elems.length; i++) {
                elem = elems[i];
                ActionTemplate actionTemplate = (ActionTemplate)actionTemplateSchema.extract(doc, elem);
                // Entries that extract to null are skipped rather than added.
                if ( actionTemplate != null )
                    tmpl.addActionTemplate(actionTemplate);
            }
        }
    }
}
