/*
 * Runs one discovery pass over an EcoModel and packages the result into a SnapshotEnvelope. Every
 * generateSnapshotEnvelope overload passes through to the eight-argument one. That method creates
 * a fresh ErrorCache and PropertyCache, builds a ModelDiscoverable wired to the caller's handlers,
 * runs its discover, and then builds the snapshot from both caches. Failures during model
 * discovery are recorded in the ErrorCache instead of being thrown, and the envelope is still
 * built. The WorkManager and the server/client discovery type are static and shared by every
 * instance; the work manager is fetched lazily from the Spring bean factory and handed on to
 * ModelDiscoverable.
 */
package motive.instrumentation;

import commonj.work.WorkManager;

import java.util.Locale;

import motive.ecosystem.EcoModel;
import motive.ecosystem.UID;
import motive.ecosystem.discovery.DirectiveSet;
import motive.ecosystem.executionAuditing.IExecutionAuditor;
import motive.instrumentation.cache.PropertyCache;
import motive.instrumentation.exceptions.ErrorCache;
import motive.instrumentation.exceptions.ModelException;
import motive.instrumentation.exceptions.SnapshotException;
import motive.java.util.Locales;
import motive.logging.Log;
import motive.springframework.MotiveSpringBeanFactory;
import motive.utilities.Discoverable;
import motive.utilities.ExecutionSupervisor;
import motive.utilities.process.IPrintStreamLineHandler;

/**
 * This is the main class which lets a client perform discovery.
 * Client will instantiate a class of this type and will call 
 * generateSnapshotEnvelope() method to generate a SnapshotEnvelope.
 *
 */
public class InstrumentationExecutive {

	/**
	 * Static, so when initialize replaces it with EXECUTIVE_NAME from the resource bundle, every
	 * envelope created afterwards in the same JVM uses that name.
	 */
	protected static String executiveName_ = "DefaultInstrumentation";

	private static Log log = Log.getLog(InstrumentationExecutive.class);
	/**
	 * Read once at class load; changing the log level later does not affect these debug checks.
	 */
	private static boolean debugging = log.isDebugEnabled();

	/**
	 * Set by initialize and released in the finally block of each run.
	 */
	private ResourceMgr resourceMgr=null;
	private static WorkManager workManager=null;
	/**
	 * Either "server" or "client", set through the static setters and shared by all instances.
	 */
	private static String discoverytype="server";

	// used to cancel the running discovery
	private Discoverable topDiscoverable=null;

        static {
            // A missing property (trim on null) or a non-numeric value is caught and logged as a
            // warning, and this block then sets no wait interval.
            try{
                String discoverableWaitIntervalString=Config.getInstance().getProperty("motive.instrumentation.waitInterval");
                discoverableWaitIntervalString=discoverableWaitIntervalString.trim();
                Discoverable.setWaitInterval(new Integer(discoverableWaitIntervalString));
            } catch(Throwable t){
                log.warn((Throwable) t);
            }
        }
        
	/**
	 * Generates a SnapshotEnvelope using the given EcoModel based on directives in the DirectiveSet.
	 */
	public SnapshotEnvelope generateSnapshotEnvelope(EcoModel ecoModel,
			DirectiveSet directiveSet, Locale locale, IPrintStreamLineHandler printHandler,
			StatusHandler statusHandler)
	{
		// Convenience form with no snapshot name, execution supervisor or auditor.
		return generateSnapshotEnvelope(ecoModel, directiveSet, null, locale, printHandler, statusHandler, null, null);
	}

	public SnapshotEnvelope generateSnapshotEnvelope(EcoModel ecoModel,
			DirectiveSet directiveSet, String snapshotName, Locale locale, IPrintStreamLineHandler printHandler,
			StatusHandler statusHandler, ExecutionSupervisor executionSupervisor,
			IExecutionAuditor auditor)
	{
		// The first run fetches the work manager from the bean factory, which also passes it to
		// ModelDiscoverable.
		if (workManager==null){
			initWorkManager();
		}

		SnapshotEnvelope snapshotEnvelope=new SnapshotEnvelope(executiveName_);
		// Model and session ids are set before discovery, so they are on the snapshot even when
		// discovery fails.
		snapshotEnvelope.getSnapshot().setModelId(directiveSet.getModelId());
		snapshotEnvelope.getSnapshot().setSessionId(directiveSet.getSessionId());

		ErrorCache errorCache = new ErrorCache();
		PropertyCache propertyCache = new PropertyCache(ecoModel);
		// The auditor is stored in the property cache under the key "executionAuditor".
		if (propertyCache != null && auditor != null)
			propertyCache.putMiscItem("executionAuditor", auditor);
		ModelDiscoverable model = null;

		try {
			// A null locale falls back to the requester's locale.
			if (locale == null)
				locale = Locales.getRequesterLocale();
			initialize(locale);

			// create the model discoverable
			model = new ModelDiscoverable(ecoModel, directiveSet, locale);
			model.setExecutionSupervisor(executionSupervisor);
			model.setOutStream(printHandler);
			model.setErrorStream(printHandler);
			model.setErrorCache(errorCache);
			model.setPropertyCache(propertyCache);
			model.setStatusHandler(statusHandler);

			// Set before discover runs, so a cancel issued during discovery reaches this model.
			setTopDiscoverable(model);
			model.discover();

			model = null;
		}catch (SnapshotException se){
			// handle the model level snapshotException
			errorCache.put(se);
		}catch(Throwable ex){
			// handle any other failure at the model level
			ModelException modelEx=new ModelException(directiveSet.getModelId(), "MODEL_FAILURE_GENERIC" ,ex);
			// A generic model failure keeps both the root cause and the throwing message of the
			// original error.
			modelEx.addRootCauseMessage(ex);
			modelEx.addThrowingMessage(ex);
			errorCache.put(modelEx);
		}finally {
			// Runs on success and on failure, releasing any resources obtained during initialize.
			if (resourceMgr != null)
				resourceMgr.release();
		}

		// Built from whatever both caches hold, so a failed run yields partial values together
		// with its errors.
		snapshotEnvelope.buildSnapshot(propertyCache, errorCache);
		if (snapshotName != null)
			snapshotEnvelope.getSnapshot().setName(snapshotName);

		return snapshotEnvelope;
	}

