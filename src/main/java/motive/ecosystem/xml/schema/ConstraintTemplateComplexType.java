package motive.ecosystem.xml.schema;

import motive.ecosystem.ConstraintTemplate;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class reads/writes a sub-tree for a constraintTemplate.
 * 
 */
public class ConstraintTemplateComplexType extends AbstractSchemaComplexType {

    protected BaseGlossaryElementGroup baseElementGroup = new BaseGlossaryElementGroup();
    protected ConstraintGroupComplexType constraintGroup = new ConstraintGroupComplexType();

    /**
     * Captured again on the context at the start of each extractInto call.
     */
    private DOMHelper.State state = new DOMHelper.State();

    /**
     * Insert the data for the given object into the given DOM under the given parent.
     */
    public Element insert(Document doc, Node context, Object theObject) {
        if ( theObject == null )
            return null;

        ConstraintTemplate data = (ConstraintTemplate)theObject;
        Element elem = DOMUtilities.insertElement(doc, context, "constraintTemplate");

        // The base glossary fields and the constraint fields share the single constraintTemplate
        // element, with the base fields first.
        baseElementGroup.insert(doc, elem, theObject);

        constraintGroup.insert(doc, elem,theObject);

        return elem;
    }

    /**
     * Extract the element(s) from the given starting element and return as an object.
     */
    public Object extract(Document doc, Node context) {
        ConstraintTemplate tmpl = new ConstraintTemplate();
        extractInto(doc, context, tmpl);
        return tmpl;
    }

    /**
     * Extract the element(s) from the given starting element into the given object.
     */
    public void extractInto(Document doc, Node context, Object data) {

        ConstraintTemplate tmpl = (ConstraintTemplate)data;
        // One state is shared by both groups, and it is read in the same order the groups were
        // written by insert.
        state.capture(context);

        baseElementGroup.extractInto(doc, context, tmpl, state);

        constraintGroup.extractInto(doc, context, tmpl, state);

    }
}
