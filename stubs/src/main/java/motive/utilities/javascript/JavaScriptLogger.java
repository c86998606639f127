/* Stand-in for the maker's motive.utilities.javascript.JavaScriptLogger (not available); written from its callers in this repository.
   Only used as the log category of the "log" object that scripts see. */
package motive.utilities.javascript;

public class JavaScriptLogger {
}
