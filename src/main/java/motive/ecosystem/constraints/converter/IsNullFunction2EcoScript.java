/*
 * Converts a simple constraint expression whose operator is IsNullOperator into EcoScript,
 * supplying the null-test text and the type checks to its SingularOperator2EcoScript base.
 * OperatorConverterManager registers the shared instance from converter() against IsNullOperator.
 */
package motive.ecosystem.constraints.converter;

import motive.ecosystem.constraints.ConstraintExpression;
import motive.ecosystem.constraints.IsNullOperator;
import motive.ecosystem.constraints.SimpleConstraintExpression;

public class IsNullFunction2EcoScript extends SingularOperator2EcoScript implements IBooleanOperator2EcoScript {

    /**
     * Starts with a space so it does not run into the text it is joined to.
     */
    public static final String NULL_OPERATOR = " == null";
    private static IsNullFunction2EcoScript converter = null;    
    
    /**
     * Creates the shared instance on the first call and returns that same one afterwards.
     */
    public static IsNullFunction2EcoScript converter() {
        if(converter == null) {
            converter = new IsNullFunction2EcoScript();            
        }
        return converter;
    }

    protected String ecoOperator() {
        return NULL_OPERATOR;
    }
    
    /**
     * Returns false for every expression this converter handles.
     */
    protected boolean useValueMethod() {
    	return false;
    }

    /**
     * Compound expressions are rejected with IllegalArgumentException naming both classes.
     */
    protected void checkExpressionType(ConstraintExpression expression) {
        if(!(expression instanceof SimpleConstraintExpression)) {
            throw new IllegalArgumentException("This converter of type " +
                getClass().getName() + " does not convert expressions of " +
                "type " + expression.getClass().getName());
        }
    }
    protected void checkOperatorType(ConstraintExpression expression) {
        if(!(expression.getOperator() instanceof IsNullOperator)) {
            throw new IllegalArgumentException("This converter of type " +
                getClass().getName() + " does not convert expressions with " +
                "operator " + expression.getOperator().getClass().getName());
        }
    }
}
