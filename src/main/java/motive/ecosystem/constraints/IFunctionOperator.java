package motive.ecosystem.constraints;

/**
 * Typically operator functions (custom built-in functions) have names (see the implementing class names for function names).
 * 
 */
public interface IFunctionOperator extends IOperator {

}
