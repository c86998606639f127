package motive.ecosystem.constraints.converter;

import motive.ecosystem.constraints.ConstraintExpression;
import motive.ecosystem.constraints.NotEqualOperator;
import motive.ecosystem.constraints.SimpleConstraintExpression;

/**
 * Converts "!=" expressions. With a value method it compares values using "!=". Without one it
 * negates the operand's equals call.
 */
public class NotEqualOperator2EcoScript extends EqualityOperator2EcoScript {
    public static final String ECO_EQUAL = "!=";
    /**
     * Hides Operator2EcoScript.NEGATION, which is empty. The base negationOperator reads the base
     * field, which is why the override below is needed.
     */
    public static String NEGATION = "!";
	// eventhough the "Singleton" pattern is usually not needed in Java
    // because the JVM has only one instance per Class type, a desire
    // for strong data typing in all the parameters in the Operator2EcoScript
    // set of converters requires making the constructors private, thus
    // requiring a factory method.  Might as well de-facto enforce singleton. 
    private static NotEqualOperator2EcoScript instance = null;    
    
    /**
     * This class uses "Singleton" pattern that is not needed in Java
     * but guarantees via a private constructor one accesses this service
     * through the factory method.
     *
     */
    private NotEqualOperator2EcoScript() {
    	//prevent external direct instantiation
    }
    
    public static NotEqualOperator2EcoScript converter() {
        if(instance == null) {
            instance = new NotEqualOperator2EcoScript();            
        }
        return instance;
    }

    /**
     * Works together with negationOperator. A null valueMethod gives ".equals" here and "!" there,
     * e.g. "!a.equals(b)".
     */
    protected String ecoInfix(String valueMethod) {
    	if (valueMethod != null) {
    		return ECO_EQUAL;
    	}else {
    		return OPERATION;
    	}
    }

    protected void checkExpressionType(ConstraintExpression expression) {
        if(!(expression instanceof SimpleConstraintExpression)) {
            throw new IllegalArgumentException("This converter of type " +
                getClass().getName() + " does not convert expressions of " +
                "type " + expression.getClass().getName());
        }
    }
    protected void checkOperatorType(ConstraintExpression expression) {
        if(!(expression.getOperator() instanceof NotEqualOperator)) {
            throw new IllegalArgumentException("This converter of type " +
                getClass().getName() + " does not convert expressions with " +
                "operator " + expression.getOperator().getClass().getName());
        }
    }
	// without a valueMethod the .equals call is negated with !
	public String negationOperator(String valueMethod) {
		// Must stay in step with ecoInfix. Returning "" alongside ".equals" would turn the test
		// into equality.
		if (valueMethod == null) {
			return NEGATION;
		}else {
			return "";
		}
	}
}
