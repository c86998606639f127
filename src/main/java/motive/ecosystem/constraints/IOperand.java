package motive.ecosystem.constraints;

/**
 * An operand object may be contained within an expression or operator. An operand expresses
 * an independent value/entity while an operator operators on/acts on an operand
 * (ie there must be an operand present before the operator can act). In some cases,
 * when an operator acts on an operand, the result may becomes it own operand
 * (ie !true = &lt;BooleanOperand[true]&gt;).
 * 
 */
public interface IOperand extends Cloneable {

	/**
	 * Get the value of the operand.
	 * 
	 * @return Operand's value. By default it is an Object but some operands
	 * may use subclass expose the value via a modified return type specifiction.
	 */
	public Object getValue();

	/**
	 * Creates a clone of this operand.
	 * 
	 * @throws CloneNotSupportedException
	 * @return Cloned operand.
	 */
	public Object clone() throws CloneNotSupportedException;

}
