package motive.ecosystem.instrumentation;

import java.util.Map;

import motive.ecosystem.instrumentation.exception.DatasourceConnectorException;
import motive.instrumentation.datasource.config.DataSourceConfigInfo;

/**
 * InstrumentationDriver is used to manage the state of a particular DSA
 * in a running script. The state of a single DSA consists of only the
 * data provided to the init method.
 */
public interface InstrumentationDriver {

    /**
     * Called when an InstrumentationDriver is created.
     */
    public void init(DataSourceConfigInfo datasource) throws DatasourceConnectorException;
    
    /**
     * Cleans up any resources that were created in the init method. If the
     * underlying object represents connections, etc, this is a good place to
     * put the code to disconnect.
     */
    public void destroy();

    /**
     * Delegates the method call to the underlying system. In the case of a database,
     * this would be one or more SQL statements. In the case of a web service,
     * this might represent a web service call and so forth. Data sent through
     * should be either text based or some other simple pojo type.   
     *
     * @param dataSourceConnectionParameters collection used if necessary to make a connection
     * @param method this defines what the driver should do: i.e. if this is a sql
     *               adapter, this would be "execute", "query", "call", etc
     * @param methodParameters arbitrary parameters to be sent to the underlying system 
     * @return object response from the underlying system (for most situations a Map or String)
     *            
     * @throws Exception When anything goes wrong
     * the end user is hopefully not the target for these exceptions
     */
    public Object execute(Map dataSourceConnectionParameters, String method, Map methodParameters)
        throws Exception;
}
