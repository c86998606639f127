package motive.ecosystem.evaluation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.event.EventListenerList;

import motive.ecosystem.Component;
import motive.ecosystem.Constraint;
import motive.ecosystem.EcoModel;
import motive.ecosystem.ModelConstraint;
import motive.ecosystem.ModelElement;
import motive.ecosystem.ModelProperty;
import motive.ecosystem.OptionSet;
import motive.ecosystem.Overlay;
import motive.ecosystem.OverlayType;
import motive.ecosystem.Snapshot;
import motive.ecosystem.SnapshotState;
import motive.ecosystem.evaluation.exceptions.ConstraintException;
import motive.ecosystem.executionAuditing.IExecutionAuditor;
import motive.logging.Log;
import motive.utilities.ExecutionSupervisor;
import motive.utilities.cache.IClusterCacheElement;

/**
 * 
 * Evaluate an EcoModel against an Overlay and a Snapshot
 * 
 */
public class ConstraintEngine {

  /** Key value used to refer to the checks entry set */
  public static final String CHECK_MAP = "checks";

  /** Key value used to refer to the global variables entry set */
  public static final String GLOBAL_VARIABLES = "globalVariables";

  /** Key value used to refer to the results entry set */
  public static final String RESULT_VARIABLES = "results";

  /** Key value used to refer to the property cache */
  public static final String PROPERTY_CACHE = "PropertyCache";

  /**
   * Key value used to refer to the model manager. Currently the same as the
   * PROPERTY_CACHE.
   */
  public static final String MODEL_MANAGER = "modelManager";

  /**
   * Checks map whose allowed keys grow during evaluation: each constraint's name is added just
   * before that constraint runs.
   */
  private ChecksMap checksMap = null;

  /** Object that runs javascript in a new scope */
  ConstraintEngineJSInvoker jsInvoker = null;

  /**
   * Element ids or cluster ids from snapshot states whose discovery state is not 2. Filled once in
   * the constructor and consulted before every evaluation.
   */
  private Vector excludedElements = new Vector();

  private IExecutionAuditor auditor = null;

  /**
   * ConstraintEngine - constructor
   * 
   * @param theOverlay
   *          Overlay - overlay that has the checks to evaluate
   * @param theSnapshot
   *          Snapshot - snapshot that has the values of ModelProperties
   * @param theModel
   *          EcoModel - model that has the constraints
   * @param results
   *          EvaluationResult - the evaluation object that will store the
   *          results of the checks
   */
  public ConstraintEngine(Overlay theOverlay, Snapshot theSnapshot,
      EcoModel theModel, EvaluationResult results) {
    // Passes no supervisor and no auditor, so scripts run without timeout checks and nothing is
    // audited.
    this(theOverlay, theSnapshot, theModel, results, null, null);
  }

  /**
   * ConstraintEngine - constructor
   * 
   * @param theOverlay
   *          Overlay - overlay that has the checks to evaluate
   * @param theSnapshot
   *          Snapshot - snapshot that has the values of ModelProperties
   * @param theModel
   *          EcoModel - model that has the constraints
   * @param results
   *          EvaluationResult - the evaluation object that will store the
   *          results of the checks
   * @param executionSupervisor
   *          ExecutionSupervisor - used to check for timeouts
   * @param auditor
   *          IExecutionAuditor - if supplied, will be used to audit checks and
   *          cartridges. If null, no auditing will be performed
   */
  @SuppressWarnings({ "unchecked" })
  public ConstraintEngine(Overlay theOverlay, Snapshot theSnapshot,
      EcoModel theModel, EvaluationResult results,
      ExecutionSupervisor executionSupervisor,
      IExecutionAuditor auditor) {
    overlay = theOverlay;
    model = theModel;
    // The snapshot is bound to the model before it is exposed to scripts as both the property
    // cache and the model manager.
    theSnapshot.setEcoModel(model);
    snapshot = theSnapshot;
    globalVariablesMap = new GlobalVariablesMap();
    resultsMap = new ResultsMap();

    // by default we won't require the results and global map keys to be
    // declared. When an overlayType is set in the overlay and the declared keys
    // are set correctly this should be set to true
    resultsMap.setRequireDeclaredKeys(false);

    this.auditor = auditor;

    // Allowed keys come only from the overlay and its type. With no overlay, both maps keep their
    // empty allowed lists.
    if (overlay != null) {
      globalVariablesMap.setAllowedKeyList(overlay.getGlobalVariables());
      OverlayType overlayType = overlay.getOverlayType();
      if (overlayType != null) {
        resultsMap.setAllowedKeyList(overlayType.getOverlayResults());
      }
    }

    // Each key becomes a global name in the evaluation-wide script scope. PROPERTY_CACHE and
    // MODEL_MANAGER both refer to the same snapshot.
    HashMap scopeMap = new HashMap();
    scopeMap.put(GLOBAL_VARIABLES, globalVariablesMap);
    scopeMap.put(RESULT_VARIABLES, resultsMap);
    scopeMap.put(PROPERTY_CACHE, snapshot);
    scopeMap.put(MODEL_MANAGER, snapshot);
    evaluationResult = results;
    checksMap = new ChecksMap(evaluationResult);
    scopeMap.put(CHECK_MAP, checksMap);
    // Every scope entry must be in the map before this call, because the invoker builds its
    // evaluation-wide scope from the map in its constructor.
    jsInvoker = new ConstraintEngineJSInvoker(scopeMap, executionSupervisor);
    // Both steps read the snapshot, so they must follow its assignment. The discovered map must
    // exist before evaluate, because isDiscovered dereferences it.
    setExcludedComponents();
    discoveredComponentMap = buildDiscoveredComponentMap(snapshot, model);
  }

