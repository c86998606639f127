/*
 * Declares a datasource driver's contract: init from a datasource configuration, execute a named
 * method against connection and method-parameter maps, and destroy to release resources.
 */
package motive.ecosystem.instrumentation;

import java.util.Map;

import motive.ecosystem.instrumentation.exception.DatasourceConnectorException;
import motive.instrumentation.datasource.config.DataSourceConfigInfo;

public interface DatasourceDriver {
    public void init(DataSourceConfigInfo datasource) throws DatasourceConnectorException;

    public Object execute(Map dataSourceConnectionParameters, String method, Map methodParameters)
            throws DatasourceConnectorException;

    public void destroy();
}
