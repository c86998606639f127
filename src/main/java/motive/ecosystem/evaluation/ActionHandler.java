/*
 * Contract for the handlers that ActionDispatcher looks up and runs, together with the key names
 * of the parameter map passed to handle. ActionRunner calls preHandle first and then calls handle
 * and postHandle only if the action is still enabled.
 */
package motive.ecosystem.evaluation;

import java.util.Map;

import motive.ecosystem.IAction;

public interface ActionHandler {
	/**
	 * These three keys reuse ConstraintManager's names, and BLUEPRINT maps to its SNAPSHOT key.
	 */
	public static final String MODEL = ConstraintManager.MODEL;
	public static final String OVERLAY = ConstraintManager.OVERLAY;
	public static final String BLUEPRINT = ConstraintManager.SNAPSHOT;
	public static final String ACTION = "action";
	public static final String EVALUATION_RESULT = "evaluationResult";
	public static final String APPLICATION_NAME = "applicationName";
	public static final String DAR_FILE_PATH = "darFilePath";
	public static final String ENVIRONMENT_ID = "environmentID";

	/**
	 * createParametersMap puts none of these keys into the map.
	 */
	public static final String COMPONENT_ID = "componentId";
	public static final String PROPERTY_ID = "propertyId";
	public static final String ACTION_RESULTS = "actionResults";
	public static final String CONSTRAINT = "constraint";

	public void preProcess(Map map);

	/**
	 * Called when an action is to be handled.
	 * 
	 * @param map
	 *            Has required parameters to execute an action.
	 * 
	 */
	public void handle(Map map);

	public void preHandle(IAction action);

	public void postHandle(IAction action);

}
