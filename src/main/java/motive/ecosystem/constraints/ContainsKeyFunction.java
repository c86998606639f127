package motive.ecosystem.constraints;

import java.io.Serializable;

/**
 * Built-in contains-key function operator. Evaluation is not performed here and always yields null.
 * 
 */
public class ContainsKeyFunction implements IFunctionOperator, IBooleanOperator, Serializable {

	private static ContainsKeyFunction instance = null;

	private ContainsKeyFunction() {
	}

	/**
	 * One shared instance, created on first call. Cloning yields the same object rather than a
	 * copy.
	 */
	public static ContainsKeyFunction operator() {
		if (instance == null)
			instance = new ContainsKeyFunction();
		return instance;
	}

	public BooleanOperand evaluate(ConstraintExpression expression) {
		return null;
	}

	public Object clone() throws CloneNotSupportedException {
		return this;
	}

}
