/*
 * Converts equality expressions to EcoScript, choosing between a .equals call and the == infix by
 * whether a value method is given. Both simple and reference expressions are accepted. A reference
 * expression always reports the equal operator, so it passes the operator check. The equality base
 * class prefixes the converted text with a left != null guard.
 */
package motive.ecosystem.constraints.converter;

import motive.ecosystem.constraints.ConstraintExpression;
import motive.ecosystem.constraints.EqualOperator;
import motive.ecosystem.constraints.ReferenceConstraintExpression;
import motive.ecosystem.constraints.SimpleConstraintExpression;

public class EqualOperator2EcoScript extends EqualityOperator2EcoScript {

    public static final String ECO_EQUAL = "==";

    public static final String ECO_EQUAL_METHOD = ".equals";

    private static EqualOperator2EcoScript instance = null;

    // singleton
    private EqualOperator2EcoScript() {
    }

    /**
     * Lazily creates the single instance; the constructor is private, so this is the only way to
     * get one.
     */
    public static EqualOperator2EcoScript converter() {
        if (instance == null) {
            instance = new EqualOperator2EcoScript();
        }
        return instance;
    }

    /* (non-Javadoc)
     * @see motive.ecosystem.constraints.converter.EqualityOperator2EcoScript#ecoInfix(java.lang.String)
     */
    protected String ecoInfix(String valueMethod) {
        // A null value method selects the .equals call form; any non-null value method selects the
        // == infix.
        if (valueMethod == null) {
            return ECO_EQUAL_METHOD;
        } else {
            return ECO_EQUAL;
        }
    }

    /* (non-Javadoc)
     * @see motive.ecosystem.constraints.converter.InfixOperator2EcoScript#checkExpressionType(motive.ecosystem.constraints.ConstraintExpression)
     */
    protected void checkExpressionType(ConstraintExpression expression) {
        // Compound expressions are rejected; only simple and reference expressions reach the
        // operator check.
        if (!((expression instanceof SimpleConstraintExpression)
                || (expression instanceof ReferenceConstraintExpression)) ) {
            throw new IllegalArgumentException("This converter of type "
                    + getClass().getName() + " does not convert expressions of type "
                    + expression.getClass().getName());
        }
    }

    /* (non-Javadoc)
     * @see motive.ecosystem.constraints.converter.InfixOperator2EcoScript#checkOperatorType(motive.ecosystem.constraints.ConstraintExpression)
     */
    protected void checkOperatorType(ConstraintExpression expression) {
        // Throws IllegalArgumentException naming the actual operator class when it is not an equal
        // operator.
        if (!(expression.getOperator() instanceof EqualOperator)) {
            throw new IllegalArgumentException("This converter of type "
                    + getClass().getName() + " does not convert expressions with operator "
                    + expression.getOperator().getClass().getName());
        }
    }

}
