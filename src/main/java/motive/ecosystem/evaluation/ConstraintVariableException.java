/*
 * Snapshot exception that marks each instance with one fixed error type, passed to the superclass
 * constructor and written to errorType_ by setErrorType.
 */
package motive.ecosystem.evaluation;

import motive.instrumentation.exceptions.SnapshotException;

public class ConstraintVariableException extends SnapshotException {
    public static final String type = "CONSTRAINT_VARIABLE_EXCEPTION";
    
    public ConstraintVariableException() {
        super(type);
    }

    protected void setErrorType() {
        errorType_ = type;
    }
}
