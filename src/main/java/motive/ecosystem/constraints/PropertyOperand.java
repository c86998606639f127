package motive.ecosystem.constraints;

import java.io.Serializable;

import motive.ecosystem.PropertyDatatype;

/**
 * Exists as a utility class since all property operand types have the property datatype
 * in common/require it. This operand is intended as a superclass for all property operand types.
 * 
 */
public abstract class PropertyOperand implements ISimpleOperand, Serializable {

  public abstract PropertyDatatype getDatatype();

	public Object clone() throws CloneNotSupportedException {
	  // Object.clone cannot throw here because the interfaces extend Cloneable. The copy is
	  // shallow, so subclass fields are shared by reference.
	  return super.clone();
	}
}
