package motive.ecosystem.constraints;

/**
 * Infix operator refers to a two operand operator (ie 2 + 2, true && false). This type of operator initially
 * exists <em>between</em> two operands.
 * 
 */
public interface IInfixOperator extends IOperator {

}
