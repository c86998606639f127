/*
 * Converts a simple constraint expression whose operator is IsNotNullOperator into EcoScript,
 * supplying the not-null text and the type checks to its SingularOperator2EcoScript base.
 * OperatorConverterManager registers the shared instance from converter() against
 * IsNotNullOperator.
 */
package motive.ecosystem.constraints.converter;

import motive.ecosystem.constraints.ConstraintExpression;
import motive.ecosystem.constraints.IsNotNullOperator;
import motive.ecosystem.constraints.SimpleConstraintExpression;

public class IsNotNullFunction2EcoScript extends SingularOperator2EcoScript implements IBooleanOperator2EcoScript {
	
    /**
     * Starts with a space so it does not run into the text it is joined to.
     */
    public static final String NOTNULL_OPERATOR = " != null";
    private static IsNotNullFunction2EcoScript converter = null;    
    
    /**
     * Creates the shared instance on the first call and returns that same one afterwards.
     */
    public static IsNotNullFunction2EcoScript converter() {
        if(converter == null) {
            converter = new IsNotNullFunction2EcoScript();            
        }
        return converter;
    }

    protected String ecoOperator() {
        return NOTNULL_OPERATOR;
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
        if(!(expression.getOperator() instanceof IsNotNullOperator)) {
            throw new IllegalArgumentException("This converter of type " +
                getClass().getName() + " does not convert expressions with " +
                "operator " + expression.getOperator().getClass().getName());
        }
    }
}
