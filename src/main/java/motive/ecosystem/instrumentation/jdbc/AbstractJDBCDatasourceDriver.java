package motive.ecosystem.instrumentation.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NoInitialContextException;
import javax.sql.DataSource;

import motive.ecosystem.UID;
import motive.ecosystem.instrumentation.AbstractDatasourceDriver;
import motive.ecosystem.instrumentation.exception.DatasourceConnectorException;
import motive.ecosystem.instrumentation.portscan.PortScan;
import motive.instrumentation.InstrumentationExecutive;
import motive.instrumentation.datasource.config.DataSourceConfigInfo;
import motive.logging.Log;
import motive.utilities.ResourceBundleUtilities;

import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;

public abstract class AbstractJDBCDatasourceDriver extends AbstractDatasourceDriver {

    private boolean isContextAvailable = true;
    private boolean cacheInitialized = false;
    private int NO_CACHE_OVERRIDE_SPECIFIED = -20;
    public static final String TIMEOUT_EXCEPTION_SEARCH_STRING = "TIMEOUT_EXCEPTION_SEARCH_STRING";
    public static final String EXEC_SINGLE_ROW_QUERY = "executeSingleRowQuery";
    public static final String EXEC_MULTI_ROW_QUERY = "executeMultipleRowQuery";
    public static final String EXEC_STORED_PROCEDURE = "executeStoredProcedure";

    private Pattern timeoutExceptionPattern = null;

    protected abstract Log getLog();

    protected abstract String getEhCacheName();

    protected abstract Ehcache getCache();

    protected abstract void setCache(Ehcache cache);

    protected abstract String getHostName(Map aMethodParametersMap);

    protected abstract String getPort(Map aMethodParametersMap);

    protected abstract void setBlockTimeout(long timeout);

    protected abstract Connection getRawConnection(Map aConnectionParameters) throws DatasourceConnectorException;

    protected Ehcache getExceptionCache() {
        return null;
    }

    protected Ehcache getTransactionCache() {
        return null;
    }

    protected boolean supportsTransactions() {
        return (getTransactionCache() != null);
    }

    private Boolean isTransactionIdValid(Map aMethodParametersMap) {

        if (getTransactionCache() == null) {
            // Driver does not support transactions;
            return Boolean.FALSE;
        }

        String transactionId = (String) aMethodParametersMap.get("transactionId");

        // check transaction cache for transactionId
        if (getTransactionCache() == null) {
            // Driver does not support transactions;
            return Boolean.FALSE;
        } else {
            Element cacheElement = getTransactionCache().get(transactionId);

            //null means not found (or TTL exceeded, but that is not an issue with this call)
            if (cacheElement == null) {
                return Boolean.FALSE;
            } else {
                return Boolean.TRUE;
            }
        }
    }

    /**
     * this method can be used to clean up resources external to this class
     * that are allocated when the inherited class is instantiated.
     * this method will be called by the Datasource Manager when this
     * particular driver is unloaded.
     */
    public void destroy() {
        getCache().removeAll();
        if (getExceptionCache() != null) {
            getExceptionCache().removeAll();
        }
        connectionMap.clear();
        if (getLog().isDebugEnabled()) {
            getLog().debug("Destroy called by the datasource manager");
        }
    }

    /**
     * getQueryTimeoutInSeconds
     *
     * @param aMethodParametersMap HashMap
     */
    protected int getQueryTimeoutInSeconds(Map aMethodParametersMap) {
        int timeout = 0;
        // Look for a timeout value
        if (aMethodParametersMap.containsKey("timeout")) {
            Object objTimeout = aMethodParametersMap.get("timeout");
            if (objTimeout != null) {
                if (objTimeout instanceof java.lang.Integer) {
                    timeout = (Integer) objTimeout;
                } else if (objTimeout instanceof String) {
                    String strTimeout = (String) objTimeout;
                    if (strTimeout.length() > 0 && strTimeout.charAt(0) != 'u') { // Check for the starting character to be a valid digit
                        // In some cases the parameter might be undefined or null
                        timeout = Integer.parseInt((String) objTimeout);
                    }
                }
            }
        }

        if (getLog().isDebugEnabled()) {
            getLog().debug("Timeout limit in seconds is " + timeout);
        }
        return timeout;
    }

