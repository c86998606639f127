/*
 * Operand holding a literal value together with its datatype and an optional value key, all plain
 * fields that subclasses set directly.
 */
package motive.ecosystem.constraints;

import motive.ecosystem.PropertyDatatype;

public class PropertyValueOperand extends PropertyOperand {

	protected PropertyDatatype datatype = null;
	protected Object value = null;
	protected String valueKey = null;

	public PropertyValueOperand() {
	}

	public PropertyValueOperand(PropertyDatatype datatype, Object value) {
		this.datatype = datatype;
		this.value = value;
	}

	public PropertyValueOperand(PropertyDatatype datatype, Object value, String valueKey) {
		this(datatype, value);
		this.valueKey = valueKey;
	}

	public PropertyDatatype getDatatype() {
		return datatype;
	}

	public Object getValue() {
		return value;
	}

	public String getValueKey() {
		return valueKey;
	}

	public String getValueAsString() {
		// Requires a non-null value; otherwise toString throws NullPointerException.
		return getValue().toString();
	}

	public void setDatatype(PropertyDatatype datatype) {
		this.datatype = datatype;
	}

	public void setValueAsString(String value) {
		// Stores the String itself, so getValue then returns a String whatever the datatype says.
		this.value = value;
	}

	public void setValueKey(String valueKey) {
		this.valueKey = valueKey;
	}
}
