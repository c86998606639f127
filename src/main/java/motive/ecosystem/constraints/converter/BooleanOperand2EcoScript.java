/*
 * Turns a boolean operand into an EcoScript expression that builds a Boolean from the text "true"
 * or "false" and unwraps it.
 */
package motive.ecosystem.constraints.converter;

import motive.ecosystem.EcoModel;
import motive.ecosystem.ModelElement;
import motive.ecosystem.constraints.BooleanOperand;
import motive.ecosystem.constraints.IOperand;

public class BooleanOperand2EcoScript implements IOperand2EcoScript {

    public static final String ECOSCRIPT_TRUE = "( new java.lang.Boolean(\"true\").booleanValue() )";
    public static final String ECOSCRIPT_FALSE = "( new java.lang.Boolean(\"false\").booleanValue() )";
    
    // shared instance
    private static BooleanOperand2EcoScript converter = null;

    /**
     * Lazily creates one shared converter and returns it on every later call.
     */
    public static BooleanOperand2EcoScript converter() {
        if (converter == null) {
            converter = new BooleanOperand2EcoScript();
        }
        return converter;
    }

    /**
     * The operand must be a BooleanOperand; any other type fails at the cast with
     * ClassCastException.
     */
    public String convert(IOperand operand, EcoModel ecoModel,ModelElement context) {
        return go2Eco((BooleanOperand) operand);
    }
    
    private String go2Eco(BooleanOperand operand) {
        // A true operand yields ECOSCRIPT_TRUE, otherwise ECOSCRIPT_FALSE.
        return (operand.getBooleanValue()
                ? ECOSCRIPT_TRUE
                : ECOSCRIPT_FALSE);
    }

}
