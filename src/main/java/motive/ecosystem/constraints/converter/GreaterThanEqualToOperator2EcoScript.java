/*
 * Converts simple expressions that use the greater-than-or-equal operator to EcoScript with the >=
 * infix. Conversion needs a value method: without one, ecoInfix throws, so this operator works
 * only for datatypes that supply such a method. The two checks reject expressions that are not
 * simple and any other operator.
 */
package motive.ecosystem.constraints.converter;

import motive.ecosystem.constraints.ConstraintExpression;
import motive.ecosystem.constraints.GreaterThanEqualToOperator;
import motive.ecosystem.constraints.SimpleConstraintExpression;

public class GreaterThanEqualToOperator2EcoScript extends RelationalOperator2EcoScript {

    public static final String ECO_GREATER_THAN_EQUAL_TO = ">=";

    private static GreaterThanEqualToOperator2EcoScript instance = null;
    
    // singleton
    private GreaterThanEqualToOperator2EcoScript() {
    }

    /**
     * Creates the single instance on first use and returns it afterwards.
     */
    public static GreaterThanEqualToOperator2EcoScript converter() {
        if (instance == null) {
            instance = new GreaterThanEqualToOperator2EcoScript();
        }
        return instance;
    }
    
    protected String ecoInfix(String valueMethod) {
        // Unlike the equal converter there is no method-call form to fall back on, so a null value
        // method raises a RuntimeException instead of returning an infix.
        if (valueMethod == null) {
            // there has to be a value method for >=
            throw new RuntimeException(">= operation only supported for datatypes with valueMethods");
        } else {
            return ECO_GREATER_THAN_EQUAL_TO;
        }
    } 

    /* (non-Javadoc)
     * @see motive.ecosystem.constraints.converter.InfixOperator2EcoScript#checkExpressionType(motive.ecosystem.constraints.ConstraintExpression)
     */
    protected void checkExpressionType(ConstraintExpression expression) {
        // Reference and compound expressions are rejected; only simple expressions are accepted.
        if (!(expression instanceof SimpleConstraintExpression) ) {
            throw new IllegalArgumentException("This converter of type "
                    + getClass().getName() + " does not convert expressions of type "
                    + expression.getClass().getName());
        }
    }

    /* (non-Javadoc)
     * @see motive.ecosystem.constraints.converter.InfixOperator2EcoScript#checkOperatorType(motive.ecosystem.constraints.ConstraintExpression)
     */
    protected void checkOperatorType(ConstraintExpression expression) {
        // Throws IllegalArgumentException naming the actual operator class when it is not a
        // greater-than-or-equal operator.
        if (!(expression.getOperator() instanceof GreaterThanEqualToOperator)) {
            throw new IllegalArgumentException("This converter of type "
                    + getClass().getName() + " does not convert expressions with operator "
                    + expression.getOperator().getClass().getName());
        }
    }    

}
