/*
 * Contract for turning one constraint operand into EcoScript text, given the model and a context
 * element.
 */
package motive.ecosystem.constraints.converter;

import motive.ecosystem.EcoModel;
import motive.ecosystem.ModelElement;
import motive.ecosystem.constraints.IOperand;

public interface IOperand2EcoScript {
    public String convert(IOperand operand, EcoModel ecoModel, ModelElement context);
}