    /**
     * getCachedResultTimeoutInSeconds
     *
     * @param aMethodParametersMap HashMap
     */
    protected int getCachedResultTimeoutInSeconds(Map aMethodParametersMap) {
        // Look for a timeout value
        int cacheTimeout = NO_CACHE_OVERRIDE_SPECIFIED;
        if (aMethodParametersMap.containsKey("cacheTimeout")) {
            Object objTimeout = aMethodParametersMap.get("cacheTimeout");
            if (objTimeout != null) {
                if (objTimeout instanceof Integer) {
                    cacheTimeout = (Integer) objTimeout;
                } else if (objTimeout instanceof String) {
                    String strTimeout = (String) objTimeout;
                    if (strTimeout.length() > 0 && strTimeout.charAt(0) != 'u') { // Check for the starting character to be a valid digit
                        // In some cases the parameter might be undefined or null
                        cacheTimeout = Integer.parseInt((String) objTimeout);
                    }
                }
            }
        }

        if (getLog().isDebugEnabled()) {
            getLog().debug("Cached Result timeout in seconds is " + cacheTimeout);
        }
        return cacheTimeout;
    }

    public Object execute(Map aDataSourceConnectionMap, String aMethodName, Map aMethodParametersMap) throws DatasourceConnectorException {
        if (!cacheInitialized) {
            String errmsg = "Cache was not initialized properly.  Processing can not continue";
            getLog().fatal(errmsg);
            DatasourceConnectorException dce = new DatasourceConnectorException(errmsg);
            throw dce;
        }

        if (getLog().isDebugEnabled()) {
            getLog().debug("request to process method " + aMethodName + " received");
        }

        Object result = null;

        if (aMethodName.equals("isAvailable")) {
            if (InstrumentationExecutive.isServerDiscovery()) {
                return Boolean.TRUE;
            }
            PortScan ps = new PortScan(getHostName(aMethodParametersMap), getPort(aMethodParametersMap));
            return ("true".equals(ps.tcpScan()) ? Boolean.TRUE : Boolean.FALSE);
        }

        if (aMethodName.equals("isValidLogin")) {
            try {
                return (isValidLogin(aDataSourceConnectionMap) ? Boolean.TRUE : Boolean.FALSE);
            } catch (SQLException sqe) {
                throw new DatasourceConnectorException(sqe);
            }
        }

        if (aMethodName.equals("isTransactionIdValid")) {
            return isTransactionIdValid(aMethodParametersMap);
        }

        try {
            List inputList = null;
            if (aMethodParametersMap.containsKey("argList")) {
                Object argObject = aMethodParametersMap.get("argList");
                if (argObject instanceof List) {
                    inputList = (List) argObject;
                } else if (argObject instanceof String && !argObject.equals("undefined")) {// A null parameter is treated as undefined for now
                    String argString = (String) argObject;
                    if (argString.length() != 0) {
                    	// comma to be used in conjunction with prepared statements
                        if (argString.indexOf(",") > -1) { // Do we have multiple tokens
                            inputList = Arrays.asList(argString.split(","));
                        } else {
                            inputList = Collections.singletonList(argString);
                        }
                    }
                }
            }
            if (aMethodName.equals("beginTransaction")) {
                return beginTransaction(aDataSourceConnectionMap, aMethodParametersMap);
            } else if (aMethodName.equals("commitTransaction")) {
                return commitTransaction(aDataSourceConnectionMap, aMethodParametersMap);
            } else if (aMethodName.equals("rollbackTransaction")) {
                return rollbackTransaction(aDataSourceConnectionMap, aMethodParametersMap);
            } else if (aMethodName.equals("executeUpdate")) {
                return executeUpdate(aDataSourceConnectionMap, (String) aMethodParametersMap.get("sql"), inputList, getTransactionId(aMethodParametersMap));
            } else {
                boolean single = false;
                String sql = (String) aMethodParametersMap.get("sql");

                String lowerSql = sql.trim().toLowerCase();
                if (lowerSql.startsWith("update ") || lowerSql.startsWith("insert ") || lowerSql.startsWith("delete ")) {
                    throw new Exception("update,insert,delete operation not allowed");
                } else if (aMethodName.equals("executeSingleRowQuery")) {
                    single = true;
                }

                result = retrieveQueryResult(aDataSourceConnectionMap, (String) aMethodParametersMap.get("sql"), inputList, getQueryTimeoutInSeconds(aMethodParametersMap), getCachedResultTimeoutInSeconds(aMethodParametersMap), single, getTransactionId(aMethodParametersMap));

                if (single) { //Extract the data from the List
                    if ((result != null) && (!((List) result).isEmpty())) {
                        result = ((List) result).get(0);
                    } else {// no matching element
                        result = new HashMap();
                    }
                }
            }
        } catch (Exception e) {
            DatasourceConnectorException dce = new DatasourceConnectorException(e);
            throw dce;
        }
        return result;
    }

