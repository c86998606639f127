package motive.ecosystem.constraints;

import java.io.Serializable;

/**
 * Built-in contains-value function operator. Evaluation is not performed here and always yields null.
 * 
 */
public class ContainsValueFunction implements IFunctionOperator, IBooleanOperator, Serializable {

	private static ContainsValueFunction instance = null;

	private ContainsValueFunction() {
	}

	/**
	 * Returns the single shared instance, built on first use. clone hands back this same object
	 * too.
	 */
	public static ContainsValueFunction operator() {
		if (instance == null)
			instance = new ContainsValueFunction();
		return instance;
	}

	public BooleanOperand evaluate(ConstraintExpression expression) {
		return null;
	}

	public Object clone() throws CloneNotSupportedException {
		return this;
	}

}
