package motive.ecosystem.instrumentation;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import motive.ecosystem.instrumentation.exception.DatasourceConnectorException;
import motive.instrumentation.datasource.config.DataSourceConfigInfo;
import motive.logging.Log;

/**
 * The generic local method driver allows users to implement their own local method
 * code for any of the stored procedures they might need. The driver maintains a
 * cache of connections keyed by the connection parameters and handles
 * creating and disconnecting those connections.
 */
public abstract class GenericLocalMethodDriver implements InstrumentationDriver, DatasourceDriver {

    private static final Log logger = Log.getLog(GenericLocalMethodDriver.class);

    /**
     * Connections keyed by the concatenated values of the cache keys. They live as long as this
     * driver and are handed to cleanUpConnection in destroy().
     */
    private Map connectionCache = new HashMap();
    
    public void init(DataSourceConfigInfo datasource) throws DatasourceConnectorException {
        // nothing to do here
    }

    public void destroy() {
    	Iterator conns = connectionCache.values().iterator();
    	while (conns.hasNext()) {
			Object element = conns.next();
			cleanUpConnection(element);
		}
    }
    
    public Object execute(Map dataSourceConnectionParameters, String method, Map methodParameters) throws DatasourceConnectorException {

        Object retValue = "";

        if (logger.isDebugEnabled()) {
        }
        logger.debug("Executing instrumentation method: " + method + " with parameter map: " + methodParameters);
        
        // With no connection parameters, the method parameters form the cache key, so each
        // distinct parameter set gets its own connection.
        if (dataSourceConnectionParameters.isEmpty()) {
        	dataSourceConnectionParameters = methodParameters;
        }

        Object connection = getConnectionFromCache(dataSourceConnectionParameters);
        retValue = callMethod(connection, method, methodParameters);

        return retValue;
    }

    protected abstract void cleanUpConnection(Object connection);

    /**
     * Implement get connection that returns an object based on the dataSource properties stored
     * in the map.
     */
    protected synchronized Object getConnectionFromCache(Map dataSourceConnectionMap) throws DatasourceConnectorException {

    	// these are the keys that are mapped to the hash
		String[] cacheKeys = getConnCacheKeys();
		
		// for default methods, use the entire map
		if (cacheKeys == null) {
			// With no declared keys, every key of the map is used, in the map's iteration order.
			Set mapKeys = dataSourceConnectionMap.keySet();
			cacheKeys = (String[]) mapKeys.toArray(new String[mapKeys.size()]);
		}
    	
		// normalize the connection map
		StringBuffer cacheKeySB = new StringBuffer();
		// Every key used here must map to a non-null value, because toString() is called on each
		// value.
		for (int i = 0; i < cacheKeys.length; i++) {
			String cacheValue = dataSourceConnectionMap.get(cacheKeys[i]).toString();
			cacheKeySB.append(cacheValue.length()).append(':').append(cacheValue);
		}
		String cacheKeyString = cacheKeySB.toString();
		
		// now look in the cache for the object
		Object connection = connectionCache.get(cacheKeyString);
		
		// if we couldn't find it, create a new connection
		if (connection == null) {
			// Creation and storing happen under this method's lock, so concurrent callers with the
			// same key share one connection.
			connection = createNewConnection(dataSourceConnectionMap);
			connectionCache.put(cacheKeyString, connection);
		}
			
       return connection;
    }

    /**
	 * Return an array of Strings that are valid keys from the connection hash.
	 *
	 */
	protected abstract String[] getConnCacheKeys() throws DatasourceConnectorException;

	/**
	 * Create a new connection, throw an error of type DataSourceConnectionException if
	 * unable to create a new connection.
	 */
	protected abstract Object createNewConnection(Map dataSourceConnectionMap) throws DatasourceConnectorException;

	/**
     * Calls the actual method from within this object based on the name passed into
     * the execute method. An exception is thrown if the call to the requested method
     * fails in any way.
     */
    private Object callMethod(Object objConnection, String strMethodName, Map objMapMethodParams) throws DatasourceConnectorException {
        Object objReturnValue = null;

        try {

            String strMethodCall = strMethodName;
            // The target method must be declared on the concrete subclass itself, since
            // getDeclaredMethod skips inherited ones. It must be named as the requested method and
            // take (Object connection, Map params).
            Class[] objArrParamTypes = {Object.class, Map.class};
            Method objMethod = this.getClass().getDeclaredMethod(strMethodCall, objArrParamTypes);
            // Lets the call reach private and protected methods of the subclass.
            objMethod.setAccessible(true);

            Object[] objArrMethodArguments = {objConnection, objMapMethodParams};
            objReturnValue = objMethod.invoke(this, objArrMethodArguments);
        } catch (NoSuchMethodException nse) {
            // An unknown method name is reported as an invalid parameter. Any other failure,
            // including one thrown inside the target method, is wrapped as is.
            throw new DatasourceConnectorException("Invalid parameter specified ", nse);
        } catch (Exception ex) {
            throw new DatasourceConnectorException(ex);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("End of Method callMethod(). The Return Value is :" + objReturnValue);
        }
        
        return objReturnValue;
    }
}
