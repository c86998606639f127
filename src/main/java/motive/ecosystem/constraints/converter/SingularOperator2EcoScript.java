package motive.ecosystem.constraints.converter;

import motive.ecosystem.EcoModel;
import motive.ecosystem.ModelElement;
import motive.ecosystem.ModelProperty;
import motive.ecosystem.PropertyDatatype;
import motive.ecosystem.constraints.ConstraintExpression;

/**
 * Converts a singular operator to EcoScript. This is
 * an abstract class which is to be used as a base
 * class for operators that take a single operand.
 */
public abstract class SingularOperator2EcoScript extends Operator2EcoScript {

	/**
	 * Override this method to avoid appending the datatype's value
	 * method to the operand.
	 *
	 * @return true if the value method is to be appended, otherwise false
	 */
	protected boolean useValueMethod() {
		// Default is true; subclasses return false when the operator applies to the raw operand.
		return true;
	}

	/**
	 * Obtain the operator as represented in EcoScript.
	 *
	 * @return the operator as represented in EcoScript.
	 */
	protected abstract String ecoOperator();

	/**
	 * Checks that the type of Expression is acceptable to this
	 * convertor.
	 *
	 * @param expression
	 *            the expression to check
	 * @throws IllegalArgumentException
	 *             if the Expression type is not acceptable to this convertor
	 */
	protected abstract void checkExpressionType(ConstraintExpression expression);

	/**
	 * Checks that the type of operator is acceptable to this convertor.
	 *
	 * @param expression
	 *            the expression to check
	 * @throws IllegalArgumentException
	 *             if the operator type is not acceptable to this convertor
	 */
	protected abstract void checkOperatorType(ConstraintExpression expression);

	/**
	 * Convert an expression.
	 *
	 * @param expression
	 *            the expression to convert
	 * @param ecoModel
	 *            the ecosystem in which the expression is used
	 * @return the eco script representation of the operand
	 */
	public String convert(ConstraintExpression expression, EcoModel ecoModel, ModelElement context) {
		checkExpressionType(expression);
		checkOperatorType(expression);
		// The left operand is converted first. Its text is then used to look up the property that
		// supplies the value method.
		return go2Eco(convert(expression.getLeftOperand(), ecoModel, context), ecoModel);
	}

	/**
	 * Wrap a buffer in open and close parentheses.
	 *
	 * @param expression the buffer to wrap
	 * @return the wrapped buffer
	 */
	protected StringBuffer wrap(StringBuffer expression) {
		// An empty buffer is returned unchanged rather than becoming "()".
		if (expression.length() != 0) {
			expression.insert(0, "(").insert(expression.length(), ")");
		}
		return expression;
	}

	/**
	 * Convert an expression.
	 *
	 * @param leftOperand the expressions left operand
	 * @param ecoModel the ecosystem context
	 * @return the ecoscript representation of the expression
	 */
	private String go2Eco(String leftOperand, EcoModel ecoModel) {
		// Output is built in this order: negation prefix, operand, optional value method, then the
		// operator.
		StringBuffer buf = new StringBuffer();
		ModelProperty leftProperty = getModelElement(leftOperand, ecoModel);
		PropertyDatatype datatype = null;
		String valueMethod = null;

		if (useValueMethod() && (leftProperty != null)) {
			datatype = leftProperty.getDatatype();
			if (datatype != null) {
				valueMethod = datatype.valueMethod();
			}
		}
		buf.append(negationOperator(valueMethod));
		buf.append(leftOperand);
  		if (valueMethod != null) {
  			buf.append(valueMethod);
		}
		buf.append(ecoOperator());
		return buf.toString();
	}

	/**
	 * Only references in the %ID% form resolve; for example, "%abc%" looks up ID "abc". Literals,
	 * and IDs naming elements other than properties, give null, so no value method is appended.
	 */
	private ModelProperty getModelElement(String reference, EcoModel ecoModel) {
		if (reference.startsWith("%") && reference.endsWith("%")) {
			String id = reference.substring(1, reference.length() - 1);
			Object modelElement = ecoModel.getElementWithID(id);
			if (modelElement instanceof ModelProperty) {
				return (ModelProperty)modelElement;
			}
		}
		return null;
	}
}
