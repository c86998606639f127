/*
 * Checked exception that carries an optional message and wraps another exception in objCause
 * rather than in the standard cause; printStackTrace prints only that wrapped exception's trace,
 * and prints nothing when none was given.
 */
package motive.instrumentation.datasource;

public class DatasourceException extends Exception {

    private Exception objCause;

    public DatasourceException() {
        objCause = null;
    }

    public DatasourceException(String strMsg) {
        super(strMsg);
        objCause = null;
    }

    public DatasourceException(Exception objException) {
        objCause = null;
        objCause = objException;
    }

    public DatasourceException(String strMsg, Exception objException) {
        super(strMsg);
        objCause = null;
        objCause = objException;
    }

    public void printStackTrace() {
        if(objCause != null)
            objCause.printStackTrace();
    }

}
