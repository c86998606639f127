package motive.ecosystem.instrumentation;

import java.util.Map;

import motive.ecosystem.instrumentation.exception.DatasourceConnectorException;
import motive.instrumentation.datasource.config.DataSourceConfigInfo;
import motive.instrumentation.datasource.config.MethodConfigInfo;
import motive.logging.Log;

/**
 * Forwards every call to a MethodInvoker built from the method configuration. init must run before
 * execute, which uses that invoker.
 */
public class GenericJavaDriver implements InstrumentationDriver, DatasourceDriver {

  private MethodInvoker methodInvoker = null;

  private static final Log log = Log.getLog(GenericJavaDriver.class);

  public void init(DataSourceConfigInfo aDataSourceConfigInfo)
      throws DatasourceConnectorException {
    MethodConfigInfo configInfo = aDataSourceConfigInfo.getMethodConfigInfo();
    methodInvoker = new MethodInvoker(configInfo);
  }

  public void destroy() {
    // subclasses may override this to clean up the connection
    // ex: can be used to close a JDBC connection on script end.
  }

  public Object execute(
                        Map aDataSourceConnectionMap
                      , String aMethodName
                      , Map aMethodParamtersMap)
      throws DatasourceConnectorException {

    Object retValue = "";

    if (log.isDebugEnabled()) {
    }
    log.debug("Executing instrumentation method: " + aMethodName + " with parameter map: " + aMethodParamtersMap);

    // A null connection map is rejected. An empty map is passed through.
    if (aDataSourceConnectionMap == null) {
      throw new DatasourceConnectorException("Connection map passed to the Generic Java driver is null");
    }

    Map connMap = getConnectionMap(aDataSourceConnectionMap);
    retValue = methodInvoker.execute(aMethodName, connMap, aMethodParamtersMap);

    return retValue;
  }

  /**
  * Convert the data source map passed into an adapter to a map used by the methodInvoker.
  * Subclasses may override this to build a different connection map.
  */
  protected Map getConnectionMap(Map dataSourceConnectionMap) throws DatasourceConnectorException {
    // By default the data source map is used unchanged.
    return dataSourceConnectionMap;
  }
}
