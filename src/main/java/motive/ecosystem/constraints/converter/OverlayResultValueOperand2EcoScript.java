package motive.ecosystem.constraints.converter;

import motive.ecosystem.EcoModel;
import motive.ecosystem.ModelElement;
import motive.ecosystem.constraints.IOperand;
import motive.ecosystem.constraints.OverlayResultValueOperand;

/**
 * Writes the text that reads an overlay result by name.
 */
public class OverlayResultValueOperand2EcoScript implements IOperand2EcoScript {

    // eventhough the "Singleton" pattern is usually not needed in Java
    // because the JVM has only one instance per Class type, a desire
    // for strong data typing in all the parameters in the Operator2EcoScript
    // set of converters requires making the constructors private, thus
    // requiring a factory method.  Might as well de-facto enforce singleton. 
    private static OverlayResultValueOperand2EcoScript converter = null;    
    
    /**
     * This class uses "Singleton" pattern that is not needed in Java
     * but guarantees via a private constructor one accesses this service
     * through the factory method.
     *
     */
    private OverlayResultValueOperand2EcoScript() {
    	//prevent external direct instantiation
    }
    
    public static OverlayResultValueOperand2EcoScript converter() {
        if(converter == null) {
            converter = new OverlayResultValueOperand2EcoScript();            
        }
        return converter;
    }

    public String convert(IOperand operand, EcoModel ecoModel, ModelElement context) {
    	// Casts without checking, so any operand other than OverlayResultValueOperand throws
    	// ClassCastException.
    	return go2Eco((OverlayResultValueOperand)operand);
    }

    /**
     * InfixOperator2EcoScript parses this results.getValue("name") shape back to find the
     * datatype, so both must change together. For example, name r1 gives results.getValue("r1").
     */
    private String go2Eco(OverlayResultValueOperand operand) {
		StringBuffer b = new StringBuffer();
		
		//retrieve the overlay result's value, where valuemethod will be
		//appended later by the OperatorConvertors
		b.append("results.getValue(\"");
		b.append(operand.getName()).append("\")");
		
		return b.toString();
    }
}
