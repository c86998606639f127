/* Stand-in for the maker's motive.utilities.DiscoverableException (not available); written from its callers in this repository.
   Checked base exception of discovery and evaluation errors, carrying message arguments and
   trace lines. */
package motive.utilities;

import java.util.ArrayList;
import java.util.List;

public class DiscoverableException extends Exception {

    /** A message set after construction (SnapshotException.setErrorMessage). */
    protected String errorMessage;

    private List errorMessageArguments = new ArrayList();
    private List stackElements = new ArrayList();

    public DiscoverableException() {
        super();
    }

    public DiscoverableException(String message) {
        super(message);
    }

    public DiscoverableException(Throwable cause) {
        super(cause);
    }

    public DiscoverableException(String message, Throwable cause) {
        super(message, cause);
    }

    /** id names the element in error; message becomes getMessage() (subclasses use it as a resource key). */
    public DiscoverableException(String id, String message) {
        super(message);
    }

    /** Never null; empty when no argument was added. */
    public List getErrorMessageArguments() {
        return errorMessageArguments;
    }

    public void setErrorMessageArguments(List args) {
        errorMessageArguments = (args == null) ? new ArrayList() : new ArrayList(args);
    }

    public void addErrorMessageArguments(Object arg) {
        errorMessageArguments.add(arg);
    }

    public void addStackElement(String element) {
        stackElements.add(element);
    }

    public List getStackTraceElements() {
        return stackElements;
    }
}
