/* Stand-in for the maker's motive.utilities.javascript.JSContextTimeoutException (not available); written from its callers in this repository. */
package motive.utilities.javascript;

/**
 * Thrown out of a running script when its context's ExecutionSupervisor says to stop. An Error, as
 * Rhino advises for this purpose: script try/catch and finally blocks do not see it, and Rhino does
 * not wrap it in a WrappedException when it passes through Java code called by a script.
 */
public class JSContextTimeoutException extends Error {

    public JSContextTimeoutException() {
        super("TIMEOUT_EXCEPTION");
    }
}
