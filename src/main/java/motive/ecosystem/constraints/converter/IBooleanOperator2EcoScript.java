package motive.ecosystem.constraints.converter;

/**
 * Marker interface for the Operator2EcoScript converters for boolean operators.
 * The infix and negation operators for the boolean operators conform to what 
 * the EcoScript language expects.
 *
 */
public interface IBooleanOperator2EcoScript {
}
