package motive.ecosystem.evaluation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import motive.ecosystem.ConditionalAction;
import motive.ecosystem.Constraint;
import motive.ecosystem.IAction;
import motive.ecosystem.ModelAction;
import motive.ecosystem.Overlay;
import motive.logging.Log;
import motive.utilities.Discoverable;
import motive.utilities.RootModel;
import motive.utilities.cache.IClusterCacheElement;

/**
 * Holds the result of a constraint for a given cluster (or context).  Actions associated with the constraint 
 * associated with this Result object are returned by <code>getActions()</code>.
 */
public class ConstraintResult extends RootModel implements IClusterCacheElement {

    private static final long serialVersionUID = 1L;
    private Overlay overlay;
    private String clusterId;
    private String context;
    private String errorType = null;
    private String message;
    private String result;
    private Constraint constraint;
    private String componentName = "unknown";
    private List actionList;
    private List automaticActionList;
    private String ecoScript;
    private List evaluatedActions;
    private List evaluatedErrors;
    /**
     * Only state 4 lets actions with constraint status "error" fire.
     */
    private int state = 0;
    private Throwable throwable;

    /**
     * Used as both cluster ID and context when no cluster is given.
     */
    public static final String DEFAULT_CONTEXT = new String("defaultContext");
    private static final Log log = Log.getLog(ConstraintResult.class);
    /**
     * Read once at class load, so later changes to the log level do not switch these debug lines
     * on or off.
     */
    private static boolean debugging = log.isDebugEnabled();

    public ConstraintResult(Overlay overlay, Constraint constraint, String clusterId,
            String result, int state, String errorType, String message) {
        setOverlay(overlay);
        setConstraint(constraint);
        // Only null is replaced here. An empty string is kept as the cluster ID, unlike
        // getValidClusterId. A non-null cluster ID leaves context null until setContext is called.
        if (clusterId == null) {
            clusterId = DEFAULT_CONTEXT;
            context = DEFAULT_CONTEXT;
        }
        setClusterId(clusterId);
        setResult(result);
        setMessage(message);
        setState(state);
        setErrorType(errorType);
    }

    /**
     * Returns a list of actions specified in the overlay that may possibly 
     * be fired as the result of the constraint represented by this ConstraintResult.
     * @return a list of ModelAction objects
     */
    public List getActions() {
        // Built lazily and then cached, so later changes to state, result or overlay do not
        // rebuild the list. With a null overlay no list is created, and this returns null on every
        // call.
        if (actionList == null) {
            setActions();
        }
        return actionList;
    }
    
    /**
     * Returns a list of automatic actions associated with the
     * constraint specified in the overlay that may possibly
     * be fired as the result of the constraint represented by this ConstraintResult.
     * @return a list of ModelAction objects
     */
    List getAutomaticActions() {
        // Shares one build with getActions. Whichever is called first fills both lists.
        if (automaticActionList == null) {
            setActions();
        }
        return automaticActionList;
    }

    // NOTE: Only those conditional actions and their actions associated
    // with the constraint will be returned, sorted by descending priority
    private void setActions() {
        // With no overlay both lists stay null.
        if (overlay == null) {
            return;
        }
        // The constraint must be non-null. Its ID is the key for the conditional action.
        ConditionalAction ca = overlay.getConditionalActionById(constraint.getID());
        if (debugging) {
            log.debug("Overlay at evaluation time : " + overlay.getDbId());
            log.debug("Overlay Version at evaluation time : " + overlay.getDbVersion());
            log.debug("Conditional Action : " + ca);
            log.debug("constraint ID : " + constraint.getID());
        }
        // The lists are created before the null check so a missing conditional action yields empty
        // lists. These are cached, so the lookup is not repeated.
        actionList = new ArrayList();
        automaticActionList = new ArrayList();
        if (ca == null) {
            return;
        }
        List actions = ca.getActions();
        Iterator j = actions.iterator();
        while (j.hasNext()) {
            IAction action = (IAction)j.next();
            if (action.getEnabled()) { //only actions that are enabled should be fired
               String status = action.getConstraintStatus();
               if(shouldActionBeFired(status)) {
                   if (action.getAutomatic()) {
                       // Every enabled, matching action must be a ModelAction, or the cast throws.
                       automaticActionList.add((ModelAction)action);
                   } else {
                       actionList.add((ModelAction)action);
                   }
               }
           }
        }

        // Sorts by descending priority; for example 1, 5, 3 becomes 5, 3, 1. Collections.sort is
        // stable, so equal priorities keep the overlay order.
        Comparator comparator = new Comparator() {
            public int compare(Object  first, Object second) {
                return ((IAction)second).getPriority() - ((IAction)first).getPriority();
            }
        };
        Collections.sort(actionList, comparator);
        Collections.sort(automaticActionList,comparator);
    }

