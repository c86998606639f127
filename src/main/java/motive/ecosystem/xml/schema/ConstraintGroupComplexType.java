/*
 * Writes the fields of a Constraint directly under an element the caller has already created, and
 * reads them back; it adds no wrapper element and insert returns nothing. The constraint
 * expression and ideal setting go to static ConstraintExpressionComplexType and
 * IdealSettingComplexType instances shared by every instance of this class. Reading visits the
 * children in the order insert writes them. The four-argument extractInto takes the caller's
 * State, so a caller such as ConstraintTemplateComplexType can read its glossary fields and these
 * fields from one element with one State; the three-argument form captures a fresh State on
 * context first.
 */
package motive.ecosystem.xml.schema;

import motive.ecosystem.Constraint;
import motive.ecosystem.IdealSetting;
import motive.ecosystem.constraints.ConstraintExpression;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class reads/writes a sub-tree for a constraint glossary item
 * 
 */
public class ConstraintGroupComplexType extends AbstractGroupSchema {

    private static final ConstraintExpressionComplexType expressionType = new ConstraintExpressionComplexType();
    private static final IdealSettingComplexType idealSettingType = new IdealSettingComplexType();

    /**
     * Insert the data for the given object into the given DOM under the given parent.
     */
    public void insert(Document doc, Node context, Object theObject) {

        Constraint data = (Constraint)theObject;

        DOMUtilities.insertElement(doc, context, "layerKey", data.getLayerKey());
        DOMUtilities.insertElement(doc, context, "description", data.getDescription(), true);
        DOMUtilities.insertElement(doc, context, "type", data.getType());
        DOMUtilities.insertElement(doc, context, "xpath", data.getXPath(), true);
        DOMUtilities.insertElement(doc, context, "ecoScript", data.getScript(), true);

        // A null expression writes nothing, since ConstraintExpressionComplexType.insert skips
        // null.
        expressionType.insert(doc,context,data.getExpression());

        DOMUtilities.insertElement(doc, context, "severity", String.valueOf(data.getSeverity()));
        DOMUtilities.insertElement(doc, context, "enabled", String.valueOf(data.getEnabled()));
        DOMUtilities.insertElement(doc, context, "categoryPath", data.getCategoryPath());

        // Without an ideal setting no idealSetting element is written, and extraction then leaves
        // the constraint's setting unchanged.
        if ( data.hasIdealSetting() )
            idealSettingType.insert(doc, context, data.getIdealSetting());

        DOMUtilities.insertElement(doc, context, "isAbstract", String.valueOf(data.getAbstractCheck()));

        DOMUtilities.insertElement(doc, context, "weight", data.getWeight());
    }

    /**
     * Extract the element(s) from the given starting element into the given object.
     */
    public void extractInto(Document doc, Node context, Object theObject) {

        DOMHelper.State state = new DOMHelper.State();
        state.capture(context);
        extractInto(doc, context, theObject, state);
    }

    /**
     * Extract the element(s) from the given starting element into the given object.
     */
    public void extractInto(Document doc, Node context, Object theObject, DOMHelper.State state) {

        Constraint data = (Constraint)theObject;
        Element elem = null;
        String str = null;

        // The plain string fields are set unconditionally, so whatever extractElementValue returns
        // for an absent element replaces the current value.
        str = DOMHelper.extractElementValue(doc, context, "layerKey", state);
        data.setLayerKey(str);

        str = DOMHelper.extractElementValue(doc, context, "description", state);
        data.setDescription(str);

        str = DOMHelper.extractElementValue(doc, context, "type", state);
        data.setType(str);

        str = DOMHelper.extractElementValue(doc, context, "xpath", state);
        data.setXPath(str);

        str = DOMHelper.extractElementValue(doc, context, "ecoScript", state);
        data.setScript(str);

        elem = DOMHelper.extractElement(doc, context, "constraintExpression", state);
        if ( elem != null )
            data.setExpression((ConstraintExpression)expressionType.extract(doc,elem));

        str = DOMHelper.extractElementValue(doc, context, "severity", state);
        // A missing or empty severity keeps the current value; non-numeric text makes
        // Integer.valueOf throw NumberFormatException.
        if ( str!=null && str.length()>0 )
            data.setSeverity(Integer.valueOf(str));

        str = DOMHelper.extractElementValue(doc, context, "enabled", state);
        if ( str!=null && str.length()>0 ) {
        	// Both "1" and "true" read as true: "1" is rewritten to "true", and Boolean.valueOf is
        	// true only for "true" in any letter case, so "0" or "yes" give false.
        	if(str.equals("1")) {
        		str="true";
        	}
            data.setEnabled(Boolean.valueOf(str));
        }

        str = DOMHelper.extractElementValue(doc, context, "categoryPath", state);
        data.setCategoryPath(str);

        // Next, look for a child element containing ideal setting data.
        // The ideal setting schema will return an IdealSetting object, which
        // we then set within our local Constraint data object.
        elem = DOMHelper.extractElement(doc, context, "idealSetting", state);
        if ( elem != null ) {
            IdealSetting setting = (IdealSetting)idealSettingType.extract(doc, elem);
            data.setIdealSetting(setting);
        }

        str = DOMHelper.extractElementValue(doc, context, "isAbstract", state);
        if ( str!=null && str.length()>0 ) {
        	// Same mapping as enabled: "1" or "true" give true, and any other non-empty text gives
        	// false.
        	if(str.equals("1")) {
        		str="true";
        	}
            data.setAbstractCheck(Boolean.valueOf(str));
        }
        
        str = DOMHelper.extractElementValue(doc, context, "weight", state);
        if ( str!=null && str.length()>0 ) {
        	// A non-numeric weight throws NumberFormatException; a missing or empty one leaves the
        	// weight unchanged.
        	int weight=new Integer(str);
            data.setWeight(weight);
        }
    }
}
