package motive.ecosystem.xml.schema;

import motive.ecosystem.constraints.ConstraintExpression;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class reads/writes a sub-tree for a root constraintExpression.
 * 
 */
public class ConstraintExpressionComplexType extends AbstractSchemaComplexType {

	/**
	 * Static, so one compound schema instance serves every instance of this class.
	 */
	private static CompoundConstraintExpressionComplexType compoundType = new CompoundConstraintExpressionComplexType();

	/**
	 * Captured again on the context at the start of each extract call.
	 */
	private DOMHelper.State state = new DOMHelper.State();

	/**
	 * Insert the data for the given object into the given DOM under the given parent.
	 */
	public Element insert(Document doc, Node context, Object theObject) {

		ConstraintExpression expression = (ConstraintExpression)theObject;

		Element constraintExpressionElement = null;

		// A null expression writes no constraintExpression element and returns null. The
		// constraint then reads back with no expression set.
		if ( expression != null ) {
			constraintExpressionElement = DOMUtilities.insertElement(doc, context, "constraintExpression");
			compoundType.insert(doc, constraintExpressionElement, expression);
		}

		return constraintExpressionElement;
	}

	/**
	 * Extract the element(s) from the given starting element and return as an object.
	 */
	public Object extract(Document dom, Node context) {
		Object expression = null;

		state.capture(context);
		// Expects context to be the constraintExpression wrapper. The expression itself sits one
		// level down, matching the nesting that insert builds with compoundType.
		Node compoundConstraintElement = DOMHelper.extractElement(dom, context, "compoundConstraintExpression", state);
		expression = compoundType.extract(dom,compoundConstraintElement);

		return expression;
	}
}
