package motive.ecosystem.evaluation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import motive.ecosystem.Constraint;
import motive.ecosystem.utilities.javascript.CachingJavaScriptImpl;
import motive.ecosystem.utilities.javascript.IClusterJavaScript;
import motive.ecosystem.utilities.javascript.ReferenceJavaScriptTransformer;
import motive.logging.Log;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;

public class EvaluationJavaScriptImpl extends CachingJavaScriptImpl implements IClusterJavaScript {
    protected static final Log log_ = Log.getLog(EvaluationJavaScriptImpl.class);

    ReferenceJavaScriptTransformer transformer = new ReferenceJavaScriptTransformer();


    /**
     * Construct a bare java script implementation
     */
    public EvaluationJavaScriptImpl() {
        super();
    }


    /**
     * Construct a java script implementation with a map of global variables
     *
     * @param scopeMap
     */
    public EvaluationJavaScriptImpl( Map scopeMap ) {
        super( scopeMap );
    }

    /*
      * Create and populate a JavaScript scope, adding the contexts list
      * as a scope variable.
      */

    public Scriptable createJavascriptScope(Context ctxt, Map scopeMap, List contexts, Scriptable parentScope) {

        // contextList is added only for a non-empty list; a null or empty list leaves scopeMap as
        // passed, possibly null. A map supplied by the caller is modified in place.
        if (contexts != null && !contexts.isEmpty()) {
            if (scopeMap == null) {
                scopeMap = new HashMap();
            }

            scopeMap.put("contextList", contexts);
        }
        return createJavascriptScope(ctxt, scopeMap, parentScope);
    }

    /**
     * Override of the default method to add the "ecoInstrGetPropertyValue" eval'ed function.
     */
    @Override
    public Scriptable createJavascriptScope(Context ctxt, Map scopeMap, Scriptable parentScope) {
        Scriptable scope = super.createJavascriptScope(ctxt, scopeMap, parentScope);
        // Added to every new scope, so scripts can call the function whichever overload built the
        // scope.
        this.compileAndAdd_ecoInstrGetPropertyValue(ctxt, scope);
        return scope;
    }

    public Object execute(String cacheId, Constraint constraint, List contexts)
            throws Throwable {
        return execute(cacheId, constraint, null, contexts);
    }

    public Object execute(String cacheId, Constraint constraint,
                          Map scopeMap, List contexts)
            throws Throwable {

        // enterContext binds a Rhino context to this thread. The Context.exit in finally must stay
        // paired with it, or the context remains entered after an exception.
        Context ctx = ContextFactory.getGlobal().enterContext();

        try {
            if (isCacheScripts()) {
                Script compiledScript = getCompiledScript(cacheId);
                // On a cache miss the script is transformed and compiled under cacheId. A new
                // scope is still built for every call, so globals set by one run are not seen by
                // the next.
                if (compiledScript == null) {

                    // transform and compile the script
                    String script = transformScript(constraint.getScript(), contexts);
                    compiledScript = compileScript(ctx, script, cacheId, contexts);

                }
                return executeScript(ctx, createJavascriptScope(ctx, scopeMap, contexts, null), compiledScript);
            } else {
                // Without caching, the script is transformed and interpreted afresh on every call.
                String script = transformScript(constraint.getScript(), contexts);
                return executeString(ctx, createJavascriptScope(ctx, scopeMap, contexts, null), script);
            }

        } finally {
            Context.exit();
        }
    }

    /**
     * Override of the default method to add the custom transformer.
     */
    public String transformScript(String script) {
        // Uses a null context list, so @property references are resolved without contexts.
        return transformScript(script, null);
    }

    /**
     * Override of the default method to add the custom transformer.
     */
    @Override
    public String transformScript(String script, List contextList) {
        // Transform any property references (@property).
        script = transformer.resolvePropertyReferences(script, contextList);

        // Transform any component references ($component.property).
        script = transformer.transformScript(script);
        return script;
    }


}