    private String getTransactionId(Map aMethodParametersMap) {
        // retrieve transactionId
        String possibleTransactionId = (String) aMethodParametersMap.get("transactionId");
        if (possibleTransactionId == null || possibleTransactionId.length() <= 0 || possibleTransactionId.equals("undefined")) {
            possibleTransactionId = null;
        }
        return possibleTransactionId;
    }

    /**
     * retrieveQueryResult looks for a query in the ehcache and if not found,
     * returns the results of the query
     *
     * @param aConnectionParameters
     * @param aSqlQuery
     * @return List
     */
    private List retrieveQueryResult(Map aConnectionParameters,
            String aSqlQuery,
            List queryParams,
            int aTimeoutValueInSeconds,
            int aCacheTimeoutValueInSeconds, // When set to > 0 , then user wants results to be cached
            boolean aIsSingleRowQuery,
            String aTransactionId)
            throws Exception {
        List result = null; // List of resultset rows returned from SQL query
        boolean hasTransaction = (aTransactionId != null && aTransactionId.length() > 0);

        // if a transactionId was provided or no caching timeout provided or we have a negative timeout then do not use the cache
        if (hasTransaction || (aCacheTimeoutValueInSeconds <= 0 && aCacheTimeoutValueInSeconds != NO_CACHE_OVERRIDE_SPECIFIED)) {
            getLog().info("Zero or negative cacheTimeout provided -- running query directly");
            return runQuery(aConnectionParameters,
                    aSqlQuery,
                    queryParams,
                    aTimeoutValueInSeconds,
                    aIsSingleRowQuery,
                    aTransactionId);
        }

        String ehcacheKey = getEhcacheKeyFromSql(aSqlQuery, queryParams, aIsSingleRowQuery);
        if (getLog().isDebugEnabled()) {
            getLog().debug("ehcacheKey for sql \"" + aSqlQuery + "\": " + ehcacheKey);
        }

        if (aTimeoutValueInSeconds > 0) {
            setBlockTimeout(aTimeoutValueInSeconds * 1000); //Convert timeout from seconds to milliseconds
        }

        if (getLog().isDebugEnabled()) {
            getLog().debug("Getting ehcache element for " + ehcacheKey + ". The time to wait for the read lock is " + aTimeoutValueInSeconds + " seconds.");
        }
        // check ehcache for result
        // getCache should be a BlockingCache so only one thread at a time will attempt to populate the cache!
        Element cacheElement = getCache().get(ehcacheKey);
        if (cacheElement == null) {
            try {
                // check ehcache for exception results (exceptions thrown as a result of running this query)
                if (getExceptionCache() != null) {
                    Element cacheExceptionElement = getExceptionCache().get(ehcacheKey);
                    if (cacheExceptionElement != null) {
                        // If we have an exception that was already cached fromt a different call and it was meant
                        // to persist for longer timeout
                        Object cacheValue = cacheExceptionElement.getValue();
                        if (cacheValue instanceof Exception) {
                            throw (Exception) cacheValue;
                        }
                    }
                }
                if (getLog().isInfoEnabled()) {
                    getLog().info("No ehcache element found for " + ehcacheKey + ". Running the query.");
                }
                result = runQuery(aConnectionParameters,
                        aSqlQuery,
                        queryParams,
                        aTimeoutValueInSeconds,
                        aIsSingleRowQuery,
                        aTransactionId);
                if (getLog().isDebugEnabled()) {
                    getLog().debug("Finished running the query, putting it into the cache.");
                }
                cacheElement = new Element(ehcacheKey, result);
            } catch (Exception e) {
                if (getExceptionCache() != null) {
                    Element cacheExceptionElement = new Element(ehcacheKey, e);
                    getExceptionCache().put(cacheExceptionElement);
                }
                throw e;
            } finally {
                if (cacheElement == null) {
                    cacheElement = new Element(ehcacheKey, result);
                }
                if (aCacheTimeoutValueInSeconds != NO_CACHE_OVERRIDE_SPECIFIED) { // cacheTimeOut is set only if request specifies a value, otherwise, default value is used.
                    cacheElement.setTimeToLive(aCacheTimeoutValueInSeconds);
                }
                if (getLog().isDebugEnabled()) {
                    getLog().debug("Set time-to-live value to be " + aCacheTimeoutValueInSeconds);
                }
                getCache().put(cacheElement);
            }
        } else {
            if (getLog().isInfoEnabled()) {
                getLog().info("Cached element found for " + ehcacheKey + ". Returning cached value.  Expecting purge at " + new java.util.Date(cacheElement.getExpirationTime()) + " which is " + ((cacheElement.getExpirationTime() - System.currentTimeMillis())) + " milliseconds away");
            }
            Object cacheValue = cacheElement.getValue();
            result = (List) cacheValue;
        }
        return result;
    }

