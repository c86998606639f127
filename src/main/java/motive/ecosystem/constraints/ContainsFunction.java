package motive.ecosystem.constraints;

import java.io.Serializable;

/**
 * Built-in contains function operator. Evaluation is not performed here and always yields null.
 * 
 */
public class ContainsFunction implements IFunctionOperator, IBooleanOperator, Serializable {

	private static ContainsFunction instance = null;

	private ContainsFunction() {
	}

	/**
	 * Lazily created single instance. clone returns the same object, so every expression shares
	 * this one operator.
	 */
	public static ContainsFunction operator() {
		if (instance == null)
			instance = new ContainsFunction();
		return instance;
	}

	public BooleanOperand evaluate(ConstraintExpression expression) {
		return null;
	}

	public Object clone() throws CloneNotSupportedException {
		return this;
	}

}
