package motive.ecosystem.constraints.converter;

import motive.ecosystem.constraints.ConstraintExpression;
import motive.ecosystem.constraints.GreaterThanOperator;
import motive.ecosystem.constraints.SimpleConstraintExpression;

/**
 * Converts a SimpleConstraintExpression whose operator is GreaterThanOperator into an EcoScript
 * ">" comparison. Obtain it through converter().
 */
public class GreaterThanOperator2EcoScript extends RelationalOperator2EcoScript {

	public static final String ECO_GREATER_THAN = ">";
    // eventhough the "Singleton" pattern is usually not needed in Java
    // because the JVM has only one instance per Class type, a desire
    // for strong data typing in all the parameters in the Operator2EcoScript
    // set of converters requires making the constructors private, thus
    // requiring a factory method.  Might as well de-facto enforce singleton. 
    private static GreaterThanOperator2EcoScript instance = null;    
    
    /**
     * This class uses "Singleton" pattern that is not needed in Java
     * but guarantees via a private constructor one accesses this service
     * through the factory method.
     *
     */
    private GreaterThanOperator2EcoScript() {
    	//prevent external direct instantiation
    }
    
    /**
     * Returns the shared instance and creates it on the first call. OperatorConverterManager
     * registers this instance.
     */
    public static GreaterThanOperator2EcoScript converter() {
        if(instance == null) {
            instance = new GreaterThanOperator2EcoScript();            
        }
        return instance;
    }

    /**
     * Supports operands that have string valuemethods for relative comparison.
     */
    protected String ecoInfix(String valueMethod) {
    	// A null valueMethod stops the conversion with an unchecked exception. When no datatype is
    	// found, go2Eco passes an empty string rather than null, so ">" is still returned.
    	if (valueMethod == null) {
    		throw new RuntimeException("Greater than operation only supported for datatypes with valueMethods");
    	}else {
    		return ECO_GREATER_THAN;
    	}
    }

    /**
     * Rejects compound expressions, since ">" takes the single left and right operand of a simple
     * expression.
     */
    protected void checkExpressionType(ConstraintExpression expression) {
        if(!(expression instanceof SimpleConstraintExpression)) {
            throw new IllegalArgumentException("This converter of type " +
                getClass().getName() + " does not convert expressions of " +
                "type " + expression.getClass().getName());
        }
    }
    /**
     * Rejects expressions whose operator belongs to another converter.
     */
    protected void checkOperatorType(ConstraintExpression expression) {
        if(!(expression.getOperator() instanceof GreaterThanOperator)) {
            throw new IllegalArgumentException("This converter of type " +
                getClass().getName() + " does not convert expressions with " +
                "operator " + expression.getOperator().getClass().getName());
        }
    }
}
