/*
 * Root of the operator converters. It declares convert for whole expressions and gives subclasses
 * a shared way to convert one operand, plus a default negation prefix.
 */
package motive.ecosystem.constraints.converter;

import motive.ecosystem.EcoModel;
import motive.ecosystem.ModelElement;
import motive.ecosystem.constraints.ConstraintExpression;
import motive.ecosystem.constraints.IOperand;
import motive.ecosystem.constraints.ISimpleOperand;

public abstract class Operator2EcoScript {
    public static final String EXPRESSION_OPEN = "(";
    public static final String EXPRESSION_CLOSE = ")";
    public static final String OPERATION = ".equals";
    /**
     * Empty, so the base negationOperator adds nothing whether or not a value method is given;
     * NotEqualOperator2EcoScript hides it with its own "!".
     */
    public static final String NEGATION = "";
    

    public abstract String convert(ConstraintExpression expression, EcoModel ecoModel, ModelElement context);
    // Lets each converter supply a ! operator placed in front of the
    // operand performing the operation
    public String negationOperator(String valueMethod)
    {
    	if (valueMethod !=null) {
    		return ""; 
    	}else {
    		return NEGATION;
    	}
    }
    
    protected String convert(IOperand operand, EcoModel ecoModel, ModelElement context) {
    	// Operands that are neither a constraint expression nor a simple operand, including null,
    	// convert to this empty quoted literal.
    	String conversion = "''";
    	
    	if (operand instanceof ConstraintExpression) {
    		conversion = Expression2EcoScript.convert((ConstraintExpression) operand, ecoModel, context);
    	}else if (operand instanceof ISimpleOperand) {
    		conversion = Expression2EcoScript.convert((ISimpleOperand) operand, ecoModel, context);
    	}
    	
    	return conversion;
    }    
}
