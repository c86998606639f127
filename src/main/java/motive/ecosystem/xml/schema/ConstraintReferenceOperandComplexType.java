package motive.ecosystem.xml.schema;

import motive.ecosystem.constraints.ConstraintReferenceOperand;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class reads/writes a sub-tree for a root constraintReferenceOperand.
 * 
 */
public class ConstraintReferenceOperandComplexType extends AbstractSchemaComplexType {

	/**
	 * Captured again on the context at the start of each extract call.
	 */
	private DOMHelper.State state = new DOMHelper.State();

	/**
	 * Insert the data for the given object into the given DOM under the given parent.
	 */
	public Element insert(Document doc, Node context, Object theObject) {

		// theObject must not be null, because getConstraintID is called on it with no check.
		ConstraintReferenceOperand operand = (ConstraintReferenceOperand)theObject;

		Element operandElem = DOMUtilities.insertElement(doc, context, "constraintReferenceOperand");

		DOMUtilities.insertElement(doc, operandElem, "constraintID", operand.getConstraintID());
		
		return operandElem;
	}

	/**
	 * Extract the element(s) from the given starting element and return as an object.
	 */
	public Object extract(Document dom, Node context) {
		state.capture(context);
		String str = null;

		str = DOMHelper.extractElementValue(dom, context, "constraintID", state);

		// An operand is always built, even when constraintID is absent. The constructor gets the
		// looked-up value as it is.
		ConstraintReferenceOperand operand = new ConstraintReferenceOperand(str);

		return operand;
	}
}
