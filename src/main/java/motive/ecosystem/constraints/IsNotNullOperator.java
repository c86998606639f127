package motive.ecosystem.constraints;

import java.io.Serializable;

/**
 * Not-null operator, the inverse of IsNullOperator. Evaluation is not performed here and always yields null.
 * 
 */
public class IsNotNullOperator implements INullOperator, Serializable {

	private static IsNotNullOperator instance = null;

	private IsNotNullOperator() {
	}

	/**
	 * One shared instance, created on first call. clone returns this same object rather than a
	 * copy.
	 */
	public static IsNotNullOperator operator() {
		if (instance == null)
			instance = new IsNotNullOperator();
		return instance;
	}

	public BooleanOperand evaluate(ConstraintExpression expression) {
		return null;
	}

	public Object clone() throws CloneNotSupportedException {
		return this;
	}

}
