package motive.ecosystem.constraints;

/**
 * Example Java equivalent operators are: && (and), || (or)
 * 
 */
public interface ILogicalOperator extends IInfixOperator, IBooleanOperator {

  /**
   * Narrows clone so callers need not handle CloneNotSupportedException.
   */
  public Object clone();

}
