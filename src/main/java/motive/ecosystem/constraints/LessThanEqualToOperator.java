package motive.ecosystem.constraints;

import java.io.Serializable;

/**
 * Relational operator (&lt;=). Evaluation is not performed here and always yields null.
 * 
 */
public class LessThanEqualToOperator implements IRelationalOperator, Serializable {

	private static LessThanEqualToOperator instance = null;

	private LessThanEqualToOperator() {
	}

	/**
	 * Returns the one shared instance, built on first use. Cloning returns this object unchanged.
	 */
	public static LessThanEqualToOperator operator() {
		if (instance == null)
			instance = new LessThanEqualToOperator();
		return instance;
	}

	public BooleanOperand evaluate(ConstraintExpression expression) {
		return null;
	}

	public Object clone() throws CloneNotSupportedException {
		return this;
	}

}
