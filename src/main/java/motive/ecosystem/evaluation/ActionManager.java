/*
 * Evaluates the actions attached to a constraint result, using one shared instance. processActions
 * first runs the automatic actions, choosing by type string whether to set a result, set a global
 * variable or run script code. It then turns each deferred action into an EvaluatedAction stored
 * on the result. Every path resolves its parameters through getResolvedParms, which reads the
 * blueprint snapshot, the engine's results map or its global variable map, and records an
 * EvaluatedAction before acting. Errors from setting values or running script are added to the
 * result as EvaluatedError entries or are logged, rather than being passed to the caller.
 */
package motive.ecosystem.evaluation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import motive.ecosystem.GlobalVariable;
import motive.ecosystem.IAction;
import motive.ecosystem.Overlay;
import motive.ecosystem.OverlayResult;
import motive.ecosystem.OverlayType;
import motive.ecosystem.Parameter;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.Snapshot;
import motive.ecosystem.SnapshotValue;
import motive.ecosystem.datatypes.DatatypeHandler;
import motive.ecosystem.evaluation.exceptions.ActionException;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.logging.Log;

/**
 * This class is used by the Constraint Engine to evaluate actions. It implements a singleton pattern.
 *
 */
public class ActionManager {

    private final static Log log = Log.getLog(ActionManager.class);
    /**
     * Eager singleton created when the class loads; the private constructor keeps it the only
     * instance.
     */
    private static ActionManager instance = new ActionManager();
    /**
     * Value of the "Set Mode" parameter that makes the set handlers add into an existing List or
     * Map instead of replacing the stored value.
     */
    public static final String SET_MODE_ADD = "add";

    private ActionManager() {
    }

    public static ActionManager getInstance() {
        return instance;
    }

    /**
     * Processes actions associated to a constraint result. Immediate actions
     * will be processed (set results, set global variables, javascript code,
     * etc.). Deferred actions will be put on the output parameters of the
     * result with enough information to enable applications to execute the
     * action when they determine is convenient.
     *
     * @param result
     * @param blueprint
     * @param engine
     */
    public void processActions(ConstraintResult result, Snapshot blueprint,
                               ConstraintEngine engine) {
        // Automatic actions run first, so deferred actions whose parameters come from the "result"
        // or "globalVariable" sources are resolved after the automatic actions have written to the
        // engine maps.
        dispatchAutomaticActions(result, blueprint, engine);
        prepareDeferredActions(result, blueprint, engine);
    }

    /**
     * Dispatches the automatic actions (that are not deferred) for the given
     * overlay result.
     *
     * @param result
     * @param blueprint
     * @param engine
     */
    void dispatchAutomaticActions(ConstraintResult result, Snapshot blueprint,
                                  ConstraintEngine engine) {
        List actions = result.getAutomaticActions();
        Iterator itr = actions.iterator();
        while (itr.hasNext()) {
            IAction action = (IAction) itr.next();
            // Type strings must match exactly, and any other type is skipped without creating an
            // EvaluatedAction.
            if (action.getType().equals("SetResult")) {
                handleSetResultAction(action, result, blueprint, engine);
            } else if (action.getType().equals("SetGlobalVariable")) {
                handleSetGVAction(action, result, blueprint, engine);
            } else if (action.getType().equals("Javascript")) {
                handleJavascriptAction(action, result, blueprint, engine);
            }
        }
    }

    /**
     * Creates an EvaluatedAction for each deferred action of the result.
     *
     * @param result
     * @param blueprint
     * @param engine
     */
    void prepareDeferredActions(ConstraintResult result, Snapshot blueprint,
                                ConstraintEngine engine) {

        List actions = result.getActions();
        Iterator itr = actions.iterator();
        while (itr.hasNext()) {
            IAction action = (IAction) itr.next();
            // Parameters of deferred actions are resolved now, during processing, and not when an
            // application later executes the action.
            HashMap resolvedParms = getResolvedParms(action, result.getClusterId(), blueprint, engine);
            EvaluatedAction evalAction = createEvaluatedAction(action, resolvedParms);
            result.addEvaluatedAction(evalAction);
        }
    }

