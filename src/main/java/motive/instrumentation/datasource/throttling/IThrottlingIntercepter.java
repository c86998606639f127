package motive.instrumentation.datasource.throttling;

import java.util.Map;

/**
 * An implementation refuses a datasource call by throwing DatasourceThrottlingException; returning
 * normally lets the call go ahead.
 */
public interface IThrottlingIntercepter {
	/**
	 * Checks whether a datasource call may proceed.
	 * 
	 * @param gln
	 *            The glossary name
	 * @param dsParms
	 *            The map containing the parameters specific to the ds binding
	 * @param scriptName
	 *            The name of the script being activated
	 * @param scriptParms
	 *            The parameters as supplied by the originator of the activation
	 * 
	 * @throws DatasourceThrottlingException
	 */
	public void checkDatasourceCall(String gln, Map dsParms, String scriptName, Map scriptParms)
			throws DatasourceThrottlingException;
}