  public synchronized void removeEngineListener(EngineEventListener listener) {
    engineListeners.remove(EngineEventListener.class, listener);
  }

  /**
   * addEngineListeners - adds an engine event listener to this engine
   * 
   * @param listener
   *          EngineEventListener - to add to this engine
   */
  public synchronized void addEngineListener(EngineEventListener listener) {
    engineListeners.add(EngineEventListener.class, listener);
  }

  /**
   * evaluates all the constraints in the model against their respective
   * components in the snapshot that are discovered
   * 
   */
  @SuppressWarnings({ "unchecked" })
  public void evaluate() {
    // Audit values are declared outside the try so the finally block can close the audit record.
    // completed stays false unless both passes and the stop event finish.
    String handle = null;
    long startT = 0;
    String type = null;
    String elementName = null;
    String modelName = null;
    boolean completed = false;
    try {
      if (auditor != null) {
        startT = System.currentTimeMillis();
        type = "OVERLAY";
        // When an auditor is supplied, the overlay must be non-null. Its name is used for both the
        // element and the model.
        elementName = overlay.getName();
        modelName = overlay.getName();
        handle = auditor.auditModelElementStart(startT, type, elementName,
            modelName);
      }

      // Start Engine
      fireEngineStarted(new EngineEvent(this));

      // Compute Model Constraints
      evaluateModelConstraints();

      // Compute Component Constraints
      evaluateComponentConstraints();

      // Stop Engine
      fireEngineStopped(new EngineEvent(this));

      // mark the auditor as completed.
      completed = true;
    } catch (Exception e) {
      // Checked exceptions from evaluation or listeners are rethrown unchecked. The finally block
      // still records the audit end before the exception propagates.
      throw new RuntimeException(e);
    } finally {
      if (auditor != null) {
        long endT = System.currentTimeMillis();
        auditor.auditModelElementEnd(startT, endT, type, elementName,
            modelName, handle, completed);
      }
    }
  }

