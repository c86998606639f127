package motive.ecosystem.constraints.converter;

/**
 * Base class for converting infix operators that compare
 * two values and produce one boolean result to EcoScript.
 */
public abstract class RelationalOperator2EcoScript extends InfixOperator2EcoScript
	implements IBooleanOperator2EcoScript {
}
