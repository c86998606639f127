package motive.ecosystem.constraints;

/**
 * Example Java equivalent operators are: <, &lt;=, >, >=
 * 
 */
public interface IRelationalOperator extends IInfixOperator, IBooleanOperator {

}
