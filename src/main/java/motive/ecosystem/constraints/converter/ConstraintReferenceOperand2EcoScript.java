/*
 * Turns a reference to another constraint into an EcoScript call that fetches that constraint's
 * result by name. The name is resolved from the operand's constraint ID in the given model.
 */
package motive.ecosystem.constraints.converter;

import motive.ecosystem.EcoModel;
import motive.ecosystem.ModelConstraint;
import motive.ecosystem.ModelElement;
import motive.ecosystem.constraints.ConstraintReferenceOperand;
import motive.ecosystem.constraints.IOperand;

public class ConstraintReferenceOperand2EcoScript implements IOperand2EcoScript {
    
    public static String CONSTRAINT_CONVERSION = "checks.getValue";

    // shared instance
    private static ConstraintReferenceOperand2EcoScript converter = null;

    public static ConstraintReferenceOperand2EcoScript converter() {
        if (converter == null) {
            converter = new ConstraintReferenceOperand2EcoScript();
        }
        return converter;
    }

    public String convert(IOperand operand, EcoModel ecoModel,
            ModelElement context) {
        // The operand must be a ConstraintReferenceOperand, and the model is passed on because the
        // name lookup needs it.
        return go2Eco((ConstraintReferenceOperand) operand, ecoModel);
    }

    private String go2Eco(ConstraintReferenceOperand operand, EcoModel model) {
        // The lookup may find nothing, in which case the name stays null.
        ModelConstraint constraint = operand.getConstraint(operand
                .getConstraintID(), model);
        String constraintName = null;
        if (constraint != null) {
            constraintName = constraint.getName();
        }
        // Builds checks.getValue("name"); for example, a constraint named valid gives
        // checks.getValue("valid"), and a missing one gives checks.getValue("null") because
        // StringBuffer appends a null String as null.
        return new StringBuffer().append(CONSTRAINT_CONVERSION)
               .append("(")
               .append("\"")
               .append(constraintName)
               .append("\"")
               .append(")")
               .toString();
    }
}