    /**
     * getEhcacheKeyFromSql parses the sql and converts it to a valid element
     * key for the ehcache.
     *
     * In particular, remove white space from the sql so the key element becomes
     * the concatenation of all non-white space characters from the sql (already
     * converted to lowercase). Text inside quoted string literals is kept as written.
     *
     * @param aSqlQuery String
     */
    private String getEhcacheKeyFromSql(String aSqlQuery, List queryParams, boolean isSingleRow) {
        StringBuffer key = new StringBuffer(aSqlQuery.length());
        boolean inLiteral = false;
        int l = aSqlQuery.length();
        for (int i = 0; i < l; i++) {
            char c = aSqlQuery.charAt(i);
            if (c == '\'') {
                inLiteral = !inLiteral;
            }
            if (Character.isWhitespace(c) && !inLiteral) {
                continue;
            }
            key.append(inLiteral ? c : Character.toLowerCase(c));
        }

        if (queryParams != null && !queryParams.isEmpty()) {
            key.append(queryParams.toString());
        }

        if (isSingleRow) {
            key.append("&isSingleRow=true");
        }
        return key.toString();
    }

    private void returnConnection(Connection aConnection) {
        if (aConnection != null) {
            if (getLog().isDebugEnabled()) {
                getLog().debug("Closing db connection");
            }
            try {

                aConnection.close();
                aConnection = null;

            } catch (SQLException e) {
                aConnection = null;
            } finally {
                aConnection = null;
            }
        }
    }
    public String CONN_JNDI_DATASOURCE = "DatasourceJndi";
    private Map connectionMap = Collections.synchronizedMap(new HashMap());

    /**
     * getConnection checks first with a JNDI lookup to pick the datasource,
     * if there is no context available, then it continues to look at all of
     * the connection paramters passed in and creates a connection based on the
     * parameters passed in
     *
     * @param aConnectionParams HashMap
     */
    public Connection getConnection(Map aConnectionParams) throws DatasourceConnectorException {
        Connection connection = null;

        try {
            connection = getJNDIConnection(aConnectionParams);
        } catch (NoInitialContextException e) {
            connection = getRawConnection(aConnectionParams);
        } catch (Exception e) {
            getLog().error("InitialContext is available, but JNDI Lookup failed", e);
            throw new DatasourceConnectorException(e);
        }

        if (connection == null) {
            connection = getRawConnection(aConnectionParams);
        }
        if (connection == null) {
            throw new DatasourceConnectorException("Could not get a connection");
        }
        return connection;
    }

    public Connection getJNDIConnection(Map aConnectionParams) throws java.sql.SQLException,
            javax.naming.NamingException,
            motive.ecosystem.instrumentation.exception.DatasourceConnectorException {
        Connection con = null;
        DataSource source = null;
        String jndiName = (String) aConnectionParams.get(CONN_JNDI_DATASOURCE);
        if (getLog().isDebugEnabled()) {
            getLog().debug("DatasourceJndi value passed in is " + jndiName);
        }
        if (jndiName == null || jndiName.equals("")) {
            getLog().warn("JNDI Name was not provided (okay if you are just testing)");
            return con;
        } else {
            if (connectionMap.containsKey(jndiName)) {
                if (getLog().isDebugEnabled()) {
                    getLog().debug("found datasource cached against " + jndiName);
                }
                source = (DataSource) connectionMap.get(jndiName);
            } else {
                if (getLog().isDebugEnabled()) {
                    getLog().debug("datasource not found cached against " + jndiName);
                }


                if (jndiName.startsWith("java:comp/env")) {
                    try {
                        Context ctx = new InitialContext();
                        // a InitialContext is available, but if "jdbc" does not
                        // exist in this case, we want to drop into the default
                        // behavior, which is to use the drivers directly
                        ctx.lookup("jdbc");
                    } catch (Exception ex) {
                        return getRawConnection(aConnectionParams);
                    }
                }
                Context ctx = new InitialContext();
                source = (DataSource) ctx.lookup(jndiName);
                connectionMap.put(jndiName, source);
            }
            return source.getConnection();
        }
    }

