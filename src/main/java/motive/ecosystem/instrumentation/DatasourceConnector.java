package motive.ecosystem.instrumentation;

import java.util.Map;

import motive.ecosystem.instrumentation.exception.DatasourceConnectorException;

/**
 * DatasourceConnector is used to manage the state of a particular DSA
 * in a running script. The state of a single DSA consists of only the
 * data provided to the init method. The execute method should only be used
 * by the local DatasourceFactory and package.
 */
public interface DatasourceConnector {
    /**
     * Called when a DatasourceConnector is created. For a particular datasource
     * adapter type, only a single instance of this object should be created
     * at a given time - excepting of course error cases.
     */
    void init();

    /**
     * Cleans up any resources that were created in the init method. If the
     * underlying object represents connections, etc, this is a good place to
     * put the code to disconnect.
     */
    void destroy();

    /**
     * Delegates the method call to the underlying system. In the case of a database,
     * this would be one or more SQL statements. In the case of a web service,
     * this might represent a web service call and so forth. Data sent through
     * should be either text based or some other simple pojo type.
     *
     * @param connectionParameters collection used if necessary to make a connection, uses CDATA inside of sql
     * @param method               this defines what the connector should do: i.e. if this is a sql
     *                             adapter, this would be "execute", "query", "call", etc
     * @param parameters           arbitrary parameters to be sent to the underlying system
     * @return object response from the underlying system (for most situations a Map or String)
     * @throws DatasourceConnectorException When anything goes wrong
     *                                      the end user is hopefully not the target for these exceptions
     */
    Object execute(Map connectionParameters, String method, Map parameters) throws DatasourceConnectorException;
}
