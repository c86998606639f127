/*
 * Serializes a constraint's boolean operator by wrapping it in an operator element and delegating
 * to one of five operator families. The insert method picks the family by the operator's
 * interface, while extractInto finds the single operator child by name and picks the family whose
 * name list contains that child's tag. The static name set is the union of every family's list and
 * is what lets extraction locate the child. Each family writes or reads only the inner element;
 * this class owns the wrapper.
 */
package motive.ecosystem.xml.schema;

import java.util.HashSet;
import java.util.Set;

import motive.ecosystem.constraints.IBooleanOperator;
import motive.ecosystem.constraints.IEqualityOperator;
import motive.ecosystem.constraints.IFunctionOperator;
import motive.ecosystem.constraints.ILogicalOperator;
import motive.ecosystem.constraints.INullOperator;
import motive.ecosystem.constraints.IRelationalOperator;
import motive.logging.Log;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class OperatorGroup extends AbstractGroupSchema
{
    /**
     * A HashSet, so a name listed by more than one family is kept once; filling it reads each
     * family's static list, which loads those classes first.
     */
    public static final Set OPERATOR_ELEMENT_NAMES = new HashSet();
	static
	{
		OPERATOR_ELEMENT_NAMES.addAll( LogicalOperatorGroup.OPERATOR_ELEMENT_NAMES );
		OPERATOR_ELEMENT_NAMES.addAll( EqualityOperatorGroup.OPERATOR_ELEMENT_NAMES );
		OPERATOR_ELEMENT_NAMES.addAll( RelationalOperatorGroup.OPERATOR_ELEMENT_NAMES );
		OPERATOR_ELEMENT_NAMES.addAll( FunctionOperatorGroup.OPERATOR_ELEMENT_NAMES );
		OPERATOR_ELEMENT_NAMES.addAll( NullOperatorGroup.OPERATOR_ELEMENT_NAMES );
	}

	private static Log log = Log.getLog(OperatorGroup.class);
	private static boolean debugging = log.isDebugEnabled();
	
	/**
	 * Shared static delegates, one per family, used by every instance of this class.
	 */
	private static EqualityOperatorGroup equalityOperators = new EqualityOperatorGroup();
	private static LogicalOperatorGroup logicalOperators = new LogicalOperatorGroup();
	private static RelationalOperatorGroup relationalOperators = new RelationalOperatorGroup();
	private static FunctionOperatorGroup functionOperators = new FunctionOperatorGroup();
	private static NullOperatorGroup nullOperators = new NullOperatorGroup();
	
	/**
	 * @see motive.ecosystem.xml.schema.AbstractGroupSchema#insert(org.w3c.dom.Document, org.w3c.dom.Node, java.lang.Object)
	 */
	public void insert(Document dom, Node context, Object theObject)
	{
		IBooleanOperator operator = (IBooleanOperator)theObject;
		// The wrapper is created under the caller's context, but extractInto expects to be given
		// this wrapper element itself, not its parent.
		Element opElem = DOMUtilities.insertElement(dom, context, "operator");
		
		// An operator implementing several of these interfaces is written by the first match, in
		// the order equality, logical, relational, function, null.
		if ( operator instanceof IEqualityOperator )
		{
			equalityOperators.insert(dom, opElem, operator);	
		}
		else if( operator instanceof ILogicalOperator )
		{
			logicalOperators.insert(dom, opElem, operator);					
		}
		else if( operator instanceof IRelationalOperator )
		{
			relationalOperators.insert(dom, opElem, operator);				
		}
		else if( operator instanceof IFunctionOperator )
		{
			functionOperators.insert(dom, opElem, operator);
		}
		else if( operator instanceof INullOperator )
		{
			nullOperators.insert(dom, opElem, operator);				
		}
		else
		{
			throw new IllegalArgumentException("Inserting the operator " + operator.getClass() + " is not supported by " + this.getClass() + ".  Add a case supporting the operator");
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

	    // Get the context first
	    state.capture( context );
	    // Finds the operator child of the wrapper among every known family tag; the matching state
	    // lets unvisited children be detected as unmapped content.
	    Element operator = DOMHelper.extractElement(dom, context, OPERATOR_ELEMENT_NAMES, state);
	    
	    // Extraction tests logical names before equality names, the reverse of insert's order. For
	    // example, a wrapper holding an isNullOperator child falls through to the null branch,
	    // unless an earlier family's list also contains that name.
	    if( LogicalOperatorGroup.OPERATOR_ELEMENT_NAMES.contains(operator.getNodeName()) )
	    {
	        // The family receives the inner operator element, whose tag name it reads to pick the
	        // concrete operator.
	        logicalOperators.extractInto(dom, operator, theObject, state);
	    }
	    else if ( EqualityOperatorGroup.OPERATOR_ELEMENT_NAMES.contains(operator.getNodeName()) )
	    {
	        equalityOperators.extractInto(dom, operator, theObject, state);
	    }
	    else if ( RelationalOperatorGroup.OPERATOR_ELEMENT_NAMES.contains(operator.getNodeName()) )
	    {
	        relationalOperators.extractInto(dom, operator, theObject, state);
	    }
	    else if ( FunctionOperatorGroup.OPERATOR_ELEMENT_NAMES.contains(operator.getNodeName()) )
	    {
	        functionOperators.extractInto(dom, operator, theObject, state);
	    }
	    else if( NullOperatorGroup.OPERATOR_ELEMENT_NAMES.contains(operator.getNodeName()) )
	    {
	        nullOperators.extractInto(dom, operator, theObject, state);
	    }
	    else
	    {
	        // Raised when the found child's tag belongs to none of the five family lists.
	        throw new IllegalArgumentException("Extracting the operator type specified by " + context + " is not supported by " + this.getClass() + ".  Add a case supporting the operator");
	    }
	}
}
