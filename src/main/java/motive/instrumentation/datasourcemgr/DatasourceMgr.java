/*
 * Dispatches a datasource method call to a driver written either in Java or in JavaScript run
 * through Rhino, and keeps one cached driver per full datasource name. execute() may return a
 * recorded result in playback mode, then runs the throttling check and switches the thread's
 * context class loader to the datasource's loader. It audits the call when the thread's script
 * context carries an auditor, decrypts masked connection parameters and invokes the driver, and in
 * record mode stores the result. Drivers are loaded lazily under a lock on the shared driver table
 * and are released together by destroyDatasources. The script-execution methods delegate to the
 * JavaScript engine created in the static initializer.
 */
package motive.instrumentation.datasourcemgr;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import motive.ecosystem.DataSource;
import motive.ecosystem.executionAuditing.IExecutionAuditor;
import motive.ecosystem.instrumentation.DatasourceDriver;
import motive.ecosystem.instrumentation.exception.DatasourceConnectorException;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.servicemgmt.util.DatasourcePasswordEncrypter;
import motive.ecosystem.services.IDataSourceService;
import motive.instrumentation.Config;
import motive.instrumentation.DatasourceSimulationPersister;
import motive.instrumentation.EcosystemDiscoverable;
import motive.instrumentation.ScriptContext;
import motive.instrumentation.cache.PropertyCache;
import motive.instrumentation.datasource.config.DataSourceConfigInfo;
import motive.instrumentation.datasource.config.DataSourceListConfig;
import motive.instrumentation.datasource.throttling.IThrottlingIntercepter;
import motive.logging.Log;
import motive.utilities.javascript.IJavaScript;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.NativeJavaArray;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class DatasourceMgr {

	private static final Log log_ = Log.getLog(DatasourceMgr.class);

	/**
	 * Read once at class load, so a later change of log level does not switch this class's debug
	 * output on or off.
	 */
	private static boolean debugging = log_.isDebugEnabled();

	/**
	 * Loaded in the static initializer; if loading throws, the error is only logged and the field
	 * stays null.
	 */
	protected static DataSourceListConfig dsList_;
	public static final String DEFAULT_DATASOURCE = "http://www.motive.com/contexts/Default/Ecosystem";

	/**
	 * Maps a full datasource name to either a JavaScript Scriptable driver or a Java
	 * DatasourceDriver; both loaders read and fill it while holding its monitor.
	 */
	protected static Hashtable dsDrivers_ = new Hashtable();

	/**
	 * Method names excluded from execution auditing; only the whole property is trimmed, so "a, b"
	 * splits into "a" and " b", and the second never matches a method name.
	 */
	static protected String[] methodList;
	static protected String methodListStr;
	/**
	 * Per datasource name, the list of connection parameter names flagged as masked; an empty list
	 * means there is nothing to decrypt.
	 */
	static protected HashMap maskedParameters = new HashMap();

	static {
		try {
			dsList_ = DataSourceListConfig.getInstance(false);
		} catch (Exception e) {
			log_.error(e);
		}

		// The property must be set, because trim() is called on the result directly.
		methodListStr = Config.getInstance().getProperty(
				"motive.ecosystem.executionAuditing.MethodsNotToBeLogged");
		methodListStr = methodListStr.trim();

		// parse methods out
		methodList = methodListStr.split(",");

		 // The field declared below has no initializer, so this value survives the later static
		 // field initializers; giving it "= null" there would overwrite the engine.
		 javaScriptEngine = new DatasourceJavaScriptImpl();
	}

	/**
	 * Read once at class load; only "playback" and "record" change the behaviour of execute().
	 */
	protected static String dsSimulatorMode = System
			.getProperty("dsSimulatorMode");
	private static IThrottlingIntercepter throttlingIntercepter = null;
	
	private static IJavaScript javaScriptEngine;

	/**
	 * Runs the named method on a datasource's driver and returns the driver's result; both the
	 * success and the failure path restore the class loader and leave the Rhino context.
	 */
	public static Object execute(String dsName, Map connectionMap,
			String methodName, Map parameters) throws Throwable {

		// playback Output from DatasourceSimulator
		if (dsSimulatorMode != null && dsSimulatorMode.equals("playback")
				&& !dsName.equals(DEFAULT_DATASOURCE)) {
			// The default datasource is never simulated; a null simulated result falls through to
			// a real driver call.
			Object simulatedResult = DatasourceSimulationPersister.getObject(
					dsName, methodName, connectionMap, parameters);

			// if simulation playback fails, then create context
			if (simulatedResult != null) {
				if (log_.isWarnEnabled())
					log_
							.warn("DatasourceMgr:execute() DatasourceSimulator is in playback model --> simulated results returned for method "
									+ methodName);
				return simulatedResult;
			}
		}

		// Runs before any thread state is changed, so an exception from the intercepter leaves
		// nothing to restore.
		if(throttlingIntercepter != null){
			throttlingIntercepter.checkDatasourceCall(dsName, connectionMap, methodName, parameters);
		}
		// Saved so that it can be put back at the end of both the normal path and the exception
		// path.
		ClassLoader baseLoader = Thread.currentThread()
		.getContextClassLoader();

		Object retVal = null;
		Context ctx = null;

		String handle = null;
		IExecutionAuditor auditor = null;
		EcosystemDiscoverable ed = null;
		long startT = 0;
		boolean completed = false;
		String simpleName = dsName;
		try {
			try {
				ClassLoader loader = ClassLoaderManager
						.getClassLoader(dsName);
				// Driver classes and scripts then resolve their classes through the datasource's
				// own loader.
				Thread.currentThread().setContextClassLoader(loader);
				if (dsName == null) {
					throw new NullPointerException("dsName is null");
				}
				if (connectionMap == null) {
					throw new NullPointerException("connectionMap is null");
				}
				if (methodName == null) {
					throw new NullPointerException("methodName is null");
				}

				// Its implementation language decides below whether the Java or the JavaScript
				// driver path is taken.
				DataSourceConfigInfo dsInfo = dsList_.getDriverConfig(dsName);

				// Get execution auditor, if exists. If exists audit
				// datasource call
				// for tracking performance.
				if (methodShouldBeLogged(methodName)) {

					// An auditor is found only when the thread has a script context with a
					// discoverable that has a property cache, so ed is non-null whenever auditor
					// is set.
					PropertyCache pc = null;
					ScriptContext sc = ScriptContext.getFromThread();
					if (sc != null) {
						ed = sc.getEcosystemDiscoverable();
						if (ed != null)
							pc = ed.getPropertyCache();
					}
					if (pc != null) {
						auditor = (IExecutionAuditor) pc
								.getMiscItem("executionAuditor");
						if (auditor != null) {
							int ind = dsName.lastIndexOf("/");
							if (ind > -1) {
								simpleName = dsName.substring(ind + 1);
							}
							// The same start time in milliseconds goes to both the start audit and
							// the end audit.
							startT = (new java.util.Date()).getTime();
							handle = auditor.auditDatasourceCallStart(startT,
									simpleName, methodName, connectionMap,
									parameters, ed.getName());
						}
					}

				}
				// The driver gets the decrypted copy, while the audit calls keep the caller's
				// original map.
				Map decryptedConnectionMap = getDecryptedConnectionParms(dsName,
						connectionMap);
				// Only the exact value "java" selects a Java driver; a null or any other value
				// uses the JavaScript path.
				if (dsInfo.getDriverImplementationLanguage() != null
						&& dsInfo.getDriverImplementationLanguage().equals(
								"java")) {
					DatasourceDriver driver = loadJavaDatasourceDriver(dsName,
							loader);
					retVal = driver.execute(decryptedConnectionMap, methodName,
							parameters);
				} else {

					// Binds a Rhino context to this thread; a non-null ctx is what makes both exit
					// paths call Context.exit().
					ctx = ContextFactory.getGlobal().enterContext();
					// A new scope is built on every call, while the cached driver object is reused
					// across these scopes.
					Scriptable scope = getJavaScriptEngine()
							.createJavascriptScope(ctx);
					Scriptable driver = loadJSDatasourceDriver(dsName, ctx,
							scope);

					Object[] fargs = { decryptedConnectionMap, methodName,
							parameters };
					retVal = getJavaScriptEngine().callFunction(scope,
							driver, // this
							"execute", // function to call
							fargs); // arguments
				}
			} catch (JavaScriptException ex) {
				if (debugging)
					log_.debug("execute(): Got exception: " + ex, ex);
				// A Java object thrown from script arrives wrapped; converting it lets a wrapped
				// Throwable be rethrown with its own type.
				Object value = ex.getValue();
				if (value instanceof NativeJavaObject) {
					value = convertJavascriptObject(value);
				}
				// Tested on the raw thrown value, so any thrown value whose string form contains
				// "SERVER_PROMPT" becomes a RuntimeException carrying only that text.
				if (ex.getValue().toString().indexOf("SERVER_PROMPT") > -1)
					throw new RuntimeException("SERVER_PROMPT");
				if (value instanceof Throwable) {
					Throwable thr = (Throwable) value;
					if (debugging)
						log_.debug("execute(): Got throwable: " + thr, thr);
					throw thr;
				} else
					throw ex;
			}
		} catch (Throwable e) {
			// On failure, completed is still false, so the auditor records the call as not
			// completed before the exception is rethrown.
			if (methodShouldBeLogged(methodName) && auditor != null) {
				long endT = (new java.util.Date()).getTime();
				auditor.auditDatasourceCallEnd(startT, endT, simpleName,
						methodName, connectionMap, parameters, ed.getName(),
						handle, completed);
			}
			if (ctx != null) {
				Context.exit();
			}
			Thread.currentThread().setContextClassLoader(baseLoader);

			throw e;
		}

		// Set only after the driver returned, which separates successful calls from failed ones in
		// the end audit.
		completed = true;
		if (methodShouldBeLogged(methodName) && auditor != null) {
			long endT = (new java.util.Date()).getTime();
			auditor.auditDatasourceCallEnd(startT, endT, simpleName,
					methodName, connectionMap, parameters, ed.getName(),
					handle, completed);
		}
		if (ctx != null) {
			Context.exit();
		}
		Thread.currentThread().setContextClassLoader(baseLoader);

		// let's record it just in case
		if (dsSimulatorMode != null && dsSimulatorMode.equals("record")
				&& !dsName.equals(DEFAULT_DATASOURCE)) {
			// Stored after the class loader is restored, and only for calls that succeeded.
			DatasourceSimulationPersister.storeObject(dsName, methodName,
					connectionMap, parameters, retVal);

		}
		
		return retVal;
	}

	/**
	 * Returns the cached JavaScript driver or builds it by evaluating the configured driver
	 * script; the lock keeps two threads from building the same driver at once.
	 */
	protected static Scriptable loadJSDatasourceDriver(String name,
			Context ctx, Scriptable scope) throws Throwable {
		if (debugging)
			log_.debug("DatasourceMgr.getDatasourceDriver - " + name);
		Scriptable driver = null;
		synchronized (dsDrivers_) {
		driver = (Scriptable) dsDrivers_.get(name);
		if (driver == null) {

			String driverClass = null;

			DataSourceConfigInfo dsInfo = dsList_.getDriverConfig(name);
			driverClass = dsList_.getDriverClassName(name);

			String datasourceJavaScript = buildDatasourceDriverScript(name);
			if (debugging) {
				log_.debug("evaluating driver for datasource " + name);
				log_.debug("Script: \n" + datasourceJavaScript);
			}

			Object driverObject = getJavaScriptEngine().executeString(scope,
					buildDatasourceDriverScriptPrefix(name)
							+ datasourceJavaScript, null);
			// The wrapped form is what gets cached, while init is called on the object the script
			// returned.
			driver = (Scriptable) Context.javaToJS(driverObject,scope);
						
			if (debugging)
				log_.debug("Driver Class - " + driverClass);

			Object[] fargs = { dsInfo };
			// init runs once per datasource before caching; if it throws, nothing is cached and
			// the next call tries again.
			getJavaScriptEngine().callFunction(scope, driverObject, "init", fargs);

			// cache driver
			dsDrivers_.put(name, driver);

		} else {
			if (debugging)
				log_.debug("Returning cached driver of " + name);
		}
		}
		return driver;
	}

	/**
	 * Loads, instantiates and initializes the configured Java driver class through the
	 * datasource's loader, caching it under the same lock as JavaScript drivers.
	 */
	protected static DatasourceDriver loadJavaDatasourceDriver(String name,
			ClassLoader classLoader) throws Throwable {
		if (debugging)
			log_.debug("DatasourceMgr.getDatasourceDriver - " + name);
		// don't let it run into issue with multi-threaded access
		DatasourceDriver driver = null;
		synchronized (dsDrivers_) {
			driver = (DatasourceDriver) dsDrivers_.get(name);
			if (driver == null) {

				String driverClass = null;
				DataSourceConfigInfo dsInfo = dsList_.getDriverConfig(name);
				driverClass = dsList_.getDriverClassName(name);
				Class driverClazz = Class.forName(driverClass, true,
						classLoader);
				if (driverClazz == null)
					throw new DatasourceConnectorException(
							"Cound not create java driver class " + driverClass
									+ " for datasource " + name);
				// newInstance needs an accessible no-argument constructor on the driver class.
				driver = (DatasourceDriver) driverClazz.newInstance();
				if (debugging)
					log_.debug("Java Driver Class instantiated- "
							+ driver.getClass());
				// As with script drivers, a failing init leaves the table without this driver, so
				// a later call retries loading.
				driver.init(dsInfo);
				dsDrivers_.put(name, driver);
			} else {
				if (debugging)
					log_.debug("Returning cached Java driver of " + name);
			}
		}
		return driver;
	}

	/**
	 * Wraps one datasource into the list form, a map with keys "Name" and "Connection Parameters";
	 * a null dsName passes a null list.
	 */
	public static Object executeScript(String script, String dsName,
			HashMap conns, List contexts, String cacheId) throws Throwable {
		List dsMaps = null;
		if (dsName != null) {
			dsMaps = new ArrayList();
			Map dsMap = new HashMap();
			dsMap.put("Name", dsName);
			dsMap.put("Connection Parameters", conns);
			dsMaps.add(dsMap);
		}
		return executeScript(script, dsMaps, contexts, cacheId);
	}

	public static Object executeScript(String script, List dsMaps, List contexts)
			throws Throwable {
		return executeScript(script, dsMaps, contexts, null);
	}
	public static Object executeScript(String script, List dsMaps, List contexts, String cacheId)
			throws Throwable {
		// Plain script runs use transform true, detection false and no detection parameters.
		return executeScript(script, dsMaps, null, true, false, contexts, cacheId);
	}

	/**
	 * Detection runs give the single datasource an empty connection parameter map and pass the
	 * detection parameters separately.
	 */
	public static Object executeDetectionScript(String script, String dsName,
			HashMap detectParams,  List contexts, String cacheId)
			throws Throwable {
		List dsMaps = null;
		if (dsName != null) {
			dsMaps = new ArrayList();
			Map dsMap = new HashMap();
			dsMap.put("Name", dsName);
			dsMap.put("Connection Parameters", new HashMap());
			dsMaps.add(dsMap);
		}
		return executeDetectionScript(script, dsMaps, detectParams, contexts, cacheId);
	}

	public static Object executeDetectionScript(String script, List dsMaps,
			HashMap detectParams, List contexts, String cacheId) throws Throwable {
		return executeScript(script, dsMaps, detectParams, true, true, contexts, cacheId);
	}

	protected static Object executeScript(String script, List dsMaps,
			HashMap detectParams, boolean transform, boolean detection,
			List contexts) throws Throwable {
		return executeScript(script, dsMaps, detectParams, transform, detection,
				contexts, null);
	}

	protected static Object executeScript(String script, List dsMaps,
			HashMap detectParams, boolean transform, boolean detection,
			List contexts, String cacheId) throws Throwable {
		// The cast relies on the engine being the DatasourceJavaScriptImpl created in the static
		// initializer.
		return ((DatasourceJavaScriptImpl)getJavaScriptEngine()).executeScript(script, dsMaps, detectParams,
				transform, detection, contexts, cacheId);
	}

	/**
	 * Converts a Rhino value to plain Java: a JavaScript Date becomes a java.util.Date, wrapped
	 * Java objects and arrays are unwrapped, and any other value is returned unchanged.
	 */
	private static Object convertJavascriptObject(Object jsObject) {
		Object result = jsObject;

		if (jsObject instanceof Scriptable) {
			String jsClassName = ((Scriptable) jsObject).getClassName();
			if (debugging)
				log_.debug("JavaScript Native Class is " + jsClassName);
			if (jsClassName.equals("Date")) {
				// getTime yields a Double of milliseconds, for example 1.5E12, which becomes new
				// Date(1500000000000L).
				Double ms = (Double) ScriptableObject.callMethod(
						(Scriptable) jsObject,
						"getTime",
						null);
				result = new java.util.Date(ms.longValue());
			} else if (jsClassName.equals("JavaObject")) {
				result = ((NativeJavaObject) jsObject).unwrap();
			} else if (jsClassName.equals("JavaArray")) {
				result = ((NativeJavaArray) jsObject).unwrap();
			}
		}
		return result;
	}

	/**
	 * Call destroy on all stored datasource drivers.
	 *  
	 */
	public static void destroyDatasources() {
		if (debugging)
			log_.debug("Destroying datasources");
		Context ctx = null;
		try {
			// A context and scope are needed to call the destroy function of script drivers.
			ctx = ContextFactory.getGlobal().enterContext();
			Scriptable scope = null;
			try {
				scope = getJavaScriptEngine().createJavascriptScope(ctx);
			} catch (Exception e) {
				log_.error(e);
				return;
			}
			Enumeration drivers = dsDrivers_.elements();
			while (drivers.hasMoreElements()) {
				Object objDriver = drivers.nextElement();
				if(objDriver instanceof Scriptable) {
					Scriptable driver = (Scriptable) objDriver;
					// Each failure is caught and logged on its own, so one failing driver does not
					// stop the others from being destroyed.
					try {
						Function fn = (Function) ScriptableObject
								.getProperty(
										driver,
										"destroy");
						Object[] fargs = new Object[0];
						fn.call(ctx, scope, driver, fargs);					
					} catch (Throwable t) {
						log_.error("Error destroying datasource "
								+ driver.getClassName(), t);
					}
				}else if( objDriver instanceof DatasourceDriver) {
					try {
						((DatasourceDriver) objDriver).destroy();
					} catch (Throwable t) {
						log_.error("Error destroying datasource "
								+ objDriver.getClass().getName(), t);
					}
				}
			}

		} finally {
			if (ctx != null)
				Context.exit();
			// Runs even on the early return after a failed scope creation, but that return skips
			// ClassLoaderManager.destroy() below.
			dsDrivers_.clear();

		}
		ClassLoaderManager.destroy();
	}

	/**
	 * Returns the configuration loaded at class load, which is null if that load failed.
	 */
	public static DataSourceListConfig getDataSourceListConfig() throws Exception {
		return dsList_;
	}
	
	public static IJavaScript getJavaScriptEngine() {
		return javaScriptEngine;
	}


	/**
	 * sets the Datasource Throttling Intercepter, responsible to throttle datasource calls
	 * @param throttlingIntercepter
	 */
	public static void setThrottlingIntercepter(IThrottlingIntercepter throttlingIntercepter) {
		DatasourceMgr.throttlingIntercepter = throttlingIntercepter;
	}
	
	/**
	 * Builds the script that creates the driver. For "…/SSH" with driver class "x.Y" the result is
	 * "var SSHloader = new Packages(…getClassLoader('…/SSH')); " then the driver script, then "
	 * driver = new SSHloader.x.Y()". Names containing "Ecosystem" construct the class without the
	 * loader prefix.
	 */
	private static String buildDatasourceDriverScript(String datasourceName)
			throws Throwable {

		String driverClass = null;
		String driverScript = dsList_.getDriverScript(datasourceName);
		driverClass = dsList_.getDriverClassName(datasourceName);

		String dsName = datasourceName.substring(datasourceName
				.lastIndexOf("/") + 1);
		String loaderName = dsName + "loader";
		String driverScriptPrefix = "var "
				+ loaderName
				+ " = new Packages(Packages.motive.instrumentation.datasourcemgr.ClassLoaderManager.getClassLoader('"
				+ datasourceName + "')); ";

		StringBuffer scriptBuffer = new StringBuffer();
		scriptBuffer.append(driverScriptPrefix);
		scriptBuffer.append("\n" + driverScript);
		scriptBuffer.append(" driver = new ");
		if (datasourceName.indexOf("Ecosystem") < 0) {
			scriptBuffer.append(loaderName);
			scriptBuffer.append(".");
		}
		scriptBuffer.append(driverClass);
		scriptBuffer.append("()");

		// Rewrites "loader.Packages.motive" to "loader.motive", so a driver class written as
		// Packages.motive… resolves inside the loader's package tree.
		String parsedJS = scriptBuffer.toString().replaceAll(
				"loader.Packages.motive", "loader.motive");
		return parsedJS;
	}

	private static String buildDatasourceDriverScriptPrefix(String datasourceName) {
		String dsName = datasourceName.substring(datasourceName
				.lastIndexOf("/") + 1);
		String driverScriptPrefix = "var "
				+ dsName
				+ "loader = new Packages(Packages.motive.instrumentation.datasourcemgr.ClassLoaderManager.getClassLoader('"
				+ datasourceName + "')); ";
		return driverScriptPrefix;

	}

	/**
	 * An exact, case-sensitive match against any listed name excludes the method from auditing.
	 */
	private static boolean methodShouldBeLogged(String methodName) {
		boolean result = true;

		// parse methods out
		for (int i = 0; i < methodList.length; i++) {
			if (methodList[i].equals(methodName)) {
				result = false;
			}
		}

		return result;

	}
	
    /**
     * On first use, fetches the names of the datasource's masked parameters and caches them. If
     * that fetch fails, nothing is cached and every value that looks encrypted is decrypted.
     * Non-string values are copied unchanged.
     */
    private static Map<String, Object> getDecryptedConnectionParms(String dsName, Map<String, Object> connectionMap) {
        boolean forceDecryption = false;
        // Get the list of masked connection parms from the datasource
        // the first time we use the datasource
        boolean cached;
        // The lock covers only map access, so two threads may both query the service; the later
        // put replaces the earlier one.
        synchronized (maskedParameters) {
            cached = maskedParameters.containsKey(dsName);
        }
        if (!cached) {
            ArrayList items = new ArrayList();
            IDataSourceService dataSourceService = null;
            dataSourceService = EcoServicesManager.getInstance().getDataSourceService("domain.ecosystem");
            DataSource ds;
            try {
                // A null result or a failing lookup ends in the catch block, which forces
                // decryption and leaves the cache without an entry, so the next call asks again.
                ds = dataSourceService.findDataSourceByKey(dsName);
                Vector connParameters = ds.getParameters();
                Iterator paramIter = connParameters.iterator();
                while (paramIter.hasNext())
                {
                    DataSource.Parameter parameter = (DataSource.Parameter) paramIter.next();
                    if (parameter.isMasked()){
                        items.add(parameter.getName());
                    }
                }
                synchronized (maskedParameters) {
                    maskedParameters.put(dsName, items);
                }
            }
            catch (Exception ex) {
                // if unable to get the masked data parms, just
                // set the flag to decrypt all encrypted parms.
                forceDecryption = true;
            }
        }
        ArrayList ds_maskedParms;
        synchronized (maskedParameters) {
            ds_maskedParms = (ArrayList)maskedParameters.get(dsName);
        }

        // When the datasource does NOT contain any masked/encrypted connection parms, return the
        // connectionMap without creating a password encrypter.
        if (ds_maskedParms != null && ds_maskedParms.size() == 0) {
            // Returns the caller's own map rather than a copy.
            return connectionMap;
        }

        if (ds_maskedParms == null) {
            forceDecryption = true;
        }

        DatasourcePasswordEncrypter dspe = new DatasourcePasswordEncrypter();
        Map decryptedConnectionMap = new HashMap();
        Iterator iter = connectionMap.entrySet().iterator();
        while (iter.hasNext()) {
        	Map.Entry entry = (Map.Entry)iter.next();
            String key = (String)entry.getKey();
        	Object value = entry.getValue();
            if (value instanceof String) {
                // decrypt parm value if it is masked and is what
                // we think is an encrypted password.
                if (dspe.isPasswordEncrypted((String)value)) {
                    // When forceDecryption is false the list is known to be non-null, so
                    // contains() is safe here.
                    if (forceDecryption || ds_maskedParms.contains(key)) {
                        value = dspe.decryptPassword((String)value);
                    }
                }
            }
            decryptedConnectionMap.put(key, value);
        }
        return decryptedConnectionMap;
    }

}