    /**
     * Resolves the parameter values for an action. These parameter values may
     * come from different sources (default value, key of a default element,
     * key of an element from the same cluster, key of an overlay result,
     * key of a global variable).
     *
     * @param action
     * @param clusterId
     * @param blueprint
     * @param engine
     */
    protected HashMap getResolvedParms(IAction action, String clusterId, Snapshot blueprint,
                                       ConstraintEngine engine) {
        // Maps each parameter name to its value, and a value may be null. If two parameters share
        // a name, the later one overwrites the earlier.
        HashMap resolvedParms = new HashMap();
        Vector parameters = action.getParameters();
        if (parameters != null && parameters.size() > 0) {
            for (int i = 0; i < parameters.size(); i++) {
                Parameter param = (Parameter) parameters.get(i);
                Object parmValue = null;
                // The discovery script holds the lookup key; when it is null, the default value is
                // used whatever the value source says.
                String id = param.getDiscoveryScript();
                if (id != null) {
                    if ("discovered".equals(param.getValueSource())) {
                        // Drops the first and last character of the key, so "{host}" becomes
                        // "host". The key must be at least two characters long, or substring
                        // throws.
                        id = id.substring(1, id.length() - 1);
                        // A blueprint default value wins over a value found under the result's
                        // cluster id. If neither exists, the parameter is still put into the map,
                        // with a null value.
                        SnapshotValue value = blueprint.getDefaultValue(id);
                        if (value == null) {
                            value = blueprint.getValueWithClusterId(id, clusterId);
                        }
                        if (value != null) {
                            parmValue = value.getValue();
                        }
                    } else if ("result".equals(param.getValueSource())) {
                        try {
                            // Unlike discovered keys, result and global variable keys are used as
                            // written. A lookup failure is only logged, and the value stays null.
                            parmValue = engine.getResultsMap().get(id);
                        } catch (ConstraintVariableException e) {
                            log.error(e.getLocalizedMessage(Locale.getDefault()));
                        }
                    } else if ("globalVariable".equals(param.getValueSource())) {
                        try {
                            parmValue = engine.getGlobalVariablesMap().get(id);
                        } catch (ConstraintVariableException e) {
                            log.error(e.getLocalizedMessage(Locale.getDefault()));
                        }
                    } else {
                        // An unrecognised value source with a key falls back to the parameter's
                        // default value.
                        parmValue = param.getDefaultValue();
                    }
                } else {
                    parmValue = param.getDefaultValue();
                }
                resolvedParms.put(param.getName(), parmValue);
            }

        }
        return resolvedParms;
    }

    /**
     * Reads "Result Name", "Result Value", "Set Mode" and "Key Name". The EvaluatedAction is added
     * before the value is set, so a failure below can still add an error to the result. Nothing is
     * set when the name or the value is null.
     */
    private void handleSetResultAction(IAction action, ConstraintResult result, Snapshot blueprint,
                                       ConstraintEngine engine) {
        // get the value of parameters
        HashMap parms = getResolvedParms(action, result.getClusterId(), blueprint, engine);
        Object resultName = parms.get("Result Name");
        Object resultValue = parms.get("Result Value");
        Object setMode = parms.get("Set Mode");
        Object key = parms.get("Key Name");
        EvaluatedAction evalAction = createEvaluatedAction(action, parms);
        result.addEvaluatedAction(evalAction);

        // set the result
        if (resultName != null && resultValue != null) {
            try {
                // Add mode: the result must already hold a List or Map, or be declared on the
                // overlay type with data type "List" or "Map" so that an empty container can be
                // created and stored first.
                if (SET_MODE_ADD.equals(setMode)) {
                    Object currentVal = engine.getResultsMap().get(resultName);
                    if (currentVal == null) {
                        currentVal = createNewResult(result.getOverlay(), (String) resultName);
                        if (currentVal != null)
                            engine.getResultsMap().put(resultName, currentVal);
                    }
                    // A List gets the value appended. A Map stores it under "Key Name", which may
                    // be null.
                    if (currentVal instanceof List) {
                        ((List) currentVal).add(resultValue);
                    } else if (currentVal instanceof Map) {
                        ((Map) currentVal).put(key, resultValue);
                    } else {
                        // error
                        ActionException ae = new ActionException(action.getID(), "ACTION_SET_INCORRECT_TYPE");
                        // A result that is neither a List nor a Map, including one that is
                        // undeclared or declared with another type, adds an
                        // ACTION_SET_INCORRECT_TYPE error. Processing goes on.
                        createActionError(evalAction, result, ae.getLocalizedMessage(), ae.getClass().getName());
                    }

                } else {
                    // Replace mode: when "Result Value" comes from the "ecostudio" source, the
                    // string is converted by the declared result's datatype handler. If there is
                    // no handler or the conversion gives null, the raw value is stored. The name
                    // and value must be Strings here.
                    if (isParamSourceEcoModeler("Result Value", action)) {
                        Object val = convertStringResult((String) resultName, (String) resultValue, result.getOverlay());
                        if (val != null)
                            resultValue = val;
                    }
                    engine.getResultsMap().put(resultName, resultValue);
                }
            } catch (ConstraintVariableException e) {
                // A failure to reach the results map is logged only, and no error is added to the
                // result.
                log.error(e.getLocalizedMessage(Locale.getDefault()));
            }
        }
    }

