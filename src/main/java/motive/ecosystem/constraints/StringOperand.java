/*
 * Wraps a possibly null string as a simple operand whose value is returned unchanged.
 */
package motive.ecosystem.constraints;

import java.io.Serializable;

public class StringOperand implements ISimpleOperand , Serializable{

    private String value = null;
    public StringOperand(String value) {
        super();
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public Object clone() throws CloneNotSupportedException {
        // Relies on Object.clone, a shallow copy that shares the same String.
        return super.clone();
    }

}
