package motive.ecosystem.constraints;

import java.io.Serializable;

/**
 * Represents a logical AND operator that can be applied to a ConstraintExpression.
 * <p>
 * This is a singleton class. To get an instance of this class use:
 * <p><code>AndOperator.operator()</code>
 * <p>
 *
 * @see ConstraintExpression
 *
 */
public class AndOperator implements ILogicalOperator, Serializable
{
    /**
     * Created lazily on the first call to operator() and shared by every expression that uses AND.
     */
    private static AndOperator instance = null;

    private AndOperator()
    {
    }

    public static AndOperator operator()
    {
    	if (instance == null) {
    		instance = new AndOperator();
    	}

    	return instance;
    }

	/**
	 * Gets called by the parent ConstraintExpression.
	 *
	 * @param expression The constraint expression being evaluated.
	 *
	 * @see ConstraintExpression
	 */
	public BooleanOperand evaluate(ConstraintExpression expression)
	{
		// Get left and right operands
		boolean leftValue = ConstraintsUtility.castLeftOperandToBoolean(expression);
		// Both operands are converted before they are combined, so the right side is always
		// evaluated even when the left side is false.
		boolean rightValue = ConstraintsUtility.castRightOperandToBoolean(expression);

		// Return results of logical AND
		return (leftValue && rightValue) ? BooleanOperand.TRUE : BooleanOperand.FALSE;
	}

	/**
	 * Override from object.
	 *
	 * <p><strong>Singleton clone() method returns itself.</strong></p>
	 *
	 * @return object A clone of the object.
	 */
	public Object clone()
	{
		// Returning the same instance keeps cloned expressions on the shared singleton.
		return this;
	}
}
