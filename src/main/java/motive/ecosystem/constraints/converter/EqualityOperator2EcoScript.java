package motive.ecosystem.constraints.converter;

import motive.ecosystem.EcoModel;

/**
 * This is a base class for the equality operators. Like Equal and NotEqual.
 */
public abstract class EqualityOperator2EcoScript extends InfixOperator2EcoScript
        implements IBooleanOperator2EcoScript {

    public String negationOperator() {
        return negationOperator(null);
    }

    /* (non-Javadoc)
     * @see motive.ecosystem.constraints.converter.IBooleanOperator2EcoScript#negationOperator(java.lang.String)
     */
    public String negationOperator(String valuemethod) {
        // Empty, so equality output gets no negation prefix.
        return "";
    }

    /* (non-Javadoc)
     * @see motive.ecosystem.constraints.converter.InfixOperator2EcoScript#go2Eco(java.lang.String, java.lang.String, motive.ecosystem.EcoModel)
     */
    protected String go2Eco(String leftOperand,
            String rightOperand, EcoModel ecoModel) {
        // Puts a null guard before the comparison so "&&" short-circuits. E.g. "a" and "b" give "a
        // != null && " followed by the parent's "a ... b".
        return leftOperand + " != null && " + 
        super.go2Eco(leftOperand, rightOperand, ecoModel);
    }

}
