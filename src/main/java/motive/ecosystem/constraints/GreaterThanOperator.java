/*
 * operator() lazily creates one shared instance; clone hands back that same object rather than a
 * copy, so all expressions using this operator share a single instance.
 */
package motive.ecosystem.constraints;

import java.io.Serializable;

/**
 * Relational operator (>). Evaluation is not performed here and always yields null.
 * 
 */
public class GreaterThanOperator implements IRelationalOperator, Serializable {

	private static GreaterThanOperator instance = null;

	private GreaterThanOperator() {
	}

	public static GreaterThanOperator operator() {
		if (instance == null)
			instance = new GreaterThanOperator();
		return instance;
	}

	public BooleanOperand evaluate(ConstraintExpression expression) {
		return null;
	}

	public Object clone() throws CloneNotSupportedException {
		return this;
	}

}