  /**
   * fireEngineStarted - throws an engine started event
   * 
   * @param event
   *          EngineEvent - the event that has the information of the engine
   */
  protected void fireEngineStarted(EngineEvent event) {
    // EventListenerList returns (class, listener) pairs, so listeners sit at odd indexes. Stepping
    // back from length - 2 visits the most recently added listener first. For example, with two
    // listeners the length is 4 and i takes the values 2, then 0.
    Object[] listeners = engineListeners.getListenerList();
    // Process the listeners last to first, notifying those
    // that are interested in this event
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      ((EngineEventListener) listeners[i + 1]).engineStarted(event);
    }
  }

  /**
   * fireEngineStopped - throws an engine stopped event
   * 
   * @param event
   *          EngineEvent - the event that has the information of the engine
   */
  protected void fireEngineStopped(EngineEvent event) {
    Object[] listeners = engineListeners.getListenerList();
    // Process the listeners last to first, notifying those
    // that are interested in this event
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      ((EngineEventListener) listeners[i + 1]).engineStopped(event);
    }
  }

  /**
   * fireConstraintPassed - throws a constraint passed event
   * 
   * @param event
   *          EngineEvent - the event that has the information of the
   *          ConstraintResult
   */
  protected void fireConstraintPassed(EngineEvent event) {
    Object[] listeners = engineListeners.getListenerList();
    // Process the listeners last to first, notifying those
    // that are interested in this event
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      ((EngineEventListener) listeners[i + 1]).constraintPassed(event);
    }
  }

  /**
   * fireConstraintError - throws a constraint error event
   * 
   * @param event
   *          EngineEvent - the event that has the information of the
   *          ConstraintResult
   */
  protected void fireConstraintError(EngineEvent event) {
    Object[] listeners = engineListeners.getListenerList();
    // Process the listeners last to first, notifying those
    // that are interested in this event
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      ((EngineEventListener) listeners[i + 1]).constraintError(event);
    }
  }

  /**
   * notifyListeners - notifies the engine listeners that a constraint has been
   * evaluated
   * 
   * @param constraint
   *          Constraint - constraint that was evaluated
   * @param clusterId
   *          String - the cluster that was evaluated against
   * @param retVal
   *          Object - obtained by evaluating the constraint
   * @throws Exception
   */
  protected void notifyListeners(Constraint constraint, String clusterId,
      Object retVal) throws Exception {
    // notify the listeners
    if (retVal != null) {
      // A Throwable result fires an error event with its message. Any other non-null result fires
      // a passed event with its toString. A null result only logs at debug level and fires no
      // event.
      if (retVal instanceof java.lang.Throwable) {
        Throwable t = (Throwable) retVal;
        fireConstraintError(createEvent(constraint, clusterId,
            4, t.getMessage(), null, null));
      } else {
        fireConstraintPassed(createEvent(constraint, clusterId,
            2, null, null, retVal.toString()));
      }
    } else {
      if (log.isDebugEnabled()) {
        log
            .debug("Unexpected null result from constraint named - "
                + constraint.getName() + "with ID - " + constraint.getID()
                + " - for clusterId - " + clusterId + " -");
      }
    }
  }

  /**
   * notifyListeners - notifies listeners about the result stored in the
   * constraintResult
   * 
   * @param constraintResult
   * @throws Exception
   */
  protected void notifyListeners(ConstraintResult constraintResult)
      throws Exception {
    // The presence of a throwable alone decides between the error event and the passed event.
    if (constraintResult.getThrowable() != null) {
      fireConstraintError(createEvent(constraintResult));
    } else {
      fireConstraintPassed(createEvent(constraintResult));
    }
  }

  /**
   * createEvent - creates an engine event
   * 
   * @param constraint
   *          Constraint - constraint that was evaluated
   * @param clusterId
   *          String - the cluster that was evaluated against
   * @param state
   *          int - passed, error, etc.
   * @param message
   *          String - optional message
   * @param errorType
   *          String - if an error, description of what type
   * @param result
   *          String - result of running the test
   * @return EngineEvent - an event object
   */
  protected EngineEvent createEvent(Constraint constraint, String clusterId,
      int state, String message, String errorType, String result) {
    EngineEvent event = null;
    String id = constraint.getID();

    if (constraint == null) {
      String msg = "Invalid evaluationConstraintCache, id = " + id;
      if (debugging) log.debug(msg);
      throw new RuntimeException(msg);
    }
    event = new EngineEvent(this, constraint, clusterId, state, message,
        errorType, result);
    return event;
  }

  /**
   * createEvent - create an engine event
   * 
   * @param constraintResult
   *          ConstraintResult
   * @return EngineEvent
   */
  protected EngineEvent createEvent(ConstraintResult constraintResult) {

    // A result without a constraint id cannot become an event. It raises an unchecked exception
    // instead.
    if (constraintResult == null || constraintResult.getConstraintId() == null) {
      String msg = "Invalid ConstraintResult";
      if (debugging) log.debug(msg);
      throw new RuntimeException(msg);
    }
    EngineEvent event = new EngineEvent(this, constraintResult);
    return event;
  }

  /**
   * evaluateModelConstraints - go through the model's list of constraints and
   * evaluate them against the cache
   * 
   */
  protected void evaluateModelConstraints() throws Exception {
    // Model constraints run before overlay checks because evaluate calls this first. They belong
    // to no component, so each runs once with no cluster id. An overlay adds its own to the model's.
    Iterator it = (overlay != null ? overlay : model).getConstraints().iterator();
    while (it.hasNext()) {
      evaluateConstraint((Constraint) it.next(), null);
    }
  }

  /**
   * evaluateConstraints - go through a list of constraints and evaluate them
   * against the cache
   * 
   * @param constraints
   *          Collection - list of constraints
   */
  @SuppressWarnings({ "unchecked" })
  protected void evaluateConstraints(Collection constraints) throws Exception {
    // Every element must be a ComponentConstraint, or the cast below fails. Evaluation follows the
    // sorted order, not the caller's order.
    constraints = orderConstraintList(constraints);
    Iterator constraintIterator = constraints.iterator();
    while (constraintIterator.hasNext()) {
      ComponentConstraint componentConstraint = (ComponentConstraint) constraintIterator
          .next();
      evaluateComponentConstraint(componentConstraint);
    }
  }

  /**
   * shouldEvaluateConstraint - whether or not to evaluate fthe componentConstraint
   * 
   * @param constraint
   *          Constraint
   * @return
   */
  protected boolean shouldEvaluateConstraint(Constraint constraint,
      String clusterSpecificId) {
    // Without a cluster id, the component id is checked. With one, only the cluster id is checked,
    // so one excluded cluster does not block the others.
    if (clusterSpecificId == null) {
      return !excludedElements.contains(constraint.getComponentId());
    } else {
      return !excludedElements.contains(clusterSpecificId);
    }
  }

  /**
   * String - evaluateComponentConstraint - evaluate a single componentConstraint against
   * the snapshot
   * 
   * @param componentConstraint
   *          ComponentConstraint - the relationship between a component and its
   *          constraint
   * @return the results of evaluating the componentConstraint
   */
  protected String evaluateComponentConstraint(
      ComponentConstraint componentConstraint) throws Exception {
    String returnValue = null;
    boolean isCluster = false;

    Constraint constraint = componentConstraint.getConstraint();
    Component component = componentConstraint.getComponent();

    // A component is treated as clustered if it is clustered itself or its parent OptionSet is.
    isCluster = component.isCluster();

    // Support for a grouped-clustered OptionSet with a cluster identifier
    ModelElement parent = component.getParent();
    if (parent != null && parent instanceof OptionSet) {
      OptionSet os = (OptionSet) parent;
      if (os.isCluster())
        isCluster = true;
    }

    // A clustered component with no discovered cluster ids is not evaluated and returns null. A
    // non-clustered one runs once with no cluster id. With several cluster ids, only the last
    // result is returned.
    Vector clusterIdVector = discoveredClusterIds(component);
    if (!isCluster) {
      returnValue = evaluateConstraint(constraint, null);
    } else if (clusterIdVector.size() > 0) {

      Iterator it = clusterIdVector.iterator();
      while (it.hasNext()) {
        returnValue = evaluateConstraint(constraint, it.next().toString());
      }
    }
    return returnValue;
  }

  protected String evaluateConstraint(Constraint constraint, String clusterId)
      throws Exception {
    // Excluded cluster ids return before a result object exists, so nothing is stored and no
    // listener hears about it.
    if (this.excludedElements.contains(clusterId))
      return null;

    String returnValue = null;
    ArrayList contextList = null;
    // When present, the cluster id is the single context handed to the script.
    if (clusterId != null) {
      contextList = new ArrayList();
      contextList.add(clusterId);
    }
    // The result starts with state 2 and a null value. It is stored only if
    // shouldEvaluateConstraint lets the constraint run.
    ConstraintResult constraintResult = new ConstraintResult(overlay,
        constraint, clusterId, returnValue, 2,
        null, null);
    if (constraint instanceof ModelConstraint) {
      constraintResult.setComponentName(((ModelConstraint) constraint)
          .getModelElement().getName());
    }

    if (shouldEvaluateConstraint(constraint, clusterId)) {
      String handle = null;
      long startT = 0;
      String type = null;
      String elementName = null;
      String modelName = null;
      boolean completed = false;
      try {
        if (auditor != null) {
          // start audit check
          startT = System.currentTimeMillis();
          type = "CHECK";
          elementName = constraint.getName();
          modelName = overlay.getName();
          handle = auditor.auditModelElementStart(startT, type, elementName,
              modelName);
        }

        // Allow the check map to accept the constraint's name as a key
        checksMap.addAllowedKey(constraint.getName());

        if (debugging) {
          log.debug("evaluating constraint: " + constraint.getName() + "\n\t"
              + constraint.getScript());
        }

        // The cache id combines overlay and constraint ids. For example, overlay "ov1" with
        // constraint "c7" gives "ov1:c7", so the same constraint under another overlay is compiled
        // separately.
        Object result = jsInvoker.execute(getCacheId(overlay, constraint),
            constraint, null, contextList);

        // if we make it to here than no exception was thrown
        completed = true;

        // A null script value is recorded as an empty string, so a passing result never carries
        // null.
        if (result != null) {
          returnValue = result.toString();
        } else {
          returnValue = "";
        }
        if (debugging) log.debug("value of constraint: " + returnValue);
        constraintResult.setResult(returnValue);

        constraintResult.setState(2);

      } catch (ConstraintVariableException cve) {
        // Undeclared-key failures from the script maps are kept as they are. The error type comes
        // from the cause when there is one.
        if (debugging) log.debug("exception evaluating constraint: "
            + cve.getMessage());
        constraintResult.setState(4);
        constraintResult.setMessage(cve.getLocalizedMessage());
        constraintResult.setThrowable(cve);
        constraintResult.setResult(null);
        if (cve.getCause() != null) {
          constraintResult.setErrorType(cve.getCause().getClass().getName());
        } else {
          constraintResult.setErrorType(cve.getClass().getName());
        }
      } catch (Throwable t) {
        if (debugging) log.debug("exception evaluating constraint: "
            + t.getMessage());

        // Any exceptions related to compilation or execution of constraints
        // will be seen as constraint errors.
        ConstraintException ce = new ConstraintException(constraint.getID(),
            "test");
        // Other throwables are wrapped in a ConstraintException carrying the constraint id. Only
        // the stack trace and message are copied; the original is not attached as the cause.
        ce.setStackTrace(t.getStackTrace());
        ce.addErrorMessageArguments(t.getMessage());

        constraintResult.setState(4);
        constraintResult.setMessage(ce.getLocalizedMessage());
        constraintResult.setThrowable(ce);
        constraintResult.setResult(null);
        if (t.getCause() != null) {
          constraintResult.setErrorType(t.getCause().getClass().getName());
        } else {
          constraintResult.setErrorType(t.getClass().getName());
        }
      } finally {
        // get the context Id associated with the clusterId of this component
        String clusterContextID = snapshot.getContextIdForClusterId(clusterId);
        // A null or blank context id falls back to ConstraintResult.DEFAULT_CONTEXT.
        if (clusterContextID == null || "".equals(clusterContextID.trim()))
          clusterContextID = ConstraintResult.DEFAULT_CONTEXT;
        constraintResult.setContext(clusterContextID);

        // Storing and notifying sit in finally, so every evaluated constraint yields one stored
        // result and one event, whether it passed or failed.
        evaluationResult.putValue(constraintResult);

        notifyListeners(constraintResult);

        if (auditor != null) {
          // end audit check
          long endT = System.currentTimeMillis();
          auditor.auditModelElementEnd(startT, endT, type, elementName,
              modelName, handle, completed);
        }
      }

    }
    return returnValue;
  }

  /**
   * evaluateComponentConstraints
   * 
   */
  @SuppressWarnings({ "unchecked" })
  protected void evaluateComponentConstraints() throws Exception {
    // Checks come only from the overlay. Without one, only model constraints run.
    if (overlay == null) { return; }
    ArrayList componentConstraintList = new ArrayList();
    Collection components = model.getComponents();
    Iterator it = components.iterator();
    while (it.hasNext()) {
      Component component = (Component) it.next();
      Iterator checkIterator = overlay.getChecks(component).iterator();
      while (checkIterator.hasNext()) {
        Constraint constraint = (Constraint) checkIterator.next();
        componentConstraintList.add(new ComponentConstraint(component,
            constraint));
      }
      // For option sets, checks are added for each option whose component is discovered.
      if (component instanceof OptionSet) {
        addOptionConstraints(component, componentConstraintList);
      }
    }
    evaluateConstraints(componentConstraintList);
  }

  private EventListenerList engineListeners = new EventListenerList();

  private Overlay overlay;

  private EcoModel model;

  private Snapshot snapshot;

  @SuppressWarnings({ "unused" })
  private Set constraintsToEvaluate;

  private static Log log = Log.getLog(ConstraintEngine.class);

  private static boolean debugging = log.isDebugEnabled();

  private EvaluationResult evaluationResult = null;

  /** Object that maps from GLOBAL_VARIABLES keys to their values */
  private GlobalVariablesMap globalVariablesMap = null;
  private ResultsMap resultsMap = null;
  private HashMap discoveredComponentMap = null;

  /**
   * orderConstraintList - orders the components in the list by their relative
   * of evaluation
   * 
   * @param componentConstraintList
   * @return
   */
  @SuppressWarnings({ "unchecked" })
  private ArrayList orderConstraintList(Collection componentConstraintList) {
    // Builds a new list and leaves the input untouched. Arrays.sort on objects is stable, so
    // entries that compare equal keep their input order.
    ArrayList sortedArrayList = new ArrayList();

    if (componentConstraintList.size() == 0) { return sortedArrayList; }
    Object[] constraintArray = componentConstraintList.toArray();
    Arrays.sort(constraintArray, new ComponentConstraintEvaluationOrderComparator());
    for (int index = 0; index < constraintArray.length; index++) {
      sortedArrayList.add(constraintArray[index]);
    }
    return sortedArrayList;
  }

  private HashMap buildDiscoveredComponentMap(Snapshot snapshot,
      EcoModel model) {
    HashMap map = new HashMap();
    Vector mappedClusterIds = new Vector();
    // Each cached value is mapped to a component; values whose property belongs to no component
    // are skipped. Every component with at least one value gets an entry, even one with an empty
    // cluster list.
    Iterator valueIterator = snapshot.getAllValues().iterator();
    while (valueIterator.hasNext()) {
      IClusterCacheElement element = (IClusterCacheElement) valueIterator
          .next();
      String propertyId = element.getId();
      String clusterId = element.getClusterId();
      Component component = getComponentForProperty(propertyId, model);
      if (component == null) {
        continue;
      }
      String componentId = component.getId();
      if (!map.containsKey(componentId)) {
        map.put(component.getId(), new Vector());
      }
      // Each cluster id is recorded at most once per component. Repeats are skipped with continue.
      if (clusterId != null) {
        Vector clusterIdVector = (Vector) map.get(component.getId());
        if (clusterIdVector.contains(clusterId)) {
          continue;
        } else {
          // The cluster id is recorded only when the property is among the component's own
          // properties.
          Iterator propertyIterator = component.getProperties().iterator();
          while (propertyIterator.hasNext()) {
            ModelProperty property = (ModelProperty) propertyIterator.next();
            if (property.getId().equals(propertyId)
                && !clusterIdVector.contains(clusterId)) {
              clusterIdVector.add(clusterId);
              mappedClusterIds.add(clusterId);
            }
          }
          map.put(componentId, clusterIdVector);
        }
      }
    }
    return map;
  }

  /**
   * getComponentForProperty - obtains the component that has the propertyId,
   * looking also into the options of option sets. If a matching component is
   * not found null is returned.
   * 
   * @param propertyId
   *          String - property Id
   * @param model
   *          EcoModel - model to search in.
   * @return
   */
  private Component getComponentForProperty(String propertyId, EcoModel model) {
    // Option properties of an option set are checked before the set's own properties. The first
    // match in model order wins, and null is returned when nothing matches.
    Component foundComponent = null;
    Vector componentVector = model.getComponents();
    Iterator componentIterator = componentVector.iterator();
    while (componentIterator.hasNext()) {
      Component component = (Component) componentIterator.next();
      // check the option set properties
      if (component instanceof OptionSet) {
        OptionSet optionSet = (OptionSet) component;
        Iterator optionIterator = optionSet.getOptions().iterator();
        while (optionIterator.hasNext()) {
          OptionSet.Option option = (OptionSet.Option) optionIterator.next();
          if (optionHasProperty(option, propertyId)) { return option
              .getComponent(); }
        }
      }

      Iterator it = component.getProperties().iterator();
      while (it.hasNext()) {
        ModelProperty p = (ModelProperty) it.next();
        if (p.getId().equals(propertyId)) { return component; }
      }
    }

    return foundComponent;
  }

  private boolean optionHasProperty(OptionSet.Option option, String propertyId) {
    Iterator optionProperties = option.getProperties().iterator();
    while (optionProperties.hasNext()) {
      ModelProperty property = (ModelProperty) optionProperties.next();
      if (property.getId().equals(propertyId)) { return true; }
    }
    return false;
  }

  /**
   * isDiscovered - returns true if the component is discovered
   * 
   * @param component
   *          Component
   * @return boolean - true of the component is discovered
   */
  private boolean isDiscovered(Component component) {
    // A component counts as discovered if the snapshot holds any value for it, even when its
    // cluster list is empty.
    return (discoveredComponentMap.get(component.getId()) != null);
  }

  /**
   * discoveredClusterIds - returns a collection of cluster Id s for the
   * component
   * 
   * @param component
   *          Component
   * @return Vector - that has the list of clusterIds. The vector will be empty
   *         if there are no discovered clusterIds for the component.
   */
  private Vector discoveredClusterIds(Component component) {
    // When discovered, the map's own vector is returned rather than the new one, so callers share
    // it with the map.
    Vector clusterIdVector = new Vector();
    if (isDiscovered(component)) {
      clusterIdVector = (Vector) discoveredComponentMap.get(component.getId());
    }
    return clusterIdVector;
  }

  /**
   * addOptionConstraints - adds relationships for the option set if the options
   * are discovered.
   * 
   * @param optionSetComponent
   *          Component
   * @param constraintList
   *          Collection - collection to add to
   */
  @SuppressWarnings({ "unchecked" })
  private void addOptionConstraints(Component optionSetComponent,
      Collection constraintList) {
    OptionSet optionSet = (OptionSet) optionSetComponent;
    Iterator optionIterator = optionSet.getOptions().iterator();
    while (optionIterator.hasNext()) {
      OptionSet.Option option = (OptionSet.Option) optionIterator.next();
      Component component = option.getComponent();
      if (isDiscovered(component)) {
        Iterator constraintIterator = overlay.getChecks(component).iterator();
        while (constraintIterator.hasNext()) {
          Constraint constraint = (Constraint) constraintIterator.next();
          constraintList.add(new ComponentConstraint(component, constraint));
        }
      }
    }
  }

  /** Get the GlobalVariables map associated with the constraint engine */
  public GlobalVariablesMap getGlobalVariablesMap() {
    return globalVariablesMap;
  }

  /** Set the globalVariablesMap overriding existing map */
  public void setGlobalVariablesMap(GlobalVariablesMap globalVariablesMap) {
    this.globalVariablesMap = globalVariablesMap;
  }

  /** Get the reasult map associated with the constraint engine */
  public ResultsMap getResultsMap() {
    return resultsMap;
  }

  /** Set the resultsMap overriding the existing resultsMap */
  public void setResultsMap(ResultsMap resultsMap) {
    this.resultsMap = resultsMap;
  }

  private void setExcludedComponents() {
    Iterator it = snapshot.getAllStates().iterator();
    while (it.hasNext()) {
      SnapshotState state = (SnapshotState) it.next();
      // Any state whose discovery state is not 2 is excluded. A clustered state excludes only its
      // cluster id; otherwise the element id is excluded.
      if (state.getDiscoveryState() != 2) {
        if (state.getClusterId() == null) {
          excludedElements.add(state.getId());
        } else {
          excludedElements.add(state.getClusterId());
        }
      }
    }
  }

  private String getCacheId(Overlay overlay, Constraint constraint) {
    // Gives the "overlayId:constraintId" key used for the compiled-script cache, or the
    // constraint id alone when there is no overlay.
    return (overlay != null ? overlay.getID() + ":" : "") + constraint.getID();
  }

  public ConstraintEngineJSInvoker getConstraintEngineJSInvoker() {
    return jsInvoker;
  }
}
