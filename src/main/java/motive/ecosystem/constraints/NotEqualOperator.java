/*
 * Inverse of the equality test: returns TRUE when the left operand object is not equal to the
 * right one by equals(), else FALSE; the left operand must be non-null, and one shared instance
 * comes from operator().
 */
package motive.ecosystem.constraints;

import java.io.Serializable;

public class NotEqualOperator implements IEqualityOperator, Serializable {

	private static NotEqualOperator instance = null;

	private NotEqualOperator() {
	}

	public static NotEqualOperator operator() {
		if (instance == null)
			instance = new NotEqualOperator();
		return instance;
	}

	public BooleanOperand evaluate(ConstraintExpression expression) {
		Object leftOperand = expression.getLeftOperand();
		Object rightOperand = expression.getRightOperand();
		return !leftOperand.equals(rightOperand) ? BooleanOperand.TRUE : BooleanOperand.FALSE;
	}

	public Object clone() throws CloneNotSupportedException {
		return this;
	}

}
