/* Stand-in for the maker's motive.utilities.javascript.IJavaScriptTransformer (not available); written from its callers in this repository. */
package motive.utilities.javascript;

/** Rewrites a script before it is compiled or run. */
public interface IJavaScriptTransformer {

    String transformScript(String script);
}