    /**
     * A null status never fires. "error" fires only on state 4, and "any" always fires. "true" and
     * "false" match the result ignoring case. Any other status needs an exact, case-sensitive
     * match, so "Yes" against "yes" does not fire.
     */
    private boolean shouldActionBeFired(String status) {
        if (status != null &&
            (status.equalsIgnoreCase("error") && state == 4 ||
            status.equalsIgnoreCase("any") ||
             status.equalsIgnoreCase("true") && result != null && result.equalsIgnoreCase("true") ||
             status.equalsIgnoreCase("false") && result != null && result.equalsIgnoreCase("false") ||
             result != null && result.equals(status))) {
            return true;
        }
        return false;
    }


    /**
     * Returns the ID of the constraint associated with this constraint result.
     * @return the String ID of a constraint
     */
    public String getConstraintId() {
        return constraint.getID();
    }

    /**
     * Returns the name of the cluster to which this constraint result applies.
     * @return the String name of the cluster to which this constraint result applies
     */
    public String getClusterId() {
        return clusterId;
    }

    /**
     * Returns the name of the context to which the cluster 
     * associated with this constraint result belong
     * @return the String name of the context to which the cluster 
     * associated with this constraint result belongs
     */
    public String getContext() {
       return context;
    }
    
    /**
     * Sets the name of the context to assign to this constraint result
     * @param contextId the name of the context
     */
    public void setContext(String contextId) {
        context = contextId;
    }

    /**
     * Returns the error type (if one exists) associated with the 
     * error that caused evaluation to halt.
     * @return the error type associated with the error that 
     * caused evaluation of the constraint to fail.
     */
    public String getErrorType() {
        return errorType;
    }

    /**
     * Set the error type represented by this constraint result.
     * @param errorType the constraint error type
     */
    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    /**
     * The result of evaluation of the constraint.
     * @return the evaluation result.
     */
    public String getResult() {
        return result;
    }

    /**
     * Returns the ID of the element in the model on which the constraint was evaluated.
     * @return the ID of the element in the model on which the constraint was evaluated.
     */
    public String getModelElementId() {
        // This is the base ID held by the constraint, not an ID kept by this result.
        return this.constraint.getBaseID();
    }

    /**
     * Returns a message associated with this constraint.
     * @return a message associated with this constraint.
     */
    public String getMessage() {
        return this.message;
    }

    /**
     * Returns the Constraint object associated with this contraint result
     * @return the Constraint object associated with this contraint result
     */
    public Constraint getConstraint() {
        return this.constraint;
    }    

    /**
     * Returns the eco-script.
     * @return the eco-script contained within the constraint
     */
    public String getEcoScript() {
        return ecoScript;
    }

    /**
     * Sets the eco-script
     * @param script the eco-script contained within the constraint
     */
    public void setEcoScript(String script) {
        this.ecoScript = script;
    }
    
    /**
     * @return id of constraint
     */
    public String getId() {
        // The ID is the constraint's, so results of one constraint on different clusters share it.
        return getConstraintId();
    }

    /**
     * Returns the state of this constraint result
     * @return an integer representing the state associated with this constraint result
     */
    public int getState() {
        return state;
    }

    /**
     * Sets the state of this constraint result
     * @param state an integer value representing the state to be set for this constraint result
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * Returns the state represented by a string
     * @see Discoverable
     * @return the state represented by a String
     */
    public String getStateString() {
        return Discoverable.getStateString(getState());
    }

    /**
     * Returns the result as an object.
     * @return the result of evaluating a constraint as an object.
     */
    public Object getValue() {
        return getResult();
    }

    /**
     * Set the name of the cluster to which this constraint applies
     * @param clusterId the name of the cluster
     */
    public void setClusterId(String clusterId) {
        this.clusterId = clusterId;
    }

