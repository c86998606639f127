package motive.ecosystem.constraints.converter;

import motive.ecosystem.EcoModel;
import motive.ecosystem.ModelElement;
import motive.ecosystem.constraints.ConstraintExpression;

/**
 * This is base class for the functional operators like ContainsFunction and
 * ContainsValueFunction.
 */
public abstract class FunctionOperator2EcoScript extends Operator2EcoScript {

    public static final String ARGS_OPEN = "(";
    public static final String ARGS_DELIMIT = ", ";
    public static final String ARGS_CLOSE = ")";
    
    /** Returns the EcoScript function name. 
     * <p>This is the EcoScript equivalent to the Operator.
     */
    protected abstract String ecoFunction();
    
    /**
     * Throws an IllegalArgumentException if the expression is not of a type
     * this converter can convert. Must be overridden.
     */
    protected abstract void checkExpressionType(ConstraintExpression expression);
    
    /**
     * Throws an IllegalArgumentException if the expression's operator is not
     * of the type this converter handles. Must be overridden.
     */
    protected abstract void checkOperatorType(ConstraintExpression expression);
    
    /* (non-Javadoc)
     * @see motive.ecosystem.constraints.converter.Operator2EcoScript#convert(motive.ecosystem.constraints.ConstraintExpression, motive.ecosystem.EcoModel, motive.ecosystem.ModelElement)
     */
    public String convert(ConstraintExpression expression,
            EcoModel ecoModel, ModelElement context) {
        // Both checks run before any operand is converted, so a mismatched expression throws
        // before any output is built.
        checkExpressionType(expression);
        checkOperatorType(expression);
        return go2Eco(
            convert(expression.getLeftOperand(), ecoModel, context),
            convert(expression.getRightOperand(), ecoModel, context)
        );
    }

    
    /**
     * Returns the converted string.
     * @param leftOperand fully converted string for the left operand
     * @param rightOperand fully converted stirng for the right operand
     */
    private String go2Eco(String leftOperand, String rightOperand) {
        // E.g. left "x", right "y" and function "contains" give "x != null && x.contains(y)"; the
        // left text appears twice in the output.
        StringBuffer buf = new StringBuffer();
        buf.append(leftOperand + " != null && ");
        buf.append(leftOperand);
        buf.append(".");
        buf.append(ecoFunction());
        buf.append(ARGS_OPEN);
        buf.append(rightOperand);
        buf.append(ARGS_CLOSE);
        return buf.toString();
    }
    
    /* 
     * @see motive.ecosystem.constraints.converter.IBooleanOperator2EcoScript#negationOperator(java.lang.String)
     */
    public String negationOperator(String valuemethod) {
        // Function output has no negation prefix.
        return "";
    }

}
