/* Stand-in for the maker's motive.utilities.javascript.JavaScriptImpl (not available); written from its callers in this repository. */
package motive.utilities.javascript;

import java.util.Iterator;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

/**
 * Runs scripts in scopes that are children of one shared global scope. The global scope is built
 * lazily by createGlobalJavaScriptScope (standard objects plus the constructor's variables), which
 * subclasses may replace; it is rebuilt only when a subclass assigns globalScope again.
 */
public class JavaScriptImpl implements IJavaScript {

    static {
        // Every entered context must be a MotiveJSContext (callers cast it).
        MotiveJSContext.installGlobalFactory();
    }

    /** Shared parent of the scopes made by createJavascriptScope. */
    protected Scriptable globalScope = null;

    private Map scopeMap = null;

    private IJavaScriptTransformer javaScriptTransformer = null;

    private JavaScriptValidator javaScriptValidator = null;

    public JavaScriptImpl() {
    }

    /** @param scopeMap global variables: names mapped to the Java objects they stand for */
    public JavaScriptImpl(Map scopeMap) {
        this.scopeMap = scopeMap;
    }

    protected void createGlobalJavaScriptScope() {
        Context ctx = ContextFactory.getGlobal().enterContext();
        try {
            Scriptable scope = ctx.initStandardObjects();
            putAll(scope, scopeMap);
            globalScope = scope;
        } finally {
            Context.exit();
        }
    }

    private synchronized Scriptable getGlobalScope() {
        if (globalScope == null) {
            createGlobalJavaScriptScope();
        }
        return globalScope;
    }

    public Scriptable createJavascriptScope(Context ctx) {
        return createJavascriptScope(ctx, null, null);
    }

    /**
     * A new top-level scope whose prototype is parentScope, or the global scope when parentScope is
     * null, holding each entry of scopeMap as a script variable.
     */
    public Scriptable createJavascriptScope(Context ctx, Map scopeMap, Scriptable parentScope) {
        Scriptable scope = new NativeObject();
        scope.setPrototype(parentScope != null ? parentScope : getGlobalScope());
        putAll(scope, scopeMap);
        return scope;
    }

    private static void putAll(Scriptable scope, Map map) {
        if (map == null) {
            return;
        }
        for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            ScriptableObject.putProperty(scope, String.valueOf(entry.getKey()),
                    Context.javaToJS(entry.getValue(), scope));
        }
    }

    public Object executeString(Context ctx, Scriptable scope, String script) {
        return toJava(ctx.evaluateString(scope, script, "<cmd>", 1, null));
    }

    public Object executeString(Scriptable scope, String script, String sourceName) {
        Context ctx = ContextFactory.getGlobal().enterContext();
        try {
            return toJava(ctx.evaluateString(scope, script, sourceName == null ? "<cmd>" : sourceName, 1, null));
        } finally {
            Context.exit();
        }
    }

    public Object executeScript(Context ctx, Scriptable scope, Script script) {
        return toJava(script.exec(ctx, scope));
    }

    public Object callFunction(Scriptable scope, Object thisObj, String functionName, Object[] args) {
        Context ctx = ContextFactory.getGlobal().enterContext();
        try {
            Scriptable target = thisObj instanceof Scriptable ? (Scriptable) thisObj
                    : (Scriptable) Context.javaToJS(thisObj, scope);
            Object function = ScriptableObject.getProperty(target, functionName);
            if (!(function instanceof Function)) {
                throw Context.reportRuntimeError("No function " + functionName + " in " + thisObj);
            }
            Object[] jsArgs = new Object[args == null ? 0 : args.length];
            for (int i = 0; i < jsArgs.length; i++) {
                jsArgs[i] = Context.javaToJS(args[i], scope);
            }
            return toJava(((Function) function).call(ctx, scope, target, jsArgs));
        } finally {
            Context.exit();
        }
    }

    /** Script values as Java objects: wrapped Java objects unwrapped, undefined as null, JS strings as String. */
    private static Object toJava(Object value) {
        if (value instanceof Wrapper) {
            return ((Wrapper) value).unwrap();
        }
        if (value instanceof Undefined) {
            return null;
        }
        if (value instanceof CharSequence) {
            return value.toString();
        }
        return value;
    }

    public String transformScript(String script) {
        return javaScriptTransformer == null ? script : javaScriptTransformer.transformScript(script);
    }

    public IJavaScriptTransformer getJavaScriptTransformer() {
        return javaScriptTransformer;
    }

    public void setJavaScriptTransformer(IJavaScriptTransformer javaScriptTransformer) {
        this.javaScriptTransformer = javaScriptTransformer;
    }

    public void setJavaScriptValidator(JavaScriptValidator javaScriptValidator) {
        this.javaScriptValidator = javaScriptValidator;
    }
}