    /**
     * This method only logs a warning.
     * @param id the ID of a constraint.
     */
    public void setId(String id) {
        // The ID always derives from the constraint, so the argument is ignored.
        log.warn("There is no reason to ball ConstraintResult.setId()");
    }

    /**
     * Sets a message associated with this constraint result.
     * @param message a message associated with this constraint
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returns the overlay containing the constraint represented by this ConstraintResult.
     * @return the overlay containing the constraint associated with this ConstraintResult
     */
    public Overlay getOverlay() {
        return overlay;
    }

    /**
     * Set the overlay containing the constraint represented by this ConstraintResult
     * @param overlay the overlay containing the constraint represented by this ConstraintResult
     */
    public void setOverlay(Overlay overlay) {
        this.overlay = overlay;
    }

    /**
     * Sets the result of evaluating a constraint as a String.
     * @param result the result of the evaluation
     */
    public void setResult(String result) {
        this.result = result;
    }

    /**
     * Sets the Constraint object associated with this constraint result.
     * @param constraint the Constraint that is associated with this ConstraintResult object
     */
    public void setConstraint(Constraint constraint) {
        this.constraint = constraint;
    }

    /**
     * Maps both null and the empty string to the default context.
     */
    public static String getValidClusterId(String id) {
        if (id == null || id.equals("")) {
            id = DEFAULT_CONTEXT;
        }
        return id;
    }

    /**
     * Returns a list of the actions evaluated (to date) for this constraint.  
     * @return a List of EvaluatedAction objects.
     */
    public List getEvaluatedActions() {
        // Null until something is added or set.
        return evaluatedActions;
    }

    /**
     * Sets a list of the actions evaluated (to date) for this constraint.
     * @param evaluatedActions a List of EvaluatedAction objects.
     */
    public void setEvaluatedActions(List evaluatedActions) {
        this.evaluatedActions = evaluatedActions;
    }

    /**
     * Adds an evaluated action to this constraint result.
     * @param evaluatedAction the action to add
     */
    public void addEvaluatedAction(EvaluatedAction evaluatedAction) {
        if (evaluatedActions == null) {
            evaluatedActions = new ArrayList();
        }
        evaluatedActions.add(evaluatedAction);
    }
    
    /**
     * Adds an evaluated error to this constraint result.
     * @param evaluatedError the error to add
     */
    public void addEvaluatedError(EvaluatedError evaluatedError) {
        if (evaluatedErrors == null) {
            evaluatedErrors = new ArrayList();
        }
        evaluatedErrors.add(evaluatedError);
    }

    /**
     * Returns a list of errors associated in the constraint result.
     * @return a list of EvaluatedError objects associated with the constraint result.
     */
    public List getEvaluatedErrors() {
        // Null until something is added or set.
        return evaluatedErrors;
    }
    
    /**
     * Replaces the list of errors associated with this constraint result.
     * @param evaluatedErrors a List of EvaluatedError objects
     */
    public void setEvaluatedErrors(List evaluatedErrors) {
        this.evaluatedErrors = evaluatedErrors;
    }
    
    /**
     * Convenience method to retrieve the EvaluatedError object whose element ID matches the given ID.
     * @param elementId the ID of the action
     * @return the matching EvaluatedError, or null if none
     */
    public EvaluatedError getEvaluatedError(String elementId) {
        if (evaluatedErrors == null) {
            return null;
        }
        Iterator it = evaluatedErrors.iterator();
        while (it.hasNext()) {
            EvaluatedError err = (EvaluatedError)it.next();
            // Each stored error needs a non-null element ID. The first match wins, and a null
            // argument never matches.
            if (err.getElementID().equals(elementId)) {
                return err;
            }
        }
        return null;
    }

    /**
     * Returns the subclass of java.lang.Throwable responsible for having halted evaluation of a constraint
     * to occur.  
     * @return the subclass of throwable that stopped evaluation of the constraint.
     */
    public Throwable getThrowable() {
        return throwable;
    }

    /**
     * Records the java.lang.Throwable subclass that stopped evaluation of a constraint to occur.
     * @param throwable the throwable that stopped evaluation
     */
    protected void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }
    
    /**
     * returns true if the context is equal to the passed-in context.
     * @param context String
     * @return boolean
     */
    public boolean contextIsEqual(String context)
    {
      // The argument must be non-null. If this result has no context, the answer is false.
      return context.equals(getContext());
    }

    public String getComponentName() {
        return componentName;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }
}
