package motive.ecosystem.constraints;

/**
 * ConstraintExpression is the parent of all expression types.
 * <p>
 * Presently, three types of ConstraintExpression are employed:
 * <ol>
 * <li> - ComparisonExpression</li>
 * <li> - CompoundConstraintExpression</li>
 * <li> - ReferenceOperator</li>
 * </ol>
 * <p>
 * <strong>This class should not be directly instantiated except through a subclass.</strong>
 *
 */
public abstract class ConstraintExpression extends BooleanOperand
{
	// The expression operands.
	private IOperand leftOperand = null;

	private IOperand rightOperand = null;

	// The expression's operator.
	private IBooleanOperator operator = null;

	/**
	 * evaluate is called and is passed the ConstraintExpression requesting the
	 * evaluation.
	 *
	 * @return BooleanOperand The result of the evaluation is returned
	 * as a BooleanOperand. 
	 * @see IBooleanOperator
	 */
	public BooleanOperand evaluate()
	{
		// The operator must be set. It receives this expression and decides how the operands
		// combine.
		return getOperator().evaluate(this);
	}

	/**
	 * evaluate is called and is passed the ConstraintExpression requesting the
	 * evaluation.
	 *
	 * @return BooleanOperand The result of the evaluation is returned
	 * as a BooleanOperand.
	 */
	public Object getValue()
	{
		return evaluate();
	}

	/**
	 * setLeftOperand is a simple mutator for ConstraintExpression.
	 *
	 * @param leftOperand  the leftOperand member of this constraint expression.
	 * @see IOperand
	 */
	public void setLeftOperand(IOperand leftOperand)
	{
		this.leftOperand = leftOperand;
	}

	/**
	 * getLeftOperand is a simple accessor for ConstraintExpression.
	 *
	 * @return IOperand the leftOperand member of this constraint expression.
	 * @see IOperand
	 */
	public IOperand getLeftOperand()
	{
		return leftOperand;
	}

	/**
	 * setRightOperand is a simple mutator for COnstraintExpression.
	 *
	 * @param rightOperand  the rightOperand member of this constraint expression.
	 * @see IOperand
	 */
	public void setRightOperand(IOperand rightOperand)
	{
		this.rightOperand = rightOperand;
	}

	/**
	 * getRightOperand is a simple accessor for ConstraintExpression.
	 *
	 * @return IOperand the rightOperand member of this constraint expression.
	 * @see IOperand
	 */
	public IOperand getRightOperand()
	{
		return rightOperand;
	}

	/**
	 * setOperator is a simple mutator for ConstraintExpression.
	 *
	 * @param operator  the operator member of this constraint expression.
	 * @see IBooleanOperator
	 */
	public void setOperator(IBooleanOperator operator)
	{
		this.operator = operator;
	}

	/**
	 * getOperator is a simple accessor for ConstraintExpression.
	 *
	 * @return IBooleanOperator the operator member of this constraint expression.
	 * @see IBooleanOperator
	 */
	public IBooleanOperator getOperator()
	{
		return operator;
	}

	/**
	 * isValid determines if the ConstraitExpression's internal state is valid or not in such
	 * a way that it can be evaluated.
	 *
	 * @see	ConstraintExpression
	 * @return boolean True means that the operator or operands have no null
	 * assignments that would cause dereference errors. False means that the
	 * there are null references.
	 */
	public boolean isValid()
	{
		// subclasses test the depth of the expression.
		return getLeftOperand() != null && getOperator() != null;
	}

    /**
     * isEmpty predicate returns true only if all internal state
     * variables in the expression are null.
     *
	 * @see	ConstraintExpression
	 * @return boolean True means that the operator or operands are all null.
	 * False means that there are non-null references.
     */
    public boolean isEmpty()
	{
		// Empty only when all three members are null. isValid does not require a right operand,
		// but this check does look at it.
		return getLeftOperand() == null && getOperator() == null && getRightOperand() == null;
	}

    /**
     * Trims off the references to empty sub-Compound
     * expressions so that in the end, the Constraint
     * Expressions are simpler in structure.
     *
     */
    public ConstraintExpression trim()
	{
		// Leaf expressions have nothing to trim. CompoundConstraintExpression overrides this
		// method.
		return this;
	}

	/**
	 * Override from object.
	 *
	 * <p><strong>Just does a deep clone of members.</strong></p>
	 *
	 * @return object A clone of the object.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		// The left operand and operator must be non-null here; the right operand is cloned only when set.
		ConstraintExpression clone = (ConstraintExpression)super.clone();

		clone.leftOperand = (IOperand)leftOperand.clone();

		clone.rightOperand = rightOperand == null ? null : (IOperand)rightOperand.clone();

		clone.operator = (IBooleanOperator)operator.clone();

		return clone;
	}
}
