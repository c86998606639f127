package motive.ecosystem.utilities.javascript;

import java.util.List;
import java.util.Map;

import motive.ecosystem.instrumentation.directives.DirectiveValidator;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.servicemgmt.EcoCacheService;
import motive.instrumentation.datasourcemgr.ScriptTransformer;
import motive.logging.Log;
import motive.utilities.javascript.IJavaScriptTransformer;
import motive.utilities.javascript.JavaScriptImpl;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;

/**
 * Base for script runners that compile Rhino scripts and share compiled results through one cache
 * service for all instances. Caching defaults to on.
 */
public abstract class CachingJavaScriptImpl extends JavaScriptImpl {
	
	/**
	 * The static block near the end of the class assigns this after the "= null" initializer has
	 * run. Textual order matters: if this initializer came after that block, it would reset the
	 * service to null.
	 */
	protected static EcoCacheService cacheService  = null;

	// cache key under which compiled scripts are stored; also the name of the system property
	// that turns script caching on or off.
	public static final String COMPILED_JAVASCRIPT_KEY = "motive.COMPILED_JAVASCRIPT_KEY";

	public CachingJavaScriptImpl(){
		// Field initializers have already run at this point, so cacheScripts is true unless init()
		// changes it.
		init();
	}
	
	
	public CachingJavaScriptImpl(Map scopeMap) {
		super(scopeMap);
		init();
	}
	
	
	private void init() {
		// The default of true is overridden only when the property is present. Boolean.getBoolean
		// is true only when the property's value is "true", ignoring case. Any other value turns
		// caching off.
		if (System.getProperty(COMPILED_JAVASCRIPT_KEY) != null) {
			// Turn the caching on of off based upon the value
			setCacheScripts(Boolean
					.getBoolean(COMPILED_JAVASCRIPT_KEY));
		}
		setJavaScriptValidator(DirectiveValidator.getInstance());
		setJavaScriptTransformer(new ScriptTransformer());
	}
	
	
	public IJavaScriptTransformer getTransformer() {
		return transformer;
	}


	public void setTransformer(IJavaScriptTransformer transformer) {
		this.transformer = transformer;
	}


	public Script getCompiledScript(String cacheId) {
		return getCompiledScript(cacheId, null);
	}
	
	
	/**
	 * Returns null when caching is off or nothing is stored under the id. The caller then has to
	 * compile the script itself.
	 */
	public Script getCompiledScript(String cacheId, List contexts) {
		Script compiledScript = null;

		// If we are supposed to check/cache the compiled scripts...
		if (isCacheScripts()) {
			compiledScript = (Script) cacheService.findEntry(
					getCacheKey(),
					cacheId(cacheId, contexts));
		}

		return compiledScript;
	}
	

	public String getCacheKey() {
		return COMPILED_JAVASCRIPT_KEY;
	}

	
	public boolean isCacheScripts() {
		return cacheScripts;
	}


	public void setCacheScripts(boolean cachingOn) {
		cacheScripts = cachingOn;
	}

	
	
	/**
	 * Contexts are ignored here, so two scripts that differ only in their contexts share one cache
	 * entry. Callers must make the id itself unique.
	 */
	protected static String cacheId(String id, List contexts) {
		// the contexts are not part of the cache id
		return id;
	}

	
	/**
	 * Always compiles, even if an entry already exists. When caching is on, the result replaces
	 * whatever is stored under the same id.
	 */
	public Script compileScript(Context context, String script,
			String cacheId, List contexts) {

		// Compile out script.
		Script compiledScript = context
				.compileString(script, "<cmd>", 0, null);

		// Cache if caching is enabled
		if (isCacheScripts()) {
			cacheService.addEntry(getCacheKey(), cacheId(cacheId,
					contexts), compiledScript);
			if (log_.isDebugEnabled()) {
				log_.debug("cacheId " + cacheId(cacheId, contexts) + " value is ***** BEGIN SCRIPT ***** " 
						+ script + " ***** END SCRIPT *****");
			}
		}
		return compiledScript;
	}
	
	
	
	/**
	 * Creates the function that will be used to get property values.  If the script in use is referencing
	 * eco properties, this will be a dynamic call to the property cache
	 * to retrieve property values.
	 * 
	 * @param ctx
	 * @param scope
	 */
	protected void compileAndAdd_ecoInstrGetPropertyValue(Context ctx, Scriptable scope){
		// create a function called ecoInstrGetPropertyValue(aReference)
		// that will dynamically be added to the scope that we are executing with.
		// An optional second argument is used as the context for the lookup,
		// falling back to a lookup without it when that yields null.
		if (compiledEcoInsrGetPropertyValue == null) {

			// Compiled at most once per instance and kept in compiledEcoInsrGetPropertyValue. The
			// script must name PropertyCache, which has to be defined in any scope this runs in.
			StringBuffer script = new StringBuffer();
			script.append("\n\n");
			script.append("function ecoInstrGetPropertyValue(aReference){");
			script.append("var ecoPropertyCache = PropertyCache;");
			script.append("if (arguments.length == 2 && arguments[1] != null)");
			script.append("{");
			script.append("  var reslt = ecoPropertyCache.getValue(aReference,arguments[1]);");
			script.append("  if (reslt == null)");
			script.append("      reslt = ecoPropertyCache.getValue(aReference);");
			script.append("  return reslt");
			script.append("}");
			script.append("return ecoPropertyCache.getValue(aReference);");
			script.append("}");
			script.append("\n");
			
			compiledEcoInsrGetPropertyValue = ctx.compileString(script.toString(), "<cmd>", 0, null);
		}
		// Running it on every call defines the function in the given scope. The compiled form can
		// be reused, but each scope still needs its own exec.
		compiledEcoInsrGetPropertyValue.exec(ctx, scope);
	}
	
	
	/** storage for compiled function that will be used to make a call dynamically to ecosystem property cache */
	private Script compiledEcoInsrGetPropertyValue = null;

	private IJavaScriptTransformer transformer = null;
	
	
	/** are we supposed to cache the scripts we are compiling? */
	private boolean cacheScripts = true;

	
	/**
	 * Statically initialize the cache service shared by all threads.
	 */
	static {
		// all threads use the same cache service.
		cacheService = EcoServicesManager.getInstance().getCacheService("domain.ecosystem.discovery");

		// A missing service makes class loading fail. No instance can ever run without a cache.
		if (cacheService == null) {
			throw new RuntimeException("cacheService failed to initialize");
		}
	}
	

	private static final Log log_ = Log.getLog(CachingJavaScriptImpl.class);

}