    /**
     * isValidLogin returns true if the connection parameters passed in are
     * considered valid for log in.
     * Default implementation returns true once a connection could be opened
     *
     * @param aConnectionParams HashMap
     */
    public boolean isValidLogin(Map aConnectionParams) throws DatasourceConnectorException, SQLException {
        if (getLog().isDebugEnabled()) {
            getLog().debug("isValidLogin called");
        }
        // get a connection and if it worked, then let's call the login
        // valid, making this call to getConnection throws an exception
        // if there are any issues with the connection.
        Connection conn = getConnection(aConnectionParams);
        returnConnection(conn);

        if (getLog().isDebugEnabled()) {
            getLog().debug("isValidLogin: connection was created, returning true");
        }
        return true;

    }

    public void init(DataSourceConfigInfo aDataSourceConfigInfo) {
        if (getLog().isDebugEnabled()) {
            getLog().debug("init called");
        }

        synchronized (getClass()) {
			if (getCache() == null) {
				net.sf.ehcache.CacheManager.create();
				net.sf.ehcache.CacheManager ehcacheManager = net.sf.ehcache.CacheManager.getInstance();
				net.sf.ehcache.Ehcache cache = ehcacheManager.getEhcache(getEhCacheName());
				if (cache == null) {
					getLog().error("Failed to create cache "
							+ getEhCacheName()
							+ ". Check the ehcache configuration. Default cache settings will be used");
					ehcacheManager.addCache(getEhCacheName());
					cache = ehcacheManager.getEhcache(getEhCacheName());
				}
				if (cache == null) {
					getLog().fatal(
							"Could not set up cache " + getEhCacheName()
									+ ".  Processing can not continue.");
					return;
				}

				if (!(cache instanceof net.sf.ehcache.constructs.blocking.BlockingCache)) {
					net.sf.ehcache.constructs.blocking.BlockingCache newBlockingCache = new net.sf.ehcache.constructs.blocking.BlockingCache(cache);
					//Use a default of 20 seconds
					newBlockingCache.setTimeoutMillis(20000);
					ehcacheManager.replaceCacheWithDecoratedCache(cache, newBlockingCache);
				}
				setCache(ehcacheManager.getEhcache(getEhCacheName()));
				cacheInitialized = true;

				//Set timeoutExceptionSearchString
				String timeoutExceptionSearchString = null;
				try {
					ResourceBundleUtilities.loadResourceBundle(getClass(), aDataSourceConfigInfo.getPropertiesLocation(), aDataSourceConfigInfo.getPropertiesLocation(), false);
					timeoutExceptionSearchString = ResourceBundleUtilities.getString(TIMEOUT_EXCEPTION_SEARCH_STRING, aDataSourceConfigInfo.getPropertiesLocation(), null);
				} catch (Exception e) {
					// Not big deal - we will just use defaults
				}

				String overrideSearch = System.getProperty("motive.instrumentation.datasource."+aDataSourceConfigInfo.getDataSourceName()+".timeoutExceptionSearchString");
				if (overrideSearch != null) {
					timeoutExceptionSearchString = overrideSearch;
				}
				if (timeoutExceptionSearchString != null) {
					timeoutExceptionPattern = Pattern.compile(timeoutExceptionSearchString);
				}
			}
		}
    }

    protected boolean isStoredProcedure(String sql) {
        return (sql.startsWith("{call ") || (sql.startsWith("call ")));
    }

    protected boolean isTimeoutException(Throwable e) {
        String msg = e.getMessage();
        boolean foundTimeout = false;

        if (msg != null) {
            if (timeoutExceptionPattern != null) {
                foundTimeout = timeoutExceptionPattern.matcher(msg).find();
            } else {
                foundTimeout = (msg.indexOf("request timed out") > -1);
            }
        }

        if (!foundTimeout) {
            Throwable cause = e.getCause();
            if (cause != null) {
                foundTimeout = isTimeoutException(cause);
            }
        }
        return foundTimeout;
    }

