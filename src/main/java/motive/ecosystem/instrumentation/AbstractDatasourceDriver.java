package motive.ecosystem.instrumentation;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import motive.ecosystem.EcoServiceFacade;
import motive.instrumentation.DSACountersManager;
import motive.instrumentation.ScriptContext;
import motive.instrumentation.StatusHandler;

/**
 * Base for data source drivers: status updates for the running script and call counters keyed by
 * the data source adapter name resolved from the driver class.
 */
public abstract class AbstractDatasourceDriver implements DatasourceDriver {

    /**
     * Driver class name to adapter name, shared by every driver instance. Only found names are
     * stored, so an unknown driver is looked up again on every call.
     */
    static Map<String, String> dsaNames = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * Attempts to locate a status handler if one is associated with the
     * current script. If one is found, it is returned. If one cannot
     * be found, return null
     *
     * @return reference to the status handler if one exists in the script
     *         context associated with this object
     */
    public StatusHandler getStatusHandler() {
        // The context is bound to the current thread, so this is null when called from a thread
        // that is not running a script.
        ScriptContext scriptContext = ScriptContext.getFromThread();
        if (scriptContext == null) {
            return null;
        }

        return scriptContext.getEcosystemDiscoverable().getModel().getStatusHandler();
    }

    /**
     * Called to send a status update to the model (if one is associated
     * with the underlying running script)
     *
     * @param message string message describing the status of the operation
     */
    public void sendStatus(String message) {
        // The handler is looked up afresh for the send; both lookups read the same thread's
        // context.
        if (getStatusHandler() != null) {
            getStatusHandler().sendStatus(message);
        }
    }

    /**
     * Instruments a particular datasource method type in order to
     * monitor high level counters such as execution time and number
     * of particular methods called. The call is expected to have been
     * successful (no exceptions thrown).
     *
     * @param driverClassName             used to determine what adapter is being used
     * @param method                      name of the method being executed when the data was collected
     * @param timeToExecuteInMilliseconds number used to derive statistics
     * @param isCallAnExecution           when true, causes the execution count (or call count) to be incremented
     */
    public void trackMethodCall(String driverClassName, String method, long timeToExecuteInMilliseconds, boolean isCallAnExecution) {

        // try to identify the data source adapter name
        String dsaName = getDSAName(driverClassName);

        // Calls from drivers with no known adapter name are not counted.
        if (dsaName != null) {
            DSACountersManager.getInstance().trackMethodCall(dsaName, method, timeToExecuteInMilliseconds);
        }
    }

    /**
     * Instruments a particular datasource method type in order to
     * monitor high level counters such as execution time and number
     * of particular methods called. The call is expected to have been
     * unsuccessful (exceptions thrown).
     *
     * @param driverClassName             used to determine what adapter is being used
     * @param method                      name of the method that was being executed when the data was collected
     * @param timeToExecuteInMilliseconds number used to derive statistics (in milliseconds)
     * @param isCallAnExecution           when true, causes the execution count (or call count) to be incremented
     */
    public void trackMethodFailure(String driverClassName, String method, long timeToExecuteInMilliseconds, boolean isCallAnExecution) {

        // try to identify the data source adapter name
        String dsaName = getDSAName(driverClassName);

        if (dsaName != null) {
            DSACountersManager.getInstance().trackMethodFailure(dsaName, method, timeToExecuteInMilliseconds, isCallAnExecution);
        }
    }

    /**
     * Instruments a particular datasource method type in order to
     * monitor high level counters such as execution time and number
     * of particular methods called by time out.
     *
     * @param driverClassName             used to determine what adapter is being used
     * @param method                      name of the method that was being executed when the data was collected
     * @param timeToExecuteInMilliseconds number used to derive statistics (in milliseconds)
     * @param isCallAnExecution           when true, causes the execution count (or call count) to be incremented
     */
    public void trackMethodCallTimeout(String driverClassName, String method, long timeToExecuteInMilliseconds, boolean isCallAnExecution) {

        // try to identify the data source adapter name
         String dsaName = getDSAName(driverClassName);
        
        if (dsaName != null) {
            DSACountersManager.getInstance().trackMethodTimeout(dsaName, method, timeToExecuteInMilliseconds, isCallAnExecution);
        }
    }

    /**
     * Checks the shared cache first and falls back to the facade. A null result is not cached, so
     * an adapter registered later can still be found.
     */
    public String getDSAName(String driverClassName) {
        String dsaName = dsaNames.get(driverClassName);

        if (dsaName == null) {
            dsaName = EcoServiceFacade.getInstance().findDataSourceNameByDriverName(driverClassName);
            if (dsaName != null) {
                dsaNames.put(driverClassName, dsaName);
            }
        }
        return dsaName;
    }
}
