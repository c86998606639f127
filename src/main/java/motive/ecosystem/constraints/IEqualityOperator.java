package motive.ecosystem.constraints;

/**
 * Example Java equivalent operators are: ==, !=
 * 
 */
public interface IEqualityOperator extends IInfixOperator, IBooleanOperator {

}
