/*
 * Routes an IAction to the ActionHandler that ActionRegistry holds for its application name and
 * registry key. Data travels in a Map keyed by ActionHandler constants, which createParametersMap
 * builds. dispatchAction reads that map, fills "discovered" parameters from the blueprint
 * snapshot, sets the result's cluster id on the action, and then runs an ActionRunner either
 * inline or on a new thread. dispatchAutomaticActions walks the enabled automatic actions of a
 * ConstraintResult, logs each failure and goes on to the next action. ActionRunner takes a
 * class-wide lock, so handle and postHandle calls from different runners never overlap.
 */
package motive.ecosystem.evaluation;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import motive.ecosystem.EcoModel;
import motive.ecosystem.IAction;
import motive.ecosystem.ModelAction;
import motive.ecosystem.Overlay;
import motive.ecosystem.Parameter;
import motive.ecosystem.Snapshot;
import motive.ecosystem.SnapshotValue;
import motive.logging.Log;

public class ActionDispatcher {

	private static final Log log = Log.getLog(ActionDispatcher.class);

	/**
	 * Eagerly created sole instance; the private constructor prevents any others.
	 */
	private static ActionDispatcher instance = new ActionDispatcher();

	public static ActionDispatcher getInstance() {
		return instance;
	}

	private ActionDispatcher() {

	}

	/**
	 * The map must hold ACTION and APPLICATION_NAME, and also EVALUATION_RESULT and BLUEPRINT once
	 * a handler is found; throws when the registry key is null or empty or when no handler is
	 * registered.
	 */
	public void dispatchAction(Map map) throws Exception {
		IAction action = (IAction) map.get(ActionHandler.ACTION);
		String applicationName = (String) map.get(ActionHandler.APPLICATION_NAME);
		String regKey = action.getRegistryKey();
		if (regKey == null || regKey.length() == 0)
			throw new Exception("Action " + action.getName()
					+ " should have a Registry Key.");

		ActionHandler handler = ActionRegistry.getInstance().getHandler(
				applicationName, regKey);

		if (handler != null) {
			// fill the action with snapshot value.
			// It is the response for the value source for the action.
			Snapshot blueprint = (Snapshot) map.get(ActionHandler.BLUEPRINT);
			ConstraintResult result = (ConstraintResult) map
					.get(ActionHandler.EVALUATION_RESULT);
			// Parameters are filled before the runner starts, so the handler sees the snapshot
			// values on the action.
			fillActionParameters(action, result.getClusterId(), blueprint);
			// The handlers resolve property references in the result's cluster instance.
			((ModelAction) action).setClusterId(result.getClusterId());
			// set values from Snapshot to params of the action.

			// run in new thread or in same for each action, depends on the
			// option of runInNewThread.
			if (action.getRunInNewThread())
				new Thread(new ActionRunner(handler, action, map)).start();
			else
				new ActionRunner(handler, action, map).run();
		} else {
			throw new Exception("Action" + action.getName()
					+ " doesn't have an action handler registered for registry key: "
					+ action.getRegistryKey() + " and application: "
					+ applicationName + ".");
		}
	}

	/**
	 * Each enabled action gets its own parameter map; an exception from one dispatch is logged and
	 * does not stop the remaining actions.
	 */
	void dispatchAutomaticActions(String applicationName, ConstraintResult result,
			EcoModel model, Overlay overlay, Snapshot blueprint, String environmentID) {
		List actions = result.getAutomaticActions();
		Iterator itr = actions.iterator();
		while (itr.hasNext()) {
			IAction action = (IAction) itr.next();
			if (!action.getEnabled())
				continue;
			action.getConstraintStatus();
			Map map = createParametersMap(applicationName, action, result, model, overlay,
					blueprint, environmentID);

			try {
				dispatchAction(map);
			} catch (Exception e) {
				log.error("Exception while dispatching automatic action :"
						+ action.getName() + " :", e);
			}
		}
	}

	public Map createParametersMap(String applicationName,IAction action, 
		 ConstraintResult result, EcoModel model, Overlay overlay, Snapshot blueprint, String environmentID) {

		// Returns null when the overlay, the action or the application name is missing; model,
		// blueprint and environmentID may be null.
		if (overlay == null || action == null || applicationName == null || applicationName.length() == 0)
			return null;

		Map map = new HashMap();
		map.put(ActionHandler.MODEL, model);
		map.put(ActionHandler.OVERLAY, overlay);
		map.put(ActionHandler.BLUEPRINT, blueprint);
		map.put(ActionHandler.ACTION, action);
		map.put(ActionHandler.EVALUATION_RESULT, result);
		map.put(ActionHandler.APPLICATION_NAME, applicationName);
		map.put(ActionHandler.ENVIRONMENT_ID, environmentID);
		return map;
	}

	/**
	 * For each parameter whose value source is "discovered", drops the first and last character of
	 * its discovery script, so "'abc'" becomes "abc", and uses that as the snapshot id.
	 */
	protected void fillActionParameters(IAction action, String clusterId,
			Snapshot blueprint) {
		Vector parameters = action.getParameters();

		if (parameters == null || parameters.size() == 0)
			return;

		for (int i = 0; i < parameters.size(); i++) {
			Parameter param = ((Parameter) parameters.get(i));
			if ("discovered".equals(param.getValueSource())) {
				String id = param.getDiscoveryScript();
				// TODO-check if this is correct.
				if (id != null) {
					// remove starting and ending quotes type 'white$name'
					// deductionId
					id = id.substring(1, id.length() - 1);
					// A default value takes precedence, and the cluster-specific value is used
					// only when there is no default; if neither exists, the parameter keeps its
					// current value.
					SnapshotValue value = blueprint.getDefaultValue(id);
					if (value == null)
						value = blueprint.getValueWithClusterId(id, clusterId);
					if (value != null) {
						param.setValue(value);
					}
				}
			}
		}
	}

	class ActionRunner implements Runnable {
		private ActionHandler handler;
		private IAction action;
		private Map map;

		ActionRunner(ActionHandler handler, IAction action, Map map) {
			this.handler = handler;
			this.action = action;
			this.map = map;
		}

		public void run() {
			try {
				// preHandle runs before the enabled check, so it is called even for actions that
				// are then skipped.
				handler.preHandle(action);
				// if disabled skip.
				if (!action.getEnabled())
					return;
				// execute actions one at a time
				synchronized (ActionRunner.class) {
					// Locking on ActionRunner.class serializes handle and postHandle across all
					// runners, threaded ones included.
					handler.handle(map);

					handler.postHandle(action);
				}
			// TODO: Generic exceptions are BAD, implement correct exception 
			// definitions.
			} catch (Exception e) {
				// Manual action failures are rethrown with only the message and no cause, while
				// automatic ones are logged at debug level and swallowed.
				if (!action.getAutomatic())
					throw new RuntimeException(e.getMessage());
				log.debug("Exception in handle " + handler.getClass(), e);
			}
		}
	}
}
