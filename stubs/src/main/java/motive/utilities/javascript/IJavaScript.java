/* Stand-in for the maker's motive.utilities.javascript.IJavaScript (not available); written from its callers in this repository. */
package motive.utilities.javascript;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/** A Rhino script engine: builds scopes, runs scripts and calls script functions. */
public interface IJavaScript {

    Scriptable createJavascriptScope(Context ctx);

    /** Evaluates the script in the scope (entering a context if needed) and returns its value as a Java object. */
    Object executeString(Scriptable scope, String script, String sourceName);

    /** Calls the function named functionName of thisObj (a Scriptable or a Java object) and returns its value. */
    Object callFunction(Scriptable scope, Object thisObj, String functionName, Object[] args);
}
