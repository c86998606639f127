/* Stand-in for the maker's motive.utilities.javascript.JavaScriptValidator (not available); written from its callers in this repository. */
package motive.utilities.javascript;

/** Checks scripts before they are used. */
public abstract class JavaScriptValidator {

    public JavaScriptValidator() {
    }

    /** @return null if the script is valid, otherwise the error */
    public abstract JavaScriptValidatorError validateScript(String script);

    /** Wraps the script in a function, so it may use return and is compiled without being run. */
    protected String wrapScriptInFunction(String script) {
        return "function xxxWrapperFunctionxxx() {" + script + "\n}";
    }
}
