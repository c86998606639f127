package motive.ecosystem.constraints;

/**
 * Provides a common inheritance base for operands which return a specific value (unlike an expression
 * which must be evaluated). Operands such as those representing constraint properties will inherit
 * from this interface while constraint expression operands will not.
 * 
 */
public interface ISimpleOperand extends IOperand {
}
