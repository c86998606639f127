/*
 * operator() lazily creates one shared instance, and clone returns that same object, so every copy
 * of an expression holding this operator refers to the identical instance.
 */
package motive.ecosystem.constraints;

import java.io.Serializable;

/**
 * Relational operator (>=). Evaluation is not performed here and always yields null.
 * 
 */
public class GreaterThanEqualToOperator implements IRelationalOperator, Serializable {

	private static GreaterThanEqualToOperator instance = null;

	private GreaterThanEqualToOperator() {
	}

	public static GreaterThanEqualToOperator operator() {
		if (instance == null)
			instance = new GreaterThanEqualToOperator();
		return instance;
	}

	public BooleanOperand evaluate(ConstraintExpression expression) {
		return null;
	}

	public Object clone() throws CloneNotSupportedException {
		return this;
	}

}
