/*
 * Converts and/or compound expressions into EcoScript. Each sub-expression goes through
 * Expression2EcoScript, and the results are joined with the subclass's no-argument infix inside
 * one pair of parentheses.
 */
package motive.ecosystem.constraints.converter;

import java.util.Iterator;

import motive.ecosystem.EcoModel;
import motive.ecosystem.ModelElement;
import motive.ecosystem.constraints.CompoundConstraintExpression;
import motive.ecosystem.constraints.ConstraintExpression;

public abstract class LogicalOperator2EcoScript extends InfixOperator2EcoScript
	implements IBooleanOperator2EcoScript {
    
    public String convert(ConstraintExpression expression, EcoModel ecoModel, ModelElement context) {
        checkExpressionType(expression);
        checkOperatorType(expression);
        
        String conversion = null;
        CompoundConstraintExpression compoundExpression =
            (CompoundConstraintExpression)expression;
        
        // remove unnecessary parentheses
        if(compoundExpression.isSimplistic()) {
            // A simplistic compound converts only its left operand and gets no surrounding
            // parentheses.
            conversion = super.convert(compoundExpression.getLeftOperand(), ecoModel, context);
        } else {
            conversion = go2Eco(compoundExpression, ecoModel, context);
        }

        return conversion;
    }
    
    public String negationOperator() {
        return negationOperator(null);
    }
    
    // always return empty string
    public String negationOperator(String valueMethod) {
    	// Boolean joins never take a leading negation, whatever value method is passed.
    	return "";
    }

    /**
     * Three sub-expressions A, B and C under OrOperator2EcoScript give (A || B || C); an empty
     * iterator gives an empty string, which wrap leaves unparenthesised.
     */
    private String go2Eco(CompoundConstraintExpression expression, EcoModel ecoModel, ModelElement context) {
        StringBuffer buf = new StringBuffer();
        Iterator iter = expression.expressions();

        while(iter.hasNext()) {            
        	buf.append(Expression2EcoScript.convert((ConstraintExpression) iter.next(), ecoModel, context));
            if(iter.hasNext()) {
                buf.append(" ").append(ecoInfix()).append(" ");
            }
        }

        return wrap(buf).toString();
    }
}