    /**
     * Works like handleSetResultAction, but uses the "Variable Name" and "Variable Value"
     * parameters, the engine's global variable map and the global variables declared on the
     * overlay.
     */
    private void handleSetGVAction(IAction action, ConstraintResult result, Snapshot blueprint,
                                   ConstraintEngine engine) {
        // get the value of parameters
        HashMap parms = getResolvedParms(action, result.getClusterId(), blueprint, engine);
        Object varName = parms.get("Variable Name");
        Object varValue = parms.get("Variable Value");
        Object setMode = parms.get("Set Mode");
        Object key = parms.get("Key Name");
        EvaluatedAction evalAction = createEvaluatedAction(action, parms);
        result.addEvaluatedAction(evalAction);
        // set the global variable
        if (varName != null && varValue != null) {
            try {
                if (SET_MODE_ADD.equals(setMode)) {
                    Object currentVal = engine.getGlobalVariablesMap().get(varName);
                    if (currentVal == null) {
                        // An absent variable gets a new empty container only when the overlay
                        // declares it as "List" or "Map"; otherwise the type error below is
                        // recorded.
                        currentVal = createNewGlobalVariable(result.getOverlay(), (String) varName);
                        if (currentVal != null) {
                            engine.getGlobalVariablesMap().put(varName, currentVal);
                        }
                    }
                    if (currentVal instanceof List) {
                        ((List) currentVal).add(varValue);
                    } else if (currentVal instanceof Map) {
                        ((Map) currentVal).put(key, varValue);
                    } else {
                        // error
                        ActionException ae = new ActionException(action.getID(), "ACTION_SET_INCORRECT_TYPE");
                        createActionError(evalAction, result, ae.getLocalizedMessage(), ae.getClass().getName());
                    }
                } else {
                    // Strings from the "ecostudio" source are converted through the declared
                    // variable's datatype handler, keeping the raw value when that gives null.
                    if (isParamSourceEcoModeler("Variable Value", action)) {
                        Object val = convertStringGlobalVariable((String) varName, (String) varValue, result.getOverlay());
                        if (val != null)
                            varValue = val;
                    }
                    engine.getGlobalVariablesMap().put(varName, varValue);
                }
            } catch (ConstraintVariableException e) {
                log.error(e.getLocalizedMessage(Locale.getDefault()));
            }
        }
    }

