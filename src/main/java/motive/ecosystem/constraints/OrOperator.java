/*
 * Logical OR over two boolean operands, served as one lazily created shared instance whose clone
 * is itself.
 */
package motive.ecosystem.constraints;

import java.io.Serializable;

/**
 * Returns true if <em>either</em> operand is true, otherwise false.
 * 
 */
public class OrOperator implements ILogicalOperator, Serializable {

  private static OrOperator instance = null;

  private OrOperator() {
  }

  public static OrOperator operator() {
    if (instance == null)
      instance = new OrOperator();
    return instance;
  }

  @Override
  public BooleanOperand evaluate(ConstraintExpression expression) {
    boolean leftValue = ConstraintsUtility.castLeftOperandToBoolean(expression);
    boolean rightValue = ConstraintsUtility.castRightOperandToBoolean(expression);
    // Both operands are unwrapped first, so each must be a BooleanOperand with a non-null value;
    // FALSE comes back only when both are false, so false and true gives TRUE.
    return !leftValue && !rightValue ? BooleanOperand.FALSE : BooleanOperand.TRUE;
  }

  @Override
  public Object clone() {
    return this;
  }

}