	public SnapshotEnvelope generateSnapshotEnvelope(EcoModel ecoModel,
			DirectiveSet directiveSet, String snapshotName, Locale locale, StatusHandler statusHandler)
	{
		return generateSnapshotEnvelope(ecoModel, directiveSet, snapshotName, locale, null, statusHandler, null, null);
	}


	public SnapshotEnvelope generateSnapshotEnvelope(EcoModel ecoModel,
			DirectiveSet directiveSet, String snapshotName, Locale locale, StatusHandler statusHandler,
			ExecutionSupervisor executionSupervisor, IExecutionAuditor auditor)
	{
		SnapshotEnvelope envelope = generateSnapshotEnvelope(ecoModel, directiveSet, snapshotName, locale, null, statusHandler,
				executionSupervisor, auditor);
		return envelope;
	}

	/**
	 * Does nothing before the first run; topDiscoverable is never cleared, so after a run this
	 * reaches the last model.
	 */
	public void cancel() {
		Discoverable top=getTopDiscoverable();
		if (top != null)
			top.cancel();
	}

	public static WorkManager getWorkManager(){
		if (workManager==null){
			initWorkManager();
		}
		return workManager;
	}

	/**
	 * Also pushes the manager to ModelDiscoverable so both classes use the same one.
	 */
	public static void setWorkManager(WorkManager workManager){
		InstrumentationExecutive.workManager = workManager;
		ModelDiscoverable.setWorkManager(workManager);
	}

	public static boolean isServerDiscovery(){
    	return discoverytype.equals("server");
    }

	public static void setClientDiscovery(){
    	setDiscoveryType("client");
    }

    public static void setServerDiscovery(){
    	setDiscoveryType("server");
    }

	private static void setDiscoveryType(String type){
    	discoverytype=type;
    }

	/**
	 * Loads the resource manager for the locale; any failure is logged and rethrown as a
	 * ModelException with a fresh UID, since no model id is available here.
	 */
	private void initialize(Locale locale) throws ModelException {
        if (debugging)
            log.debug("InstrumentationExecutive.initialize()");
        try {
            resourceMgr = ResourceMgr.getInstance(locale);

            String executiveName = resourceMgr.getResourceString("EXECUTIVE_NAME");
            if (debugging && executiveName == null)
                log.debug("EXECUTIVE_NAME not in the resource bundle. Using - " + executiveName_);

            if (executiveName != null)
            	executiveName_ = executiveName;

        }catch (Throwable ex){
           ModelException me = new ModelException(UID.newID(), "MODEL_FAILURE_GENERIC", ex);
           log.error(ex.getMessage());
           me.addRootCauseMessage(ex);
           me.addThrowingMessage(ex);
           throw me;
        }
    }
	
	private Discoverable getTopDiscoverable(){
		return topDiscoverable;
	}

	private void setTopDiscoverable(Discoverable topDiscoverable){
		this.topDiscoverable=topDiscoverable;
	}

    private int getTimeout(DirectiveSet directiveSet){
        // Reads a system property that defaults to "0"; "30" gives 30, and a non-numeric value
        // logs a warning and returns 0.
        String timeout = System.getProperty("motive.instrumentation.timeout", "0");
        int timeoutInt=0;
        try{
            timeoutInt=new Integer(timeout).intValue();
        }catch (Throwable t){
            log.warn((Throwable) t);
        }

        return timeoutInt;
    }
    
	/**
	 * Synchronized on the class; looks up the "discoveryWorkManager" bean and hands it to
	 * ModelDiscoverable as well.
	 */
	private synchronized static void initWorkManager(){
		workManager=(WorkManager)MotiveSpringBeanFactory.getBeanFactory().getBean("discoveryWorkManager",WorkManager.class);
		log.info("setting WorManager to: " + workManager) ;
		ModelDiscoverable.setWorkManager(workManager);
	}
}