    private void handleJavascriptAction(IAction action, ConstraintResult result, Snapshot blueprint,
                                        ConstraintEngine engine) {

        // get the value of parameters
        HashMap parms = getResolvedParms(action, result.getClusterId(), blueprint, engine);
        EvaluatedAction evalAction = createEvaluatedAction(action, parms);
        result.addEvaluatedAction(evalAction);
        // A script given as a parameter takes priority over the one held by the action template.
        String javascript = (String) parms.get("Javascript");
        if (javascript == null) {

            IAction javascriptAction = null;
            try {
                // The template is looked up in the "domain.ecosystem" action template service
                // under the key namespace + "/" + name, and its "Javascript" parameter default
                // supplies the script.
                javascriptAction = EcoServicesManager.getInstance()
                        .getActionTemplateService("domain.ecosystem")
                        .findActionTemplateByKey(action.getNamespace() + "/" + action.getName());
                if (javascriptAction == null) {
                    // A missing template is thrown here so that the single catch below records it
                    // like any other lookup failure.
                    throw new ServiceInvocationException("Action template " + action.getName() + " could not be found in the glossary");
                }
                javascript = javascriptAction.getParameter("Javascript").getDefaultValue();
            } catch (Throwable e) {
                ActionException ae = new ActionException(action.getID(), "ACTION_ERROR");
                ae.addErrorMessageArguments(e.getMessage());
                createActionError(evalAction, result, ae.getLocalizedMessage(),
                        e.getCause() != null ? e.getCause().getClass().getName() : e.getClass().getName());
                log.error(e);
                return;
            }

        }
        // execute javascript
        String cacheId = getCacheId(result.getOverlay(), action);
        ArrayList contextList = null;
        // A context list is passed only for a real cluster id. A null or "defaultContext" cluster
        // passes null.
        if (result.getClusterId() != null && !"defaultContext".equals(result.getClusterId())) {
            contextList = new ArrayList();
            contextList.add(result.getClusterId());
        }
        try {
            // The script sees the resolved parameter map as "parameters" and the result's outcome
            // as "checkResult".
            Map itemsToIncludeInScope = new HashMap();
            itemsToIncludeInScope.put("parameters", parms);
            itemsToIncludeInScope.put("checkResult", result.getResult());

            // A final "return true;" line is appended after the script text before it is executed.
            engine.getConstraintEngineJSInvoker().execute(cacheId, javascript + "\nreturn true;", itemsToIncludeInScope, contextList);
        } catch (Throwable e) {
            ActionException ae = new ActionException(action.getID(), "ACTION_ERROR");
            ae.addErrorMessageArguments(e.getMessage());
            createActionError(evalAction, result, ae.getLocalizedMessage(),
                    e.getCause() != null ? e.getCause().getClass().getName() : e.getClass().getName());
            log.error(e);
            return;
        }
    }

    /**
     * @param action
     * @param parameters a map of action parameters with their respective values
     *                   (once resolved from varied sources, as described above)
     * @return the evaluated action
     */
    private EvaluatedAction createEvaluatedAction(IAction action, HashMap parameters) {

        // Copies the action's model metadata, so the evaluated record stays separate from the
        // model IAction.
        EvaluatedAction evalAction = new EvaluatedAction();
        evalAction.setCategory(action.getCategoryPath());
        evalAction.setDescription(action.getSummary());
        evalAction.setModelActionID(action.getID());
        evalAction.setName(action.getName());
        evalAction.setPriority(action.getPriority());
        evalAction.setRelatedResultName(action.getRelatedResultName());
        evalAction.setType(action.getType());
        // Each resolved parameter becomes one EvaluatedActionParameter that links back to its
        // action. Null values are kept, and HashMap iteration order is unspecified.
        Iterator iter = parameters.keySet().iterator();
        while (iter.hasNext()) {
            String parmName = (String) iter.next();
            EvaluatedActionParameter actParm = new EvaluatedActionParameter();
            actParm.setName(parmName);
            actParm.setValue(parameters.get(parmName));
            actParm.setEvaluatedAction(evalAction);
            evalAction.addParameter(actParm);
        }

        return evalAction;
    }

    /**
     * Returns null when the overlay type declares no result with this name, and the caller then
     * keeps the unconverted value.
     */
    private DatatypeHandler getDataTypeHandlerForResult(String resultName, Overlay overlay) {
        OverlayResult or = getOverlayResult(resultName, overlay);
        if (or != null) {
            return or.getPropertyDataType().getPropertyTypeHandler();
        }
        return null;
    }

    /**
     * Linear search by exact name that returns the first match. getOverlayResults must return an
     * ArrayList, or the cast throws.
     */
    private OverlayResult getOverlayResult(String resultName, Overlay overlay) {
        OverlayType ot = overlay.getOverlayType();
        ArrayList overlayResults = (ArrayList) ot.getOverlayResults();
        Iterator it = overlayResults.iterator();
        while (it.hasNext()) {
            OverlayResult or = (OverlayResult) it.next();
            if (resultName.equals(or.getName())) {
                return or;
            }
        }
        return null;
    }

