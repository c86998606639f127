package motive.ecosystem.constraints;

/**
 * Infix operator referring to null/not-null.
 * 
 */
public interface INullOperator extends IInfixOperator, IBooleanOperator {

}
