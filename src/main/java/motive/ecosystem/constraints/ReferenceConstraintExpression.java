/*
 * Models an expression that compares a constraint reference on the left with a simple operand on
 * the right, always under the shared equal operator. The setters reject wrong operand types before
 * the superclass stores them. Setting the operator fails because the operator is fixed. Validity
 * needs a right operand on top of the superclass rules. Cloning builds a fresh expression through
 * the same checked setters, so the cloned operands pass the type checks again.
 */
package motive.ecosystem.constraints;

public class ReferenceConstraintExpression extends ConstraintExpression {

    /* (non-Javadoc)
     * @see motive.ecosystem.constraints.ConstraintExpression#setLeftOperand(motive.ecosystem.constraints.IOperand)
     */
    public void setLeftOperand(IOperand leftOperand) {
        // The check runs before the superclass stores the value, so a rejected operand leaves the
        // previous left operand in place; null passes and clears it.
        checkLeftOperandType(leftOperand);
        super.setLeftOperand(leftOperand);
    }

    /* (non-Javadoc)
     * @see motive.ecosystem.constraints.ConstraintExpression#setRightOperand(motive.ecosystem.constraints.IOperand)
     */
    public void setRightOperand(IOperand rightOperand) {
        // Null is accepted here as well; any operand that is not a simple operand throws before
        // the store.
        checkRightOperandType(rightOperand);
        super.setRightOperand(rightOperand);
    }

    /* (non-Javadoc)
     * @see motive.ecosystem.constraints.ConstraintExpression#setOperator(motive.ecosystem.constraints.IBooleanOperator)
     */
    public void setOperator(IBooleanOperator operator) {
        // The operator is fixed, and getOperator ignores any stored value, so changing it is
        // refused.
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see motive.ecosystem.constraints.ConstraintExpression#getOperator()
     */
    public IBooleanOperator getOperator() {
        // Returns the shared instance, so every expression of this kind reports the same operator
        // object.
        return EqualOperator.operator();
    }

    /* (non-Javadoc)
     * @see motive.ecosystem.constraints.ConstraintExpression#isValid()
     */
    public boolean isValid() {
        if (!super.isValid()) {
            return false;
        }

        IOperand rightOperand = getRightOperand();
        // A right operand is required beyond the superclass rules, so an expression with only a
        // left operand is invalid.
        if (rightOperand == null) {
            return false;
        }

        return true;
    }

    /* (non-Javadoc)
     * @see motive.ecosystem.constraints.ConstraintExpression#isEmpty()
     */
    public boolean isEmpty() {
        // Empty only when both operands are null; a single operand makes it non-empty, though it
        // may still be invalid.
        return (getLeftOperand() == null && 
                getRightOperand() == null);
    }

    private void checkLeftOperandType(IOperand leftOperand) {
        if (leftOperand != null && !(leftOperand instanceof ConstraintReferenceOperand)) {
            throw new IllegalArgumentException("The left operand for a "
                    + getClass().getName()
                    + " must of type "
                    + ConstraintReferenceOperand.class.getName());
        }
    }

    private void checkRightOperandType(IOperand rightOperand) {
        if (rightOperand != null && !(rightOperand instanceof ISimpleOperand)) {
            throw new IllegalArgumentException("The right operand for a "
                    + getClass().getName()
                    + " must of type "
                    + ISimpleOperand.class.getName());
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    public Object clone() throws CloneNotSupportedException {
        // Built through the public setters so the cloned operands are type-checked; the operator
        // needs no copying because it is fixed.
        ReferenceConstraintExpression clone = new ReferenceConstraintExpression();
        clone.setLeftOperand(super.getLeftOperand() == null ? null : (IOperand) super.getLeftOperand().clone());
        clone.setRightOperand(super.getRightOperand() == null ? null : (IOperand) super.getRightOperand().clone());
        return clone;
    }

}
