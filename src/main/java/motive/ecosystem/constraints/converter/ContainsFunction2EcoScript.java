/*
 * Supplies the contains function name and the type checks for simple expressions that use the
 * contains operator. The base convert runs checkExpressionType, then checkOperatorType, converts
 * both operands and emits left != null && left.contains(right). With operands a and b the result
 * is a != null && a.contains(b).
 */
package motive.ecosystem.constraints.converter;

import motive.ecosystem.constraints.ConstraintExpression;
import motive.ecosystem.constraints.ContainsFunction;
import motive.ecosystem.constraints.SimpleConstraintExpression;

public class ContainsFunction2EcoScript extends FunctionOperator2EcoScript
        implements IBooleanOperator2EcoScript {

    public static final String ECO_CONTAINS_FUNCTION = "contains";
    
    private static ContainsFunction2EcoScript converter = null;

    /**
     * Lazily creates one shared converter and returns it on every call.
     */
    public static ContainsFunction2EcoScript converter() {
        if (converter == null) {
            converter = new ContainsFunction2EcoScript();
        }
        return converter;
    }
    
    /* (non-Javadoc)
     * @see motive.ecosystem.constraints.converter.FunctionOperator2EcoScript#ecoFunction()
     */
    protected String ecoFunction() {
        return ECO_CONTAINS_FUNCTION;
    }

    /* (non-Javadoc)
     * @see motive.ecosystem.constraints.converter.FunctionOperator2EcoScript#checkExpressionType(motive.ecosystem.constraints.ConstraintExpression)
     */
    protected void checkExpressionType(ConstraintExpression expression) {
        // Only simple expressions are converted; anything else throws before the operands are
        // converted.
        if (!(expression instanceof SimpleConstraintExpression)) {
            throw new IllegalArgumentException("This converter of type "
                    + getClass().getName() + " does not convert expressions of type "
                    + expression.getClass().getName());
        }
    }

    /* (non-Javadoc)
     * @see motive.ecosystem.constraints.converter.FunctionOperator2EcoScript#checkOperatorType(motive.ecosystem.constraints.ConstraintExpression)
     */
    protected void checkOperatorType(ConstraintExpression expression) {
        // Runs after the expression check, so only a simple expression reaches this point.
        if (!(expression.getOperator() instanceof ContainsFunction)) {
            throw new IllegalArgumentException("This converter of type "
                    + getClass().getName() + " does not convert expressions with operator "
                    + expression.getOperator().getClass().getName());
        }
    }

}
