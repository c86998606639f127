/*
 * Equality test that returns BooleanOperand.TRUE when the left operand object equals the right one
 * by equals(), else FALSE; operator() lazily creates one shared instance and clone returns it.
 */
package motive.ecosystem.constraints;

import java.io.Serializable;

public class EqualOperator implements IEqualityOperator, Serializable {

	private static EqualOperator instance = null;

	private EqualOperator() {
	}

	public static EqualOperator operator() {
		if (instance == null)
			instance = new EqualOperator();
		return instance;
	}

	public BooleanOperand evaluate(ConstraintExpression expression) {
		Object leftOperand = expression.getLeftOperand();
		Object rightOperand = expression.getRightOperand();
		return leftOperand.equals(rightOperand) ? BooleanOperand.TRUE : BooleanOperand.FALSE;
	}

	public Object clone() throws CloneNotSupportedException {
		return this;
	}

}
