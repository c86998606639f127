/*
 * Value operand that adds a settable name to PropertyValueOperand; its constructors fill the
 * inherited datatype, value and valueKey fields directly, and the no-argument form leaves them all
 * null.
 */
package motive.ecosystem.constraints;

import motive.ecosystem.PropertyDatatype;

public class GlobalVariableValueOperand extends PropertyValueOperand {

	private String name;
	
    public static String GLOBAL_VARIABLE_PREFIX = "Global Variable";

	public GlobalVariableValueOperand() {
	}
  public GlobalVariableValueOperand(PropertyDatatype datatype, Object value) {
    this.datatype = datatype;
    this.value = value;
  }
  public GlobalVariableValueOperand(PropertyDatatype datatype, Object value, String valueKey) {
    this(datatype, value);
    this.valueKey = valueKey;
  }
  public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
