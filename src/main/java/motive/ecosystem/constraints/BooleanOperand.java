package motive.ecosystem.constraints;

import java.io.Serializable;

public class BooleanOperand implements ISimpleOperand, Serializable
{
	/**
	 * Shared constants, returned as the results of logical operators.
	 */
	public static final BooleanOperand FALSE = new BooleanOperand(false);

	public static final BooleanOperand TRUE = new BooleanOperand(true);

	private boolean value = false;

	/**
	 * Subclasses such as ConstraintExpression use this constructor and start with value false.
	 */
	protected BooleanOperand()
	{
	}

	private BooleanOperand(boolean value)
	{
		this.value = value;
	}

	/**
	 * Returns Java Boolean equivalent of this boolean operand.
	 *
	 * @return Boolean value of this boolean operand.
	 */
	public Object getValue()
	{
		return (value) ? Boolean.TRUE : Boolean.FALSE;
	}
	
	public boolean getBooleanValue()
	{
		return value;
	}

	/**
	 * Override from object.
	 *
	 * <p><strong>Simple clone() method makes a shallow copy.</strong></p>
	 *
	 * @return object A clone of the object.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
