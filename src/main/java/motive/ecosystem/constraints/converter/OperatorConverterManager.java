/*
 * Keeps a static registry from each operator class to the shared converter that turns it into
 * EcoScript, filled once when the class loads. lookup returns the converter registered for an
 * operator's exact runtime class. register rejects any class that is not an IOperator.
 */
package motive.ecosystem.constraints.converter;

import java.util.HashMap;
import java.util.Map;

import motive.ecosystem.constraints.AndOperator;
import motive.ecosystem.constraints.ContainsFunction;
import motive.ecosystem.constraints.ContainsKeyFunction;
import motive.ecosystem.constraints.ContainsValueFunction;
import motive.ecosystem.constraints.EqualOperator;
import motive.ecosystem.constraints.GreaterThanEqualToOperator;
import motive.ecosystem.constraints.GreaterThanOperator;
import motive.ecosystem.constraints.IBooleanOperator;
import motive.ecosystem.constraints.IOperator;
import motive.ecosystem.constraints.IsNotNullOperator;
import motive.ecosystem.constraints.IsNullOperator;
import motive.ecosystem.constraints.LessThanEqualToOperator;
import motive.ecosystem.constraints.LessThanOperator;
import motive.ecosystem.constraints.NotEqualOperator;
import motive.ecosystem.constraints.OrOperator;

public abstract class OperatorConverterManager {
    /**
     * Created on first use through type2ConverterMap(), so init and lookup both see the same map.
     */
    private static Map type2ConverterMap = null;

    static {
        init();
    }

    public static Operator2EcoScript lookup(IBooleanOperator operator) {
    	// A null operator gives null instead of an exception; an operator class with no
    	// registration also gives null, including subclasses of registered classes.
    	if (operator == null) {
    		return null;
    	}else {
    		return (Operator2EcoScript)type2ConverterMap().get(operator.getClass());
    	}
    }

    private static void register(Class operatorType,
            Operator2EcoScript operatorConverter) {
        // A class that is not an IOperator throws IllegalArgumentException; because init runs from
        // the static initializer, such a failure surfaces as ExceptionInInitializerError on first
        // use of this class.
        if(!IOperator.class.isAssignableFrom(operatorType)) {
            throw new IllegalArgumentException("The operator type " +
                    operatorType.getName() + " must implement " +
                    IOperator.class.getName() +
                    " to register an operator converter.");
        }

        // A second registration for the same class replaces the first.
        type2ConverterMap().put(operatorType, operatorConverter);
    }

    private static Map type2ConverterMap() {
        if(type2ConverterMap == null) {
            type2ConverterMap = new HashMap();
        }

        return type2ConverterMap;
    }

    /**
     * Setup operator type to converter mapping.
     */
    //if adding converter follow format here
    private static void init() {
    	// Each converter() call builds that converter's shared instance on first use; a new
    	// operator needs a line here mapping its class to its converter.
    	register(AndOperator.class, AndOperator2EcoScript.converter());
        register(OrOperator.class, OrOperator2EcoScript.converter());
        register(EqualOperator.class, EqualOperator2EcoScript.converter());
        register(NotEqualOperator.class, NotEqualOperator2EcoScript.converter());
        register(LessThanOperator.class, LessThanOperator2EcoScript.converter());
        register(LessThanEqualToOperator.class, LessThanEqualToOperator2EcoScript.converter());
        register(GreaterThanOperator.class, GreaterThanOperator2EcoScript.converter());
        register(GreaterThanEqualToOperator.class, GreaterThanEqualToOperator2EcoScript.converter());
        // collection functions
        register(ContainsFunction.class, ContainsFunction2EcoScript.converter());
        register(ContainsKeyFunction.class, ContainsKeyFunction2EcoScript.converter());
        register(ContainsValueFunction.class, ContainsValueFunction2EcoScript.converter());       
        
        // null checks
        register(IsNullOperator.class, IsNullFunction2EcoScript.converter());
        // The single-operand null checks share this registry with the binary operators and are
        // looked up the same way.
        register(IsNotNullOperator.class, IsNotNullFunction2EcoScript.converter());

    }
}
