package motive.ecosystem.instrumentation;

import java.util.Map;

import motive.ecosystem.instrumentation.exception.DatasourceConnectorException;

/**
 * The lowest level of the datasource execution, the DatasourceMethod object is
 * created by particular Java method calls from within a particular data source
 * connector. While the connector creates the SQL, API, WebService, etc, calls,
 * the method itself does the actual execution of the underlying call. This
 * splits out the method in an effort to create data which can be counted,
 * accessed and managed by the system in order to provide statistics.
 */
public interface DatasourceMethod {

    /**
     * Delegates the method call to the underlying system. In the case of a database,
     * this would be one or more SQL statements. In the case of a web service,
     * this might represent a web service call and so forth. If parameters are to
     * be sent to the method, they will be passed in and the collection should be
     * parsed and converted immediately to a string of some sort. The intent is
     * that as a request goes through the system, having states does not allow for
     * a more general implementation which can work with different types of
     * non-sql or XML request types.
     *
     * @param connectionParameters connection required parameters, or empty if not required
     * @param parameters           paramerers used to execute the request
     * @return response from the underlying system (for most situations a Map including a ResultSet, single values, etc)
     * @throws motive.ecosystem.instrumentation.exception.DatasourceConnectorException
     *          When there are any errors during the datasource call
     *          the end user is hopefully not the target for these exceptions
     */
    Object execute(Map connectionParameters, Map parameters) throws DatasourceConnectorException;
}
