package motive.ecosystem.constraints;

/**
 * Given an expression, performs some operation and results a {@link BooleanOperand}.
 * 
 */
public interface IBooleanOperator extends Cloneable {

	/**
	 * Perform an operation on the passed expression an return the results.
	 * 
	 * @param expression Expression containing the operands/operators to be used in the calculation.
	 * @return Result of performing an operation on the expression.
	 */
	public BooleanOperand evaluate(ConstraintExpression expression);

	/**
	 * Creates a clone of this operator.
	 * 
	 * @throws CloneNotSupportedException
	 * @return Cloned operator.
	 */
	public Object clone() throws CloneNotSupportedException;

}
