package motive.ecosystem.constraints.converter;

import motive.ecosystem.EcoModel;
import motive.ecosystem.ModelElement;
import motive.ecosystem.constraints.BooleanOperand;
import motive.ecosystem.constraints.CompoundConstraintExpression;
import motive.ecosystem.constraints.ConstraintExpression;
import motive.ecosystem.constraints.ISimpleOperand;
import motive.ecosystem.constraints.ReferenceConstraintExpression;

public abstract class Expression2EcoScript {

   
    /**
     * Convert the given ConstraintExpression into EcoScript. The context is
     * needed to handle operands and properties which are relative to that
     * ModelElement.
     */
    public static String convert(ConstraintExpression expression,
            EcoModel ecoModel, ModelElement context) {
        String conversion = null;
        
        // hack for now...
        // TODO: make this go away..
        CompoundConstraintExpression.setModel(ecoModel);

        Operator2EcoScript converter = OperatorConverterManager
                .lookup(expression.getOperator());

        // An operator with no registered converter yields an empty string instead of an exception.
        if (converter == null) {
            return "";
        }

        conversion = converter.convert(expression, ecoModel,context);

        return conversion;
    }

    /**
     * Convert the given SimpleOperand into EcoScript
     */
    public static String convert(ISimpleOperand operand, EcoModel ecoModel,ModelElement context) {
        // see hack in expression conversion
        // TODO: make this go away
        CompoundConstraintExpression.setModel(ecoModel);

        // Converter is used without a null check, so an operand type with no registered converter
        // fails here.
        IOperand2EcoScript converter = OperandConverterManager.lookup(operand);
        
        String conversion = converter.convert(operand, ecoModel,context);
        
        return conversion;
    }
    
 
    
    /**
     * This is a method for converting the base case BooleanReferenceOperand
     */
    // TODO: Change to convert
    private static String doReferenceConstraintExpressionConversion(ReferenceConstraintExpression expression) {
      
        // Left operand is converted with no model or context.
        String conversion = convert((ISimpleOperand)expression.getLeftOperand(),null,null);

        BooleanOperand rightOperand = (BooleanOperand)expression.getRightOperand();
        // A true right operand keeps the reference as it is; false wraps it in a negation.
        return (rightOperand.getBooleanValue() ? conversion : doNot(conversion));

    }
    
    private static String doNot(String conversion) {
        // Parentheses make the "!" apply to the whole converted expression, not just its first
        // term.
        return new StringBuffer("!(")
               .append(conversion)
               .append(")")
               .toString();
    }


}
