package motive.ecosystem.constraints.converter;

import motive.ecosystem.constraints.CompoundConstraintExpression;
import motive.ecosystem.constraints.ConstraintExpression;
import motive.ecosystem.constraints.OrOperator;

/**
 * Converts a CompoundConstraintExpression with OrOperator by joining its sub-expressions with
 * "||".
 */
public class OrOperator2EcoScript extends LogicalOperator2EcoScript {

    public static final String ECO_OR = "||";

    // eventhough the "Singleton" pattern is usually not needed in Java
    // because the JVM has only one instance per Class type, a desire
    // for strong data typing in all the parameters in the Operator2EcoScript
    // set of converters requires making the constructors private, thus
    // requiring a factory method.  Might as well de-facto enforce singleton. 
    private static OrOperator2EcoScript instance = null;    
    
    /**
     * This class uses "Singleton" pattern that is not needed in Java
     * but guarantees via a private constructor one accesses this service
     * through the factory method.
     *
     */
    private OrOperator2EcoScript() {
    	//prevent external direct instantiation
    }
    
    public static OrOperator2EcoScript converter() {
        if(instance == null) {
            instance = new OrOperator2EcoScript();            
        }
        return instance;
    }

    /**
     * This no-argument form is the one LogicalOperator2EcoScript uses when joining. The base
     * version throws.
     */
    protected String ecoInfix() {
        return ECO_OR;
    }

    
    /**
     * Ignores valueMethod and returns the same "||".
     */
    protected String ecoInfix(String valueMethod) {
        return ECO_OR;
    }

    
    /**
     * Requires a compound expression, because the logical base class casts to
     * CompoundConstraintExpression.
     */
    protected void checkExpressionType(ConstraintExpression expression) {
        if(!(expression instanceof CompoundConstraintExpression)) {
            throw new IllegalArgumentException("This converter of type " +
                getClass().getName() + " does not convert expressions of " +
                "type " + expression.getClass().getName());
        }
    }
    protected void checkOperatorType(ConstraintExpression expression) {
        if(!(expression.getOperator() instanceof OrOperator)) {
            throw new IllegalArgumentException("This converter of type " +
                getClass().getName() + " does not convert expressions with " +
                "operator " + expression.getOperator().getClass().getName());
        }
    }
}
