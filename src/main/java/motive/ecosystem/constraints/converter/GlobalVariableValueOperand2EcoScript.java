/*
 * Turns a global-variable operand into an EcoScript call that reads the variable by name; the
 * model and context are not used.
 */
package motive.ecosystem.constraints.converter;

import motive.ecosystem.EcoModel;
import motive.ecosystem.ModelElement;
import motive.ecosystem.constraints.GlobalVariableValueOperand;
import motive.ecosystem.constraints.IOperand;

public class GlobalVariableValueOperand2EcoScript implements
        IOperand2EcoScript {

    // singleton
    private static GlobalVariableValueOperand2EcoScript converter = null;

    /**
     * Lazily creates the single instance; the constructor is private, so this is the only way to
     * get one.
     */
    public static GlobalVariableValueOperand2EcoScript converter() {
        if (converter == null) {
            converter = new GlobalVariableValueOperand2EcoScript();
        }
        return converter;
    }

    private GlobalVariableValueOperand2EcoScript() {
    }

    public String convert(IOperand operand, EcoModel ecoModel,
            ModelElement context) {
        // Any operand that is not a global-variable operand fails at this cast.
        return go2Eco((GlobalVariableValueOperand) operand);
    }

    private String go2Eco(GlobalVariableValueOperand operand) {
        // Builds globalVariables.getValue("name"); for example, a variable named limit gives
        // globalVariables.getValue("limit").
        StringBuffer b = new StringBuffer();
        b.append("globalVariables.getValue(");
        b.append("\"");
        b.append(operand.getName());
        b.append("\"");
        
        b.append(")");
        return b.toString();
    }
}
