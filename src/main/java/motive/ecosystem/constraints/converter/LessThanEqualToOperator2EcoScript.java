package motive.ecosystem.constraints.converter;

import motive.ecosystem.constraints.ConstraintExpression;
import motive.ecosystem.constraints.LessThanEqualToOperator;
import motive.ecosystem.constraints.SimpleConstraintExpression;

/**
 * Converts a SimpleConstraintExpression whose operator is LessThanEqualToOperator into an
 * EcoScript "<=" comparison. Obtain it through converter().
 */
public class LessThanEqualToOperator2EcoScript extends RelationalOperator2EcoScript {

    public static final String ECO_LESS_THAN_EQUAL_TO = "<=";
    // eventhough the "Singleton" pattern is usually not needed in Java
    // because the JVM has only one instance per Class type, a desire
    // for strong data typing in all the parameters in the Operator2EcoScript
    // set of converters requires making the constructors private, thus
    // requiring a factory method.  Might as well de-facto enforce singleton. 
    private static LessThanEqualToOperator2EcoScript instance = null;    
    
    /**
     * This class uses "Singleton" pattern that is not needed in Java
     * but guarantees via a private constructor one accesses this service
     * through the factory method.
     *
     */
    private LessThanEqualToOperator2EcoScript() {
    	//prevent external direct instantiation
    }
    
    /**
     * Returns the shared instance and creates it on the first call. OperatorConverterManager
     * registers this instance.
     */
    public static LessThanEqualToOperator2EcoScript converter() {
        if(instance == null) {
            instance = new LessThanEqualToOperator2EcoScript();            
        }
        return instance;
    }

    /**
     * EcoScript and Java don't support (&lt;=) on String objects, but the valueMethod do support
     * (&lt;=) between the two string (primitive) values.
     */
    protected String ecoInfix(String valueMethod) {
    	// A null valueMethod stops the conversion with an unchecked exception. When no datatype is
    	// found, go2Eco passes an empty string, so "<=" is still returned.
    	if (valueMethod == null) {
    		throw new RuntimeException("<= operation only supported for datatypes with valueMethods");
    	}else {
    		return ECO_LESS_THAN_EQUAL_TO;
    	}
    }

	/**
	 * Rejects compound expressions, since "<=" compares one left and one right operand.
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
		if(!(expression.getOperator() instanceof LessThanEqualToOperator)) {
			throw new IllegalArgumentException("This converter of type " +
					getClass().getName() + " does not convert expressions with " +
					"operator " + expression.getOperator().getClass().getName());
		}        
	}
}
