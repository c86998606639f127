/*
 * Writes and reads the two null-check operators as empty elements whose tag name alone carries the
 * operator type. The insert method picks the tag by the operator's class, and extractInto maps the
 * tag name back to the operator instance and stores it on a ConstraintExpression. OperatorGroup
 * folds OPERATOR_ELEMENT_NAMES into its own name set to route child elements here.
 */
package motive.ecosystem.xml.schema;

import java.util.ArrayList;
import java.util.List;

import motive.ecosystem.constraints.ConstraintExpression;
import motive.ecosystem.constraints.INullOperator;
import motive.ecosystem.constraints.IsNotNullOperator;
import motive.ecosystem.constraints.IsNullOperator;
import motive.logging.Log;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class NullOperatorGroup extends AbstractGroupSchema
{
    /**
     * Tag names this group owns; they must match the strings used in insert and extractInto,
     * because OperatorGroup uses this list to decide which operator elements are sent to this
     * class.
     */
    public static final List OPERATOR_ELEMENT_NAMES = new ArrayList(2);
	static
	{
		OPERATOR_ELEMENT_NAMES.add("isNullOperator");
		OPERATOR_ELEMENT_NAMES.add("isNotNullOperator");
	}

	private static Log log = Log.getLog(NullOperatorGroup.class);
	private static boolean debugging = log.isDebugEnabled();
	
	/**
	 * @see motive.ecosystem.xml.schema.AbstractGroupSchema#insert(org.w3c.dom.Document, org.w3c.dom.Node, java.lang.Object)
	 */
	public void insert(Document dom, Node context, Object theObject)
	{
	    INullOperator operator = (INullOperator)theObject;
        
		// The element has no attributes or children, so nothing beyond the tag name survives a
		// write and read round trip.
		if (operator instanceof IsNullOperator)
		{
		    DOMUtilities.insertElement(dom, context, "isNullOperator");
		}
		else if (operator instanceof IsNotNullOperator)
		{
		    DOMUtilities.insertElement(dom, context, "isNotNullOperator");			
		}
		else
		{
			throw new IllegalArgumentException("Inserting the equality operator " + operator.getClass() + " is not supported by " + this.getClass() + ".  Add a case supporting the operator");
		}
	}

	/**
	 * @see motive.ecosystem.xml.schema.AbstractGroupSchema#extractInto(org.w3c.dom.Document, org.w3c.dom.Node, java.lang.Object, DOMHelper.State)
	 */
	public void extractInto(Document dom, Node context, Object theObject, DOMHelper.State state)
	{
	    // Debugging
	    if (debugging)
	        debugExtractInto(log, theObject, context);
	    
	    // Define the expression for easy of passing around instance
	    ConstraintExpression expression = (ConstraintExpression)theObject;
	    
		// Here context is the operator element itself, not its parent, so its own node name
		// decides the case; an isNullOperator tag yields the instance returned by
		// IsNullOperator.operator().
		if ("isNullOperator".equals(context.getNodeName()))
		{
			expression.setOperator(IsNullOperator.operator());
		}
		else if ("isNotNullOperator".equals(context.getNodeName()))
		{
			expression.setOperator(IsNotNullOperator.operator());
		}
		else
		{
			// Any other tag name ends extraction with an exception instead of leaving the
			// expression's operator unset.
			throw new IllegalArgumentException("Extracting the equality operator type specified by " + context + " is not supported by " + this.getClass() + ".  Add a case supporting the operator");
		}
	}
}
