/*
 * Holds a static registry from each operand class to its single EcoScript converter, filled when
 * the class is loaded. lookup then picks a converter by the operand's exact runtime class.
 */
package motive.ecosystem.constraints.converter;

import java.util.HashMap;
import java.util.Map;

import motive.ecosystem.constraints.BooleanOperand;
import motive.ecosystem.constraints.ConstraintReferenceOperand;
import motive.ecosystem.constraints.GlobalVariableValueOperand;
import motive.ecosystem.constraints.IOperand;
import motive.ecosystem.constraints.OverlayResultValueOperand;
import motive.ecosystem.constraints.PropertyReferenceOperand;
import motive.ecosystem.constraints.PropertyValueOperand;

// Maps each operand type to the converter that turns it into EcoScript.
public abstract class OperandConverterManager {
    /**
     * Created lazily by type2ConverterMap(), so register works when init runs from the static
     * block.
     */
    private static Map type2ConverterMap = null;

    static {
        init();
    }

    public static IOperand2EcoScript lookup(IOperand operand) {
        // Matching is by exact class, so a subclass of a registered operand type gets null; a null
        // operand throws NullPointerException.
        return (IOperand2EcoScript)type2ConverterMap().get(operand.getClass());
    }

    private static void register(Class type, IOperand2EcoScript converter) {
        type2ConverterMap().put(type, converter);
    }

    private static Map type2ConverterMap() {
        if(type2ConverterMap == null) {
            type2ConverterMap = new HashMap();
        }

        return type2ConverterMap;
    }

    /**
     * Setup the type to converter mapping.
     */
    private static void init() {
        // Each converter() factory call here creates that converter's shared instance; registering
        // the same class again replaces the earlier converter.
        register(PropertyReferenceOperand.class,
            PropertyReferenceOperand2EcoScript.converter());
        register(PropertyValueOperand.class,
            PropertyValueOperand2EcoScript.converter());
        register(ConstraintReferenceOperand.class,
            ConstraintReferenceOperand2EcoScript.converter()); 
        register(BooleanOperand.class,
                BooleanOperand2EcoScript.converter());   
        register(GlobalVariableValueOperand.class,
                GlobalVariableValueOperand2EcoScript.converter());   
        register(OverlayResultValueOperand.class,
                OverlayResultValueOperand2EcoScript.converter());
    }
}
