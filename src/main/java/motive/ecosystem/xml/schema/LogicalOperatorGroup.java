/*
 * Maps a logical operator between its object form and an empty andOperator or orOperator element.
 * insert picks the element name from the operator's class. extractInto goes the other way: it
 * reads the name of the context node itself and sets the matching shared operator on a
 * ConstraintExpression. An operator or element name outside these two throws
 * IllegalArgumentException in either direction.
 */
package motive.ecosystem.xml.schema;

import java.util.ArrayList;
import java.util.List;

import motive.ecosystem.constraints.AndOperator;
import motive.ecosystem.constraints.ConstraintExpression;
import motive.ecosystem.constraints.ILogicalOperator;
import motive.ecosystem.constraints.OrOperator;
import motive.logging.Log;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class LogicalOperatorGroup extends AbstractGroupSchema {

	/**
	 * Holds exactly the two element names that both insert and extractInto handle, in the order
	 * and, then or.
	 */
	public static final List OPERATOR_ELEMENT_NAMES = new ArrayList( 2 );


	private static Log log = Log.getLog(LogicalOperatorGroup.class);
	/**
	 * Read once when the class loads, so debug output from extractInto follows the log level at
	 * that moment only.
	 */
	private static boolean debugging = log.isDebugEnabled();


	static {
		OPERATOR_ELEMENT_NAMES.add( "andOperator" );
		OPERATOR_ELEMENT_NAMES.add( "orOperator" );
	}


	public LogicalOperatorGroup() { }


	public void insert( Document dom, Node context, Object theObject ) {
		ILogicalOperator operator = (ILogicalOperator)theObject;
		if ( operator instanceof AndOperator ) {
			DOMUtilities.insertElement( dom, context, "andOperator" );
		} else if ( operator instanceof OrOperator ) {
			DOMUtilities.insertElement( dom, context, "orOperator" );
		} else {
			throw new IllegalArgumentException( "Inserting the logical operator " +
					operator.getClass() + " is not supported by " + getClass() + 
					".  Add a case supporting the operator" );  
		}
	}


	public void extractInto( 
			Document dom, Node context, Object theObject, DOMHelper.State state ) {
		if ( debugging ) {
			debugExtractInto( log, theObject, context );
		}

		ConstraintExpression expression = (ConstraintExpression)theObject;

		// The context must be the operator element itself, not its parent, because its own node
		// name decides the operator. The state argument is not consulted.
		if ( "andOperator".equals( context.getNodeName() ) ) {
			expression.setOperator( AndOperator.operator() );
		} else if ( "orOperator".equals( context.getNodeName() ) ) {
			expression.setOperator( OrOperator.operator() );
		} else {
			throw new IllegalArgumentException( "Extracting the logical " +
					"operator type specified by " + context + " is not " + 
					"supported by " + getClass() + ".  Add a case supporting " +
					"the operator" );
		}
	}
}
