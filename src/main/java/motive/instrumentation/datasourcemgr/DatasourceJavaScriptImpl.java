/*
 * Runs datasource scripts in Rhino on top of a shared, sealed global scope holding the standard
 * objects, the stored shared functions grouped under namespace objects, and a log object.
 * Shared-function add, remove and update notifications each rebuild that global scope.
 * executeScript either compiles once per cacheId through the inherited cache or evaluates the
 * string each time; both paths enter a Context, attach the thread's execution supervisor and build
 * a per-call scope with the thread's discoverable, its property cache and the context list.
 */
package motive.instrumentation.datasourcemgr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.javascript.functions.SharedFunction;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.servicemgmt.EcoPersistenceService;
import motive.ecosystem.utilities.javascript.CachingJavaScriptImpl;
import motive.instrumentation.EcosystemDiscoverable;
import motive.instrumentation.PropertyDiscoverable;
import motive.instrumentation.ScriptContext;
import motive.instrumentation.util.ScriptUtil;
import motive.logging.Log;
import motive.utilities.Notification;
import motive.utilities.NotificationCenter;
import motive.utilities.NotificationObserver;
import motive.utilities.javascript.JavaScriptLogger;
import motive.utilities.javascript.MotiveJSContext;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.ImporterTopLevel;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class DatasourceJavaScriptImpl extends CachingJavaScriptImpl implements NotificationObserver {

	/**
	 * Registering for all three shared-function keys means any add, remove or update triggers
	 * notificationReceived, which rebuilds the whole global scope.
	 */
	public DatasourceJavaScriptImpl() {
		NotificationCenter.defaultCenter().addObserverForKey(this, "SharedFunction.Added");
		NotificationCenter.defaultCenter().addObserverForKey(this, "SharedFunction.Removed");
		NotificationCenter.defaultCenter().addObserverForKey(this, "SharedFunction.Updated");
	}

	protected void createGlobalJavaScriptScope() {
		// The Context is bound to this thread and released by Context.exit in the finally block,
		// even if building fails.
		Context ctx = ContextFactory.getGlobal().enterContext();
		ScriptableObject newGlobalScope = null;

		try {
			ImporterTopLevel importer = new ImporterTopLevel(ctx);

			// Passing true seals the standard objects so scripts cannot redefine them; the
			// importer lets scripts use importPackage and importClass.
			newGlobalScope = ctx.initStandardObjects(importer, true);

			// Force lazily loaded globals to be initialised by evaluating a
			// script that references them
			String loadMe = "RegExp; getClass; java; Packages; JavaAdapter;XML;";
			ctx.evaluateString(newGlobalScope, loadMe, "lazyLoad", 0, null);

			EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(
					"domain.ecosystem.glossary");
			// since there can be many shared functions within same namespace,
			// initially create the
			// namespace for each shared function
			Set alreadyDefinedNamespaces = new HashSet();
			try {
				Collection sharedFunctions = eps.findAll(SharedFunction.class, null);

				Iterator iter = sharedFunctions.iterator();
				while (iter.hasNext()) {
					SharedFunction sharedFunction = (SharedFunction) iter.next();
					if (!alreadyDefinedNamespaces.contains(sharedFunction.getNamespace())) {
						ctx.evaluateString(newGlobalScope, "var " + sharedFunction.getNamespace() + " = new Object();",
								sharedFunction.getNamespace() + "." + sharedFunction.getName(), 0, null);
						alreadyDefinedNamespaces.add(sharedFunction.getNamespace());
					}
					try {
						// Example: namespace util and name fmt evaluate var util = new Object();
						// once, then util.fmt=<function text>;, with util.fmt as the source name
						// in errors.
						ctx.evaluateString(newGlobalScope, sharedFunction.getNamespace() + "."
								+ sharedFunction.getName() + "=" + sharedFunction.getCompleteFunctionText() + ";",
								sharedFunction.getNamespace() + "." + sharedFunction.getName(), 0, null);
					} catch (Exception e) {
						// A function that fails to evaluate is marked invalid and skipped, and the
						// loop goes on with the next one.
						sharedFunction.setValid(false);
						log_.error("Problem importing function " + sharedFunction.getName()
								+ " - it will be marked as having a problem");
					}
				}
			} catch (ServiceInvocationException e) {
				// If the function lookup fails, the scope is still built with the standard objects
				// and the logger.
				log_.error("Error setting up shared global functions - continuing processing", e);
			} catch (Exception e) {
				log_.error("Problem importing function", e);
			}

			// Expose a logger to scripts as "log"
			newGlobalScope.put("log", newGlobalScope, Log.getLog(JavaScriptLogger.class));

			// Sealing comes last, after log is added, because a sealed scope rejects changes; it
			// keeps scripts sharing this scope from altering it.
			newGlobalScope.sealObject();
		} finally {
			Context.exit();
		}

		// The field is replaced only after the new scope is complete, so the previous value
		// remains until then.
		globalScope = newGlobalScope;
	}

	/**
	 * The per-call entries are added only when the thread has a ScriptContext with a discoverable;
	 * otherwise the scope gets an empty map.
	 */
	protected Scriptable createJavascriptScope(Context ctxt, List contexts) {
		HashMap scopeMap = new HashMap();
		ScriptContext sc = ScriptContext.getFromThread();
		if (sc != null) {
			EcosystemDiscoverable ed = sc.getEcosystemDiscoverable();
			if (ed != null) {
				scopeMap.put("PropertyCache", ed.getModel().getPropertyCache());
				scopeMap.put("EcosystemDiscoverable", ed);
				scopeMap.put("contextList", contexts);
			}
		}
		Scriptable scope = super.createJavascriptScope(ctxt, scopeMap, null);
		compileAndAdd_ecoInstrGetPropertyValue(ctxt, scope);
		return scope;
	}

	protected Object executeScript(String script, List dsMaps, HashMap detectParams, boolean transform,
			boolean detection, List contexts) throws Throwable {
		return executeScript(script, dsMaps, detectParams, transform, detection, contexts, null);
	}

	protected Object executeScript(String script, List dsMaps, HashMap detectParams, boolean transform,
			boolean detection, List contexts, String cacheId) throws Throwable {
		if (log_.isDebugEnabled()) {
			log_.debug("DatasourceMgr.executeScript(" + script + "," + dsMaps + "," + detectParams + "," + transform
					+ "," + detection + "," + contexts + "," + cacheId + " ) ");
		}
		// The compiled path runs only when a cacheId is given and caching is on; otherwise each
		// call rebuilds and evaluates the text.
		if ((cacheId != null) && isCacheScripts()) {
			Object result = null;

			if (dsMaps == null)
				dsMaps = new ArrayList();
			// An empty list from the caller is changed in place, gaining the default Ecosystem
			// entry, so getExecuteScript always finds a first map.
			if (dsMaps.size() <= 0) {
				// Create a dummy map for the ecosystem service map
				Map dsMap = new HashMap();
				dsMap.put("Name", "http://www.motive.com/contexts/Default/Ecosystem");
				dsMaps.add(dsMap);
			}

			Context ctx = ContextFactory.getGlobal().enterContext();
			ScriptContext sc = ScriptContext.getFromThread();
			if (sc != null) {
				((MotiveJSContext) ctx).setExecutionSupervisor(sc.getEcosystemDiscoverable().getExecutionSupervisor());
			}
			try {
				Scriptable scope = createJavascriptScope(ctx, contexts);
				// On a cache hit the script argument and transform flags are ignored; text is
				// transformed and compiled only on a miss, so a cacheId yields the script first
				// compiled under it.
				Script compiledScript = getCompiledScript(cacheId, contexts);

				if (compiledScript == null) {
					String executeScript = getExecuteScript(script, dsMaps, detectParams, transform, detection,
							contexts, cacheId);

					compiledScript = compileScript(ctx, executeScript, cacheId, contexts);
				}

				result = executeScript(ctx, scope, compiledScript);
			} finally {
				Context.exit();
			}
			return result;
		}

		return executeScriptNoCache(script, dsMaps, detectParams, transform, detection, contexts);
	}

	/*
	 * Execute a string or script from the parameters after optional
	 * transformation. Returns the result from the evaluation.
	 * 
	 * The transform parameter determines whether the script is merely executed
	 * (false) or transformed and executed (true). A true detection parameter
	 * transforms the script as a detection script, false as a complex script.
	 */
	protected Object executeScriptNoCache(String script, List dsMaps, HashMap detectParams, boolean transform,
			boolean detection, List contexts) throws Throwable {
		Object result = null;
		if (dsMaps == null)
			dsMaps = new ArrayList();
		if (dsMaps.size() <= 0) {
			// Create a dummy map for the ecosystem service map
			Map dsMap = new HashMap();
			dsMap.put("Name", "http://www.motive.com/contexts/Default/Ecosystem");
			dsMaps.add(dsMap);
		}

		Context ctx = ContextFactory.getGlobal().enterContext();
		ScriptContext sc = ScriptContext.getFromThread();
		if (sc != null) {
			((MotiveJSContext) ctx).setExecutionSupervisor(sc.getEcosystemDiscoverable().getExecutionSupervisor());
		}
		try {
			String executeScript = getExecuteScript(script, dsMaps, detectParams, transform, detection, contexts, null);

			if (log_.isInfoEnabled())
				log_.info("\n================ \nDatasourceMgr.executeScript maps=" + dsMaps + "\n\t\tdetectParams="
						+ parameterInfo(detectParams) + "\n\t\tscript=" + script + "\n\t\tdetection=" + detection
						+ "\n\t\ttransform=" + transform + "\n\t\tcontexts=" + contexts);

			Scriptable scope = createJavascriptScope(ctx, contexts);

			result = executeString(ctx, scope, executeScript);
		} finally {
			Context.exit();
		}

		return result;
	}

	private static final Log log_ = Log.getLog(DatasourceJavaScriptImpl.class);
	private static final boolean debugging_ = log_.isDebugEnabled();

	/**
	 * Every value must be a PropertyDiscoverable or the cast fails; each entry adds a line like
	 * id: X  value: Y, and a null map gives an empty string.
	 */
	private static String parameterInfo(Map parameters) {
		StringBuffer b = new StringBuffer();
		if (parameters != null) {
			Iterator iterator = parameters.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				PropertyDiscoverable property = (PropertyDiscoverable) entry.getValue();
				String propertyId = property.getPropertyID();
				b.append("\n\tid: " + propertyId + "  value: " + property.getValue());
			}
		}

		return b.toString();
	}

	/**
	 * Returns the script to execute. When transform is true the script is
	 * transformed (as a detection script if detection is true, otherwise as a
	 * complex script) and escaped; otherwise it is returned unchanged.
	 */
	private String getExecuteScript(String script, List dsMaps, HashMap detectParams, boolean transform,
			boolean detection, List contexts, String cacheId) throws Exception {
		// Both executeScript paths put at least one map in dsMaps first, so the first entry is
		// present here.
		if (transform == true) {
			Map dsMap = null;

			if (((dsMaps != null) & (dsMaps.get(0) != null)) == true)
				dsMap = (Map) dsMaps.get(0);
			// A detection script gets only the first map plus detectParams, while a complex script
			// gets every map; both receive motvInstrRetVal as the last argument.
			if (detection == true)
				script = ((ScriptTransformer) getJavaScriptTransformer()).transformDetectionScript(script, dsMap,
						detectParams, contexts, "motvInstrRetVal");
			else
				script = ((ScriptTransformer) getJavaScriptTransformer()).transformComplexScript(script, dsMaps,
						contexts, "motvInstrRetVal");
			// Escaping applies only to transformed scripts; untransformed text is returned as
			// passed.
			script = ScriptUtil.escapeScript(script);
			if (log_.isDebugEnabled())
				log_.debug("transformed script=" + script);
		}
		return script;
	}

	/**
	 * @see motive.utilities.NotificationObserver#notificationReceived(motive.utilities.Notification)
	 */
	public void notificationReceived(Notification notification) {
		// regenerate the shared JavaScript
		createGlobalJavaScriptScope();

	}
}