    private GlobalVariable getGlobalVariable(String variableName, Overlay overlay) {
        // getGlobalVariables must return a Vector, or the cast throws. The first variable with a
        // matching name is returned.
        Vector globalVariables = (Vector) overlay.getGlobalVariables();
        Iterator it = globalVariables.iterator();
        while (it.hasNext()) {
            GlobalVariable gv = (GlobalVariable) it.next();
            if (variableName.equals(gv.getName())) {
                return gv;
            }
        }
        return null;
    }

    private DatatypeHandler getDataTypeHandlerForGV(String variableName, Overlay overlay) {
        GlobalVariable gv = getGlobalVariable(variableName, overlay);
        if (gv != null) {
            return gv.getPropertyDataType().getPropertyTypeHandler();
        }
        return null;
    }

    /**
     * Gives null when the variable is undeclared; the handler is called with null as its second
     * argument.
     */
    private Object convertStringGlobalVariable(String variableName, String value, Overlay overlay) {
        Object result = null;
        DatatypeHandler handler = getDataTypeHandlerForGV(variableName, overlay);
        if (handler != null) {
            result = handler.convertFromObject(value, null);
        }
        return result;
    }

    private Object convertStringResult(String resultName, String resultValue, Overlay overlay) {
        Object result = null;
        DatatypeHandler handler = getDataTypeHandlerForResult(resultName, overlay);
        if (handler != null) {
            result = handler.convertFromObject(resultValue, null);
        }
        return result;
    }

    /**
     * Gives an empty container for the declared data type of the result, or null when the result
     * is undeclared.
     */
    private Object createNewResult(Overlay overlay, String resultName) {
        OverlayResult or = getOverlayResult(resultName, overlay);
        if (or == null) {
            return null;
        }
        String type = or.getDataTypeName();
        return createNewObject(type);
    }

    private Object createNewGlobalVariable(Overlay overlay, String variableName) {
        GlobalVariable gv = getGlobalVariable(variableName, overlay);
        if (gv == null) {
            return null;
        }
        String type = gv.getDataTypeName();
        return createNewObject(type);
    }

    /**
     * Only the exact names "Map" and "List" produce a container. Any other name gives null, which
     * the set handlers report as ACTION_SET_INCORRECT_TYPE.
     */
    private Object createNewObject(String type) {
        if ("Map".equals(type)) {
            return new HashMap();
        } else if ("List".equals(type)) {
            return new ArrayList();
        }
        return null;
    }

    /**
     * Builds an error of stage "Action" and state "Failed", with element id and name from the
     * evaluated action and cluster, context and component from the result, then adds it to the
     * result.
     */
    protected void createActionError(EvaluatedAction action, ConstraintResult result, String message, String errorType) {
        EvaluatedError evalError = new EvaluatedError();
        evalError.setErrorStage("Action");
        evalError.setElementID(action.getModelActionID());
        evalError.setClusterID(result.getClusterId());
        evalError.setContextID(result.getContext());
        evalError.setErrorMessage(message);
        evalError.setErrorType(errorType);
        evalError.setElementName(action.getName());
        evalError.setComponentName(result.getComponentName());
        evalError.setElementState("Failed");
        result.addEvaluatedError(evalError);
    }

    private String getCacheId(Overlay overlay, IAction action) {
        return overlay.getID() + ":" + action.getID();
    }

    /**
     * Only the first parameter with a matching name decides. The result is true only when its
     * value source is "ecostudio", and false when no parameter matches.
     */
    private boolean isParamSourceEcoModeler(String paramName, IAction action) {
        Vector parameters = action.getParameters();
        if (parameters != null && parameters.size() > 0) {
            for (int i = 0; i < parameters.size(); i++) {
                Parameter param = (Parameter) parameters.get(i);
                if (param.getName().equals(paramName)) {
                    return "ecostudio".equals(param.getValueSource());
                }
            }
        }
        return false;
    }
}
