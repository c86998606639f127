package motive.example;

import java.util.Map;

import motive.ecosystem.instrumentation.exception.DatasourceConnectorException;
import motive.ecosystem.instrumentation.DatasourceMethod;

/**
 * The example data source's one method: getSystemProperty(name) answers a system property of the
 * machine that runs the discovery.
 */
public class SystemPropertyMethod implements DatasourceMethod {

	public Object execute(Map connectionParameters, Map parameters) throws DatasourceConnectorException {
		Object name = parameters.get("name");
		if (name == null)
			throw new DatasourceConnectorException("getSystemProperty needs a name");
		return System.getProperty(name.toString());
	}
}
