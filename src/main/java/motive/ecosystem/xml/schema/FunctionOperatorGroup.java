/*
 * Maps the contains-style function operators of a constraint expression to and from a childless
 * marker element named after the operator. insert picks the element name from the runtime class of
 * the operator, testing ContainsFunction, then ContainsKeyFunction, then ContainsValueFunction.
 * extractInto does the reverse from the node name of the element it is handed and stores the
 * matching operator on the ConstraintExpression. An unrecognised class or name raises an
 * IllegalArgumentException.
 */
package motive.ecosystem.xml.schema;

import java.util.ArrayList;
import java.util.List;

import motive.ecosystem.constraints.ConstraintExpression;
import motive.ecosystem.constraints.ContainsFunction;
import motive.ecosystem.constraints.ContainsKeyFunction;
import motive.ecosystem.constraints.ContainsValueFunction;
import motive.ecosystem.constraints.IFunctionOperator;
import motive.logging.Log;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Group supporting the contains function operators.
 *
 */
public class FunctionOperatorGroup extends AbstractGroupSchema {

    /**
     * The three element names this group accepts, added in the static block below. The constructor
     * argument only sets the initial capacity, and the list holds three entries.
     */
    public final static List OPERATOR_ELEMENT_NAMES = new ArrayList(4);
    static {
        OPERATOR_ELEMENT_NAMES.add("containsFunction");
        OPERATOR_ELEMENT_NAMES.add("containsKeyFunction");
        OPERATOR_ELEMENT_NAMES.add("containsValueFunction");
    }
    
    private static Log log = Log.getLog(FunctionOperatorGroup.class);
    private static boolean debugging = log.isDebugEnabled();
    
    public void insert(Document dom, Node context, Object theObject) {
        IFunctionOperator operator = (IFunctionOperator)theObject;

        // The instanceof checks run in a fixed order, so an object matching more than one class
        // gets the first matching element name.
        if ( operator instanceof ContainsFunction) {
            DOMUtilities.insertElement(dom, context, "containsFunction");
            
        } else if (operator instanceof ContainsKeyFunction) {
            DOMUtilities.insertElement(dom, context, "containsKeyFunction");

        } else if (operator instanceof ContainsValueFunction) {
            DOMUtilities.insertElement(dom, context, "containsValueFunction");
            
        } else {
            throw new IllegalArgumentException("Inserting the relational operator " + operator.getClass() + " is not supported by "+this.getClass()+".  Add a case supporting the operator");            
        }
    }
    
    public void extractInto(Document dom, Node context, Object theObject, DOMHelper.State state) {
        if (debugging)
            debugExtractInto(log, theObject, context);
        
        ConstraintExpression expression = (ConstraintExpression)theObject;
        
        // The decision uses the name of context itself; the state argument is unused. For example,
        // an element named containsKeyFunction sets ContainsKeyFunction.operator() on the
        // expression, and a name outside the three listed throws.
        if ("containsFunction".equals(context.getNodeName())) {
            expression.setOperator( ContainsFunction.operator());

        } else if ("containsKeyFunction".equals(context.getNodeName())) {
            expression.setOperator( ContainsKeyFunction.operator());

        } else if ("containsValueFunction".equals(context.getNodeName())) {
            expression.setOperator( ContainsValueFunction.operator());

        } else {
            throw new IllegalArgumentException("Extracting the logical operator type specified by " + context + " is not supported by "+this.getClass()+".  Add a case supporting the operator");            
        }
    }
 }
