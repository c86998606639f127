package motive.ecosystem.constraints;

import java.io.Serializable;

/**
 * Relational operator (&lt;). Evaluation is not performed here and always yields null.
 * 
 */
public class LessThanOperator implements IRelationalOperator, Serializable {

	private static LessThanOperator instance = null;

	private LessThanOperator() {
	}

	/**
	 * Single shared instance made on first call. clone hands back the same object, never a copy.
	 */
	public static LessThanOperator operator() {
		if (instance == null)
			instance = new LessThanOperator();
		return instance;
	}

	public BooleanOperand evaluate(ConstraintExpression expression) {
		return null;
	}

	public Object clone() throws CloneNotSupportedException {
		return this;
	}

}
