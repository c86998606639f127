/*
 * Models a constraint expression whose two operands must both be simple operands, combined by a
 * settable boolean operator. The setters type-check operands. isValid adds operator- and
 * datatype-specific checks to the superclass rules. clone copies the operands and the operator
 * through the checked setters. Deserialization swaps the operator it reads for the matching shared
 * instance, so restored expressions hold the same operator objects as newly built ones.
 */
package motive.ecosystem.constraints;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import motive.ecosystem.PropertyDatatype;

public class SimpleConstraintExpression extends ConstraintExpression {

    /* (non-Javadoc)
     * @see motive.ecosystem.constraints.ConstraintExpression#setLeftOperand(motive.ecosystem.constraints.IOperand)
     */
    public void setLeftOperand(IOperand operand) {
        // Null is allowed and clears the operand; any operand that is not a simple operand throws
        // before the superclass stores it.
        checkOperandType(operand);
        super.setLeftOperand(operand);
    }

    /* (non-Javadoc)
     * @see motive.ecosystem.constraints.ConstraintExpression#setRightOperand(motive.ecosystem.constraints.IOperand)
     */
    public void setRightOperand(IOperand operand) {
        // Same check as the left side, so both sides follow one rule.
        checkOperandType(operand);
        super.setRightOperand(operand);
    }

    private void checkOperandType(IOperand operand) {
        if (operand != null && !(operand instanceof ISimpleOperand)) {
            throw new IllegalArgumentException("An operand for a "
                    + SimpleConstraintExpression.class.getName()
                    + " must of type "
                    + ISimpleOperand.class.getName());
        }
    }

    /* (non-Javadoc)
     * @see motive.ecosystem.constraints.ConstraintExpression#isValid()
     */
    public boolean isValid() {
        if (!super.isValid()) {
            return false;
        }

        IOperand leftOperand = getLeftOperand();
        IOperand rightOperand = getRightOperand();
        // Without a right operand nothing can be compared, so the expression is invalid whatever
        // its operator.
        if (rightOperand == null) {
            return false;
        }

        // The three contains-style operators are accepted as soon as a right operand exists; their
        // operands get no datatype check.
        if (getOperator() instanceof ContainsKeyFunction) {
            return true;
        } else if (getOperator() instanceof ContainsValueFunction) {
            return true;
        } else if (getOperator() instanceof ContainsFunction) {
            return true;
        }

        if (leftOperand instanceof PropertyOperand) {

            // A right value that is not a string is accepted without checking it against the
            // property datatype.
            if (!(rightOperand.getValue() instanceof String)) {
                // TODO: Check this - it's not really valid unless we are
                // comparing a boolean with a boolean differrent than isNull
                return true;
            }

            String s = (String) rightOperand.getValue();
            // Values containing the fixed marker, the global-variable prefix or the overlay-result
            // prefix are accepted as they stand, with no datatype parsing.
            if (s.indexOf("motv:motive.com") != -1 || 
                    s.indexOf(GlobalVariableValueOperand.GLOBAL_VARIABLE_PREFIX) != -1 ||
                    s.indexOf(OverlayResultValueOperand.OVERLAY_RESULT_PREFIX) != -1) {
                // TODO: At some point in time, validate these. More complicated checking. 
                // The ModelProperty's default value may not be available so we can't really check.
                return true;
            } else {
                // Any other literal must parse under the property's datatype handler; for example,
                // a handler that rejects "abc" makes isValid return false.
                PropertyDatatype datatype = ((PropertyOperand) leftOperand).getDatatype();
                return datatype.getPropertyTypeHandler().isValidStringRepresentation(s);
            }
        } else {
            // like an ElementOperand - can't check this - too dynamic...
            // TODO: Check for element operand at some point
            return true;
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    public synchronized Object clone() throws CloneNotSupportedException {
        SimpleConstraintExpression expression = new SimpleConstraintExpression();
        try {
            // An IllegalArgumentException from the setters' type checks is caught below and
            // rethrown as CloneNotSupportedException, the exception clone declares.
            expression.setLeftOperand(getLeftOperand() == null ? null : (IOperand) getLeftOperand().clone());
            expression.setRightOperand(getRightOperand() == null ? null : (IOperand) getRightOperand().clone());
            // The operator is cloned as well, so the copy holds the operator's clone rather than
            // the original reference.
            expression.setOperator(getOperator() == null ? null : (IBooleanOperator) getOperator().clone());
            return expression;
        } catch (IllegalArgumentException e) {
            throw new CloneNotSupportedException();
        }
    }

    /**
     * Uses default serialization only; readObject below does the operator fix-up after the default
     * read.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // replace the deserialized operator with the shared operator instance
        IBooleanOperator operator = null; 
        // The first class in this chain that matches wins; a null operator or a type not listed
        // keeps the deserialized object.
        if (getOperator() instanceof ContainsFunction) {
            operator = ContainsFunction.operator();
        } else if (getOperator() instanceof IsNullOperator) {
            operator = IsNullOperator.operator();
        } else if (getOperator() instanceof IsNotNullOperator) {
            operator = IsNotNullOperator.operator();
        } else if (getOperator() instanceof ContainsKeyFunction) {
            operator = ContainsKeyFunction.operator();
        } else if (getOperator() instanceof ContainsValueFunction) {
            operator = ContainsValueFunction.operator();
        } else if (getOperator() instanceof EqualOperator) {
            operator = EqualOperator.operator();
        } else if (getOperator() instanceof NotEqualOperator) {
            operator = NotEqualOperator.operator();
        } else if (getOperator() instanceof AndOperator) {
            operator = AndOperator.operator();
        } else if (getOperator() instanceof OrOperator) {
            operator = OrOperator.operator();
        } else if (getOperator() instanceof GreaterThanEqualToOperator) {
            operator = GreaterThanEqualToOperator.operator();
        } else if (getOperator() instanceof GreaterThanOperator) {
            operator = GreaterThanOperator.operator();
        } else if (getOperator() instanceof LessThanEqualToOperator) {
            operator = LessThanEqualToOperator.operator();
        } else if (getOperator() instanceof LessThanOperator) {
            operator = LessThanOperator.operator();
        }
        
        if (operator != null) {
            setOperator(operator);
        }
    }

}
