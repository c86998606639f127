package motive.ecosystem.constraints;

/**
 * Serves as a super-interface to all operator types. If an IOperator is contained
 * within a constraint expression object, it must be the middle operator.
 * 
 */
public interface IOperator extends Cloneable {

}
