package motive.ecosystem.constraints;

import java.io.Serializable;

/**
 * Null operator. Evaluation is not performed here and always yields null.
 * 
 */
public class IsNullOperator implements INullOperator, Serializable {

	private static IsNullOperator instance = null;

	private IsNullOperator() {
	}

	/**
	 * Lazily created single instance. clone yields the same object, not a copy.
	 */
	public static IsNullOperator operator() {
		if (instance == null)
			instance = new IsNullOperator();
		return instance;
	}

	public BooleanOperand evaluate(ConstraintExpression expression) {
		return null;
	}

	public Object clone() throws CloneNotSupportedException {
		return this;
	}

}