    protected boolean isParameterizedSQL(String sql) {
        return (!isStoredProcedure(sql) && sql.indexOf('?') > -1);
    }

    private void processIntermediateResult(Map result) {
        // forward the status message of an intermediate row
        String message = (String) result.get("MESSAGE");
        sendStatus(message);
    }

    private boolean isIntermediateResult(Map result) {
        if ("I".equals(result.get("MOTIVEZZINTERMEDIATESTATUS"))) {
            return true;
        }
        return false;
    }

    /**
     *
     * runQuery handles the actually running of the query
     *
     * @param aConnectionParameters HashMap
     * @param aSqlQuery String
     * @return List
     */
    private List runQuery(Map aConnectionParameters,
            String aSqlQuery,
            List queryParams,
            int aTimeoutValueInSeconds,
            boolean aIsSingleRowQuery,
            String aTransactionId)
            throws Exception {

        List result = new ArrayList();
        long start = System.currentTimeMillis();
        if (getLog().isDebugEnabled()) {
            getLog().debug("Attempting to execute SQL statement " + aSqlQuery);
        }
        if (aTimeoutValueInSeconds < 0) {
            return result;
        }

        // Setup the connection and resultset to handle the statement and processing
        Connection connection = null;
        ResultSet rs = null;
        Statement stmt = null;

        boolean hasTransaction = false;
        boolean isStoredProcedure = isStoredProcedure(aSqlQuery);

        if (aTransactionId != null && aTransactionId.length() > 0) {
            hasTransaction = true;
        }
        try {
            // If we have a transaction id then we fetch the connection
            // associated with it, else create a new connection
            if (hasTransaction) {
                connection = getTransactionConnection(aTransactionId);
            } else {
                connection = getConnection(aConnectionParameters);
            }
            //if declared as stored procedure , we should call a special Statement
            if (isStoredProcedure) {
                stmt = connection.prepareCall(aSqlQuery);
            } else if (isParameterizedSQL(aSqlQuery)) {
                stmt = connection.prepareStatement(aSqlQuery);
            } else {
                stmt = connection.createStatement();
            }
            //set the values for PreparedStatement
            if (queryParams != null && !queryParams.isEmpty() && stmt instanceof PreparedStatement) {
                for (int index = 0; index < queryParams.size(); index++) {
                    //position is one based, not zero based
                    ((PreparedStatement) stmt).setObject(index + 1, queryParams.get(index));
                }
            }
            // Some drivers don't support query timeouts and will throw exceptions.
            // If the driver doesn't support it, throwing the exception
            // is acceptable.
            if (aTimeoutValueInSeconds != 0) {
                stmt.setQueryTimeout(aTimeoutValueInSeconds);
            }
            // If CallableStatement, then executeQuery will fail.. need to handle that
            // it to call this special overloaded method
            if (isStoredProcedure) {
                rs = executeStoredProcedure(queryParams, stmt, aSqlQuery);
            }
            if (!isStoredProcedure) {
                if (stmt instanceof PreparedStatement) {
                    rs = ((PreparedStatement) stmt).executeQuery();
                } else {
                    rs = stmt.executeQuery(aSqlQuery);
                }
            }
            if (rs != null) {
                ResultSetMetaData rsmd = rs.getMetaData();
                int columns = rsmd.getColumnCount();
                // fetch all of the rows, iterate through the columns
                while (rs.next()) {
                    Map aResultRow = new HashMap();
                    for (int i = 0; i < columns; i++) {
                        addJDBCResultColumnToResult(aResultRow, i, rs, rsmd);
                    }
                    //*** is this result for us?
                    if (this.isIntermediateResult(aResultRow)){
                        this.processIntermediateResult(aResultRow);
                        continue;
                    }
                    //*** otherwise we want it in our result list.
                    if (aResultRow != null && aResultRow.size() != 0) {
                        result.add(aResultRow);
                    }
                    if (aIsSingleRowQuery) {
                        break;
                    }
                }
            }
            if ((!hasTransaction) && (supportsTransactions()) && (!connection.getAutoCommit())) {
                connection.commit();
            }
        } catch (Exception sqe) {
            if (supportsTransactions() && connection != null && !connection.getAutoCommit()) {
                connection.rollback();
            }
            if (hasTransaction) {
                getTransactionCache().remove(aTransactionId);
                returnConnection(connection);
            }
            if (isTimeoutException(sqe)) {
                if (getLog().isDebugEnabled()) {
                    getLog().debug("statement timed out and threw SQLException with message " + sqe.getMessage());
                }
                result = new ArrayList(1);
                HashMap map = new HashMap();
                map.put("resultCode", "500");
                map.put("resultMessage", "Query timed out after timeout of " + aTimeoutValueInSeconds + " seconds");
                result.add(map);
                trackTimeout(aConnectionParameters, aSqlQuery, queryParams, aIsSingleRowQuery, aTimeoutValueInSeconds);
                return result;
            } else {
                throw sqe;
            }
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                    rs = null;
                } catch (SQLException e) {
                    // eat it if we get an exception
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                    stmt = null;
                } catch (SQLException e) {
                    // eat it if we get an exception
                }
            }
            if ((!hasTransaction) && (connection != null)) {
                try {
                    connection.close();
                    connection = null;
                } catch (Exception e) {
                    // eat it if we get an exception
                }
            }

        }

        if (getLog().isDebugEnabled()) {
            getLog().debug("SQL executed correctly in " + (System.currentTimeMillis() - start) + " ms, returning List " + result);
        }
        return result;
    }

    protected void trackTimeout(Map aConnectionParameters, String aSqlQuery, List queryParams, boolean aIsSingleRowQuery, long aTimeoutValueInSeconds) {
        trackMethodCallTimeout(this.getClass().getName(), isStoredProcedure(aSqlQuery) ? EXEC_STORED_PROCEDURE : (aIsSingleRowQuery ? EXEC_SINGLE_ROW_QUERY : EXEC_MULTI_ROW_QUERY), aTimeoutValueInSeconds, false);
    }

    /**
     * addJDBCResultColumnToResult allows customizable processing of results
     * from a JDBC resultset.  By default this method puts an entry into
     * aResultRow where the key is the column name and the value is the
     * column's object from the JDBC ResultSet rs.
     *
     * Overridding methods are expected to do similar processing and place an
     * entry in aResultRow, but the key and value may be anything.
     *
     * @param aResultRow Map
     * @param columnNumber zero based column index (JDBC columns are 1 based)
     * @param rs ResultSet
     * @param rsMetaData ResultSetMetaData
     */
    protected void addJDBCResultColumnToResult(Map aResultRow, int columnNumber, ResultSet rs, ResultSetMetaData rsMetaData) throws SQLException {
        aResultRow.put(rsMetaData.getColumnName(columnNumber + 1), rs.getObject(columnNumber + 1));
    }

    /**
     * Runs an update statement, within the given transaction if one is provided
     */
    private Integer executeUpdate(Map aConnectionMap, String aSqlQuery, List queryParams, String aTransactionId) throws Exception {
        Connection connection = null;
        Statement stmt = null;

        boolean hasTransaction = false;
        boolean errorOccured = false;

        if (aTransactionId != null && aTransactionId.length() > 0) {
            hasTransaction = true;
            if (getLog().isDebugEnabled()) {
                getLog().debug("Found transaction");
            }
        }

        try {
            if (hasTransaction) {
                connection = getTransactionConnection(aTransactionId);
                if (getLog().isDebugEnabled()) {
                    getLog().debug("Retrieved transaction from transaction cache");
                }
            } else {
                connection = getConnection(aConnectionMap);
                if (getLog().isDebugEnabled()) {
                    getLog().debug("Getting connection from OracleConnectionManager");
                }
            }

            if (isParameterizedSQL(aSqlQuery)) {
                stmt = connection.prepareStatement(aSqlQuery);
            } else {
                stmt = connection.createStatement();
            }
            //set the values for PreparedStatement
            if (queryParams != null && !queryParams.isEmpty() && stmt instanceof PreparedStatement) {
                for (int index = 0; index < queryParams.size(); index++) {
                    //position is one based, not zero based
                    ((PreparedStatement) stmt).setObject(index + 1, queryParams.get(index));
                }
            }

            Integer result = null;
            if (stmt instanceof PreparedStatement) {
                result = new Integer(((PreparedStatement) stmt).executeUpdate());
            } else {
                result = new Integer(stmt.executeUpdate(aSqlQuery));
            }
            if ((!hasTransaction) && (supportsTransactions()) && (!connection.getAutoCommit())) {
                if (getLog().isDebugEnabled()) {
                    getLog().debug("No transaction present, committing result");
                }
                connection.commit();
            }
            return result;
        } catch (Exception exception) {
            errorOccured = true;

            if (hasTransaction) {
                if (getLog().isDebugEnabled()) {
                    getLog().debug("Exception occurred, removing transaction from cache");
                }
                getTransactionCache().remove(aTransactionId);
            }
            if (getLog().isDebugEnabled()) {
                getLog().debug("Exception occurred rolling back transaction");
            }
            if (connection != null && supportsTransactions() && !connection.getAutoCommit()) {
                connection.rollback();
            }
            throw exception;
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                    stmt = null;
                } catch (SQLException e) {
                    //need to eat any exceptions thrown here
                }
            }
            // Do not close the connection if we have a transaction and no error has occured
            if ((!hasTransaction || errorOccured) && connection != null) {
                if (getLog().isDebugEnabled()) {
                    getLog().debug("finally: No transaction - closing connection");
                }
                try {
                    connection.close();
                    connection = null;
                } catch (Exception e) {
                }

            }
        }
    }

    private String beginTransaction(Map aConnectionMap, Map aMethodParametersMap) throws DatasourceConnectorException {

        if (getTransactionCache() == null) {
            // Driver does not support transactions;
            return null;
        }

        //get timeout
        int timeout = (Integer.parseInt((String) aMethodParametersMap.get("transactionTimeout")));
        Connection connection = getConnection(aConnectionMap);
        try {
            connection.setAutoCommit(false);
        } catch (SQLException e) {
            getLog().error("exception setting AutoCommit to false", e);
        }
        // Generate transactionId
        String transactionId = UID.newID("motivetrans");

        // Store Transaction
        Element cacheElement = new Element(transactionId, connection);
        cacheElement.setTimeToLive(timeout);
        getTransactionCache().put(cacheElement);

        // Return transaction Id
        return transactionId;
    }

    private Connection getTransactionConnection(String aTransactionId) throws DatasourceConnectorException {

        if (getTransactionCache() == null) {
            // Driver does not support transactions;
            return null;
        }

        Element cacheElement = getTransactionCache().get(aTransactionId);

        //null means not found (or TTL exceeded)
        if (cacheElement == null) {

            throw new DatasourceConnectorException("transactionId " + aTransactionId + " does not match an active transaction");
        } else {
            return ((Connection) cacheElement.getObjectValue());
        }
    }

    private Boolean commitTransaction(Map aConnectionMap, Map aMethodParametersMap) throws DatasourceConnectorException {


        if (getTransactionCache() == null) {
            // Driver does not support transactions;
            return Boolean.FALSE;
        }

        String transactionId = (String) aMethodParametersMap.get("transactionId");
        Connection conn = null;
        try {
            conn = getTransactionConnection(transactionId);
            conn.commit();
            getTransactionCache().remove(transactionId);
            returnConnection(conn);
        } catch (DatasourceConnectorException dce) {
            throw dce;
        } catch (Exception e) {
            getLog().error(e);
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    private Boolean rollbackTransaction(Map aConnectionMap, Map aMethodParametersMap) throws DatasourceConnectorException {

        if (getTransactionCache() == null) {
            // Driver does not support transactions;
            return Boolean.FALSE;
        }

        String transactionId = (String) aMethodParametersMap.get("transactionId");
        Connection conn = null;
        try {
            conn = getTransactionConnection(transactionId);
            conn.rollback();
            getTransactionCache().remove(transactionId);
            returnConnection(conn);
        } catch (DatasourceConnectorException dce) {
            throw dce;
        } catch (Exception e) {
            getLog().error(e);
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    protected ResultSet executeStoredProcedure(List queryParams, Statement stmt, String aSqlQuery) throws SQLException {
        ResultSet rs = null;
        if (getLog().isDebugEnabled()) {
            getLog().debug("processStoredProcedure starts super ");
        }

        List resultList = new ArrayList();
        try {
            rs = ((PreparedStatement) stmt).executeQuery();
        } catch (SQLException ex) {
            getLog().error("exception occured while calling executeStoredProcedure ::" + " " + ex);
            throw ex;
        }

        getLog().debug("returning from executeStoredProcedure");
        return rs;
    }
}
