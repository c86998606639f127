/*
 * Writes a ConstraintOrder as a constraintOrder element and reads such an element back. The id and
 * baseId become attributes, and each constraint id becomes one modelConstraintRefId child, in the
 * order of the vector. extract builds a fresh ConstraintOrder and fills it through extractInto,
 * which uses a local State captured on the element.
 */
package motive.ecosystem.xml.schema;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import motive.ecosystem.ConstraintOrder;
import motive.logging.Log;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class reads/writes a sub-tree for a constraintOrder
 * 
 */
public class ConstraintOrderComplexType extends AbstractSchemaComplexType {

    private static final Log log = Log.getLog(ConstraintOrderComplexType.class);

    protected ModelConstraintComplexType constraintSchema;

    /**
     * Insert the data for the given object into the given DOM under the given parent.
     */
    public Element insert(Document doc, Node context, Object theObject) {
        // A null order writes nothing and returns null.
        if ( theObject == null )
            return null;

        ConstraintOrder data = (ConstraintOrder)theObject;

        Map params = new HashMap();
        params.put("id", data.getID());
        params.put("baseId", data.getBaseID());
        Element elem = DOMUtilities.insertElement(doc, context, "constraintOrder", params);

        Vector constraints = data.getConstraintIds();
        // With no constraint ids the element is written with its attributes only.
        if ( constraints!=null && constraints.size()>0 ) {
            Iterator it = constraints.iterator();
            while (it.hasNext()) {
                String constraintId = (String)it.next();
                DOMUtilities.insertElement(doc, elem, "modelConstraintRefId", constraintId);
            }
        }

        return elem;
    }

    /**
     * Extract the element(s) from the given starting element and return as an object.
     */
    public Object extract(Document doc, Node context) {
        ConstraintOrder tmpl = new ConstraintOrder();
        extractInto(doc, context, tmpl);
        return tmpl;
    }

    /**
     * Extract the element(s) from the given starting element into the given object.
     */
    public void extractInto(Document doc, Node context, Object data) {

        ConstraintOrder cOrder = (ConstraintOrder)data;
        Element[] elems = null;
        Element elem = null;
        String str = null;
        String[] strs = null;
        DOMHelper.State state = new DOMHelper.State();

        state.capture(context);

        str = DOMHelper.extractAttributeValue(context, "id");
        // Without an id attribute extraction stops here, so extract returns a ConstraintOrder with
        // nothing set rather than null.
        if ( str==null )
            return;
        cOrder.setID(str);

        str = DOMHelper.extractAttributeValue(context, "baseId");
        // Only the id gates extraction; baseId is set to whatever extractAttributeValue returns,
        // even when the attribute is absent.
        cOrder.setBaseID(str);

        strs = DOMHelper.extractElementValues(doc, context, "modelConstraintRefId", state);
        if ( strs!=null && strs.length>0 ) {
            for (int i=0; i<strs.length; i++) {
                String constraintId = strs[i];
                // Each modelConstraintRefId value found is passed to addConstraintId.
                cOrder.addConstraintId(constraintId);
            }
        }
    }
}
