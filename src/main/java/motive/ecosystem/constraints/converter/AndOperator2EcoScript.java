/*
 * Converts compound constraint expressions joined by the and operator to EcoScript, using the &&
 * infix. converter() hands out one lazily created instance. The two checks reject any expression
 * that is not compound and any operator that is not an and operator.
 */
package motive.ecosystem.constraints.converter;

import motive.ecosystem.constraints.AndOperator;
import motive.ecosystem.constraints.CompoundConstraintExpression;
import motive.ecosystem.constraints.ConstraintExpression;

public class AndOperator2EcoScript extends LogicalOperator2EcoScript {

    public static final String ECO_AND = "&&";

    private static AndOperator2EcoScript instance = null;
    
    // singleton
    private AndOperator2EcoScript() {
    }
    
    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static AndOperator2EcoScript converter() {
        if (instance == null) {
            instance = new AndOperator2EcoScript();
        }
        return instance;
    }

    /* (non-Javadoc)
     * @see motive.ecosystem.constraints.converter.LogicalOperator2EcoScript#ecoInfix()
     */
    protected String ecoInfix() {
        return ECO_AND;
    }

    /* (non-Javadoc)
     * @see motive.ecosystem.constraints.converter.LogicalOperator2EcoScript#ecoInfix(java.lang.String)
     */
    protected String ecoInfix(String valueMethod) {
        // The value method does not change the infix: the logical and is always &&.
        return ECO_AND;
    }

    /* (non-Javadoc)
     * @see motive.ecosystem.constraints.converter.InfixOperator2EcoScript#checkExpressionType(motive.ecosystem.constraints.ConstraintExpression)
     */
    protected void checkExpressionType(ConstraintExpression expression) {
        // Only compound expressions are accepted; simple and reference expressions throw, and the
        // message names their class.
        if (!(expression instanceof CompoundConstraintExpression)) {
            throw new IllegalArgumentException("This converter of type "
                    + getClass().getName() + " does not convert expressions of type "
                    + expression.getClass().getName());
        }
    }

    /* (non-Javadoc)
     * @see motive.ecosystem.constraints.converter.InfixOperator2EcoScript#checkOperatorType(motive.ecosystem.constraints.ConstraintExpression)
     */
    protected void checkOperatorType(ConstraintExpression expression) {
        // Throws IllegalArgumentException naming the operator's class when the operator is not an
        // and operator.
        if (!(expression.getOperator() instanceof AndOperator)) {
            throw new IllegalArgumentException("This converter of type "
                    + getClass().getName() + " does not convert expressions with operator "
                    + expression.getOperator().getClass().getName());
        }
    }

}
