/*
 * Maps the equality operators of a constraint expression to and from an empty marker element whose
 * name alone identifies the operator. insert picks the element name from the runtime class of the
 * operator, and extractInto reads the name of the element it is given and sets the matching
 * operator instance on the ConstraintExpression. Any other class or element name raises an
 * IllegalArgumentException.
 */
package motive.ecosystem.xml.schema;

import java.util.ArrayList;
import java.util.List;

import motive.ecosystem.constraints.ConstraintExpression;
import motive.ecosystem.constraints.EqualOperator;
import motive.ecosystem.constraints.IEqualityOperator;
import motive.ecosystem.constraints.NotEqualOperator;
import motive.logging.Log;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class EqualityOperatorGroup extends AbstractGroupSchema {

    /**
     * The two element names this group reads and writes, filled once in the static block. The list
     * is a public mutable ArrayList.
     */
    public final static List OPERATOR_ELEMENT_NAMES = new ArrayList(2);
    static {
        OPERATOR_ELEMENT_NAMES.add("equalOperator");
        OPERATOR_ELEMENT_NAMES.add("notEqualOperator");
    }
    
    private static Log log = Log.getLog(EqualityOperatorGroup.class);
    private static boolean debugging = log.isDebugEnabled();
    
    public void insert(Document dom, Node context, Object theObject) {
        IEqualityOperator operator = (IEqualityOperator)theObject;

        // NotEqualOperator is tested before EqualOperator, so an object that is an instance of
        // both is written as notEqualOperator.
        if (operator instanceof NotEqualOperator) {
            DOMUtilities.insertElement(dom, context, "notEqualOperator");
            
        } else if (operator instanceof EqualOperator) {
            DOMUtilities.insertElement(dom, context, "equalOperator");
            
        } else {
            throw new IllegalArgumentException("Inserting the equality operator " + operator.getClass() + " is not supported by "+this.getClass()+".  Add a case supporting the operator");            
        }
    }
    
    public void extractInto(Document dom, Node context, Object theObject, DOMHelper.State state) {
        if (debugging)
            debugExtractInto(log, theObject, context);
        
        ConstraintExpression expression = (ConstraintExpression)theObject;

        // The operator is chosen from the name of context itself, not from its children; the state
        // parameter is not consulted. For example, an element named notEqualOperator sets
        // NotEqualOperator.operator() on the expression.
        if ("equalOperator".equals(context.getNodeName())) {
            expression.setOperator(EqualOperator.operator());

        } else if ("notEqualOperator".equals(context.getNodeName())) {
            expression.setOperator(NotEqualOperator.operator());

        } else {
            throw new IllegalArgumentException("Extracting the equality operator type specified by " + context + " is not supported by "+this.getClass()+".  Add a case supporting the operator");            
        }
    }
 }
