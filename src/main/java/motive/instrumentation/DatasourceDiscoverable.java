/*
 * Discovers one datasource of a monitored component in two phases: detection, which checks access
 * to the component, and login validation, which checks authentication. Each phase runs a
 * configured script over named parameters, first prompting for any prompted ones, and retries
 * while the prompter allows. The constructor reads the datasource configuration for this key and
 * builds one PropertyDiscoverable per parameter directive, sorting each into detection,
 * connection, prompted and pre-script collections through addParameter. doDiscover runs detection,
 * then validation, then discovers and caches the remaining parameters, stopping early on cancel or
 * skip. Failures surface as component access exceptions in detection and component auth exceptions
 * in validation, and setState can cascade a new state to unfinished parameters and to monitor
 * properties that list this datasource.
 */
package motive.instrumentation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import motive.ecosystem.discovery.directives.DataSourceDirective;
import motive.ecosystem.discovery.directives.DiscoveryDirective;
import motive.ecosystem.discovery.directives.ParameterDirective;
import motive.ecosystem.exceptions.RepositoryException;
import motive.ecosystem.exceptions.ResourceNotFoundException;
import motive.instrumentation.datasource.config.DataSourceConfigInfo;
import motive.instrumentation.datasource.config.DataSourceListConfig;
import motive.instrumentation.datasourcemgr.DatasourceMgr;
import motive.instrumentation.exceptions.ComponentAccessException;
import motive.instrumentation.exceptions.ComponentAuthException;
import motive.instrumentation.exceptions.PropertyDiscoveryException;
import motive.instrumentation.exceptions.SnapshotException;
import motive.instrumentation.prompt.Prompt;
import motive.logging.Log;
import motive.utilities.Discoverable;

public class DatasourceDiscoverable extends EcosystemDiscoverable implements Cloneable {
  private static Log log = Log.getLog(DatasourceDiscoverable.class);
  private static boolean debugging = log.isDebugEnabled();
  /**
   * Prompter for validation; it holds prompted connection parameters that are not also detection
   * parameters.
   */
  private GroupPromptDiscoverable connectionGroupPrompt;
  /**
   * Prompter for detection; it holds every prompted detection parameter.
   */
  private GroupPromptDiscoverable detectionGroupPrompt;
  private DataSourceDirective datasourceDirective;
  private String detectionScript;
  private String key;
  /**
   * The detection, connection and all-parameter lists hold DatasourceParameter objects in
   * directive order, and a parameter flagged for both phases appears in both phase lists.
   */
  private List detectionParameters;
  private List connectionParameters;
  private List allParameters;
  /**
   * Non-prompted detection parameters, including those also flagged for connection, discovered
   * just before the detection script runs.
   */
  private Collection preDetectionParameters;
  /**
   * Non-prompted parameters flagged for connection only, discovered just before the validation
   * script runs.
   */
  private Collection preLoginValidationParameters;
  private String validationScript;

  /**
   * Builds a fresh instance from the same directive, monitor and contexts, so its parameters are
   * rebuilt by the constructor rather than shared, then copies the current script values over
   * those read from configuration. If construction throws, the message is logged and null is
   * returned.
   */
  public Object clone() {
    DatasourceDiscoverable clone = null;
    try {
      clone = new DatasourceDiscoverable(getDatasourceDirective(), getMonitor(), getContexts());
      clone.setDetectionScript(getDetectionScript());
      clone.setValidationScript(getValidationScript());
    }
    catch (Exception e) {
      log.error(e.getMessage());
    }

    return clone;
  }

  /**
   * Applies state 6 to this datasource and, when cascade is true, to its unfinished parameters and
   * to dependent monitor properties, caching each changed property.
   */
  public void setSkipped(boolean cascade) {
    setState(6, cascade, true);
  }

  /**
   * Like setSkipped but with state 4 and the cascade always on.
   */
  public void setFailed() {
    setState(4, true, true);
  }

    /**
     * Creates a new DatasourceDiscoverable
     */
  DatasourceDiscoverable(DataSourceDirective datasourceDirective, Discoverable monitor, List contexts) throws ResourceNotFoundException, RepositoryException {
    super(monitor, contexts);
    this.datasourceDirective = datasourceDirective;
    this.key = datasourceDirective.getKey();
    // The lists and prompters must exist before addDatasourceParameters runs, because it fills
    // them through addParameter.
    this.detectionParameters = new ArrayList();
    this.connectionParameters = new ArrayList();
    this.allParameters = new ArrayList();
    this.preDetectionParameters = new ArrayList();
    this.preLoginValidationParameters = new ArrayList();
    this.detectionGroupPrompt = new GroupPromptDiscoverable(monitor);
    this.connectionGroupPrompt = new GroupPromptDiscoverable(monitor);
    addDatasourceParameters();
  }

  /**
   * Wraps a property as a named parameter and files it by phase. A memorized value for the
   * property's id and cluster is restored first, but only if it passes the property's data type
   * check. Every parameter lands in allParameters; one with neither flag is stored only there and
   * is discovered later by doDiscover.
   */
  void addParameter(String name, PropertyDiscoverable property, boolean isDetectionParameter, boolean isConnectionParameter) {
    MemorizedValues.MemorizeValueObject memorized = getModel().getMemValue(property.getId(), property.getClusterId());
    Object value = (memorized != null) ? memorized.value : null;
    if ((value != null) && property.checkDataType(value)) {
      property.setValue(value.toString());
    }

    DatasourceParameter parameter = new DatasourceParameter(name, property, isDetectionParameter, isConnectionParameter);
    if (isDetectionParameter) {
      detectionParameters.add(parameter);
    }

    if (isConnectionParameter) {
      connectionParameters.add(parameter);
    }

    allParameters.add(parameter);

    // Prompted properties go to a prompter and non-prompted ones to a pre-script collection. When
    // both flags are set the detection side wins, so such a parameter is prompted for or
    // pre-discovered during detection only.
    if (property.isPrompted()) {
      if (isDetectionParameter) {
        detectionGroupPrompt.addPromptProperty(property);
      } else if (isConnectionParameter) {
        connectionGroupPrompt.addPromptProperty(property);
      }
    } else {
      if (isDetectionParameter) {
        preDetectionParameters.add(parameter);
      } else if (isConnectionParameter) {
        preLoginValidationParameters.add(parameter);
      }
    }
  }

  /**
   * Runs detection and then validation; once both succeed, discovers every parameter still
   * outstanding and records it in the property cache before marking this datasource discovered.
   */
  public void doDiscover() throws SnapshotException {
    // first try the detection//connection script
    boolean continueDiscovery = true;

    if (debugging)
      log.debug("evaluating datasource:" + getKey());

    List contexts = getContexts();

    continueDiscovery = detection(contexts);

    if (isCancelled()) {
      setCancelled();
      return;
    } else if (isSkipped()) {
      setSkipped();
      return;
    }


    // A false detection result that came without cancellation or skipping is reported through
    // throwComponentAccessException, using the monitor and this key, after marking discovery
    // finished.
    if (!continueDiscovery) {
      setDiscovered(true);
      throwComponentAccessException(
              (EcosystemDiscoverable) getMonitor(), getKey());
    }

    // Validation failures arrive as ComponentAuthException; a false result here simply ends
    // discovery without marking this datasource discovered.
    continueDiscovery = validation(contexts);

    if (isCancelled()) {
      setCancelled();
      return;
    } else if (isSkipped()) {
      setSkipped();
      return;
    }


    if (!continueDiscovery) {
      return;
    }

    DatasourceParameter parameter = null;
    PropertyDiscoverable prop = null;
    List allParameters = this.getAllParametersAsList();
    Iterator parameterIterator = allParameters.iterator();

    while (parameterIterator.hasNext()) {
      parameter = (DatasourceParameter) parameterIterator.next();
      prop = parameter.getProperty();

      try {
        String context = null;
        // Cache lookups use the first context as the cluster key, or null when there are no
        // contexts.
        if (contexts != null && !contexts.isEmpty()) {
          context = (String) contexts.get(0);
        }

        // Properties already finished, or already cached for that context, are not discovered
        // again.
        if (!prop.isDiscoveryComplete() && (getPropertyCache().getProperty(prop.getId(), context) == null))
          prop.discover(contexts);
      }
      catch (PropertyDiscoveryException e) {
        // Marks discovery finished before reporting, and picks an access or an auth failure by
        // whether the parameter belongs to detection.
        setDiscovered(true);
        if (parameter.isDetectionParameter()) {
          throwComponentAccessException(
                  (EcosystemDiscoverable) getMonitor(), getKey(), e);
        } else {
          throwComponentAuthException(
                  (EcosystemDiscoverable) getMonitor(), getKey(), e);
        }
      }

      // Every parameter is cached, including ones the check above did not rediscover.
      getPropertyCache().put(prop);
    }

    setDiscovered();
  }


  String getDetectionScript() {
    return this.detectionScript;
  }

  String getValidationScript() {
    return this.validationScript;
  }

  void setDetectionScript(String detectionScript) {
    this.detectionScript = detectionScript;
  }

  void setValidationScript(String validationScript) {
    this.validationScript = validationScript;
  }

  String getKey() {
    return this.key;
  }

  /**
   * Map of name to property over all parameters, kept in the order they were added.
   */
  protected Map getParameters() {
    return getParameterMapFromCollection(getAllParametersAsList());
  }

  protected List getAllParametersAsList() {
    return this.allParameters;
  }

  /**
   * This method iterates over all of the datasource's parameters and sets the state accordingly
   * - this is necessary since multiple properties may reference the same datasource parameter
   *
   * @param state         the new state
   * @param cacheProperty boolean - whether or not to cache the property related to this Datasource
   * @param cascade       boolean - cascade the state to dependent properties
   */
  protected void setState(int state, boolean cascade, boolean cacheProperty) {

    // Without cascade, only the dependants are notified and this datasource's own state changes.
    if (cascade) {
      Iterator it = getAllParametersAsList().iterator();
      while (it.hasNext()) {
        DatasourceParameter parameter = (DatasourceParameter) it.next();
        PropertyDiscoverable property = parameter.getProperty();

        if (!property.isDiscoveryComplete()) {
          property.setState(state);

          if (cacheProperty)
            getPropertyCache().put(property);
        }
      }

      // if any associated SM metrics reference this DS - set the state!
      EcosystemDiscoverable emon = (EcosystemDiscoverable) getMonitor();
      // Each monitor property is matched by equals against every entry of its datasource list, so
      // a property that depends on this datasource gets the new state even when it is not one of
      // its parameters.
      List properties = emon.getProperties();
      Iterator iter = properties.iterator();
      while (iter.hasNext()) {
        PropertyDiscoverable property = (PropertyDiscoverable) iter.next();
        if (!property.isDiscoveryComplete()) {
          List dsList = property.getDatasources();
          for(int idx=0; idx < dsList.size(); idx++){
            DatasourceDiscoverable dd = (DatasourceDiscoverable)dsList.get(idx);
            if(dd.equals(this)){
              property.setState(state);
              if (cacheProperty)
                getPropertyCache().put(property);
            }
          }

        }
      }
    } // end : cascade

    // notify that the state of the datasource has changed!
    notifyDependants();

    // This datasource's own state is set only after the dependants are notified.
    setState(state);
  }

  /**
   * Runs the detection phase with the detection prompter, the detection script and the detection
   * parameters keyed by name.
   */
  private boolean detection(List contexts)
              throws SnapshotException {

    boolean isSuccessful = false;
    isSuccessful = performDetectionConnection(true, contexts, detectionGroupPrompt, detectionScript, (HashMap) this.getDetectionParameters());

    return isSuccessful;
  }

  /**
   * Runs the validation phase with the connection prompter, validation script and connection
   * parameters.
   */
  private boolean validation(List contexts) throws ComponentAuthException {
    boolean isSuccessful = false;

    try {
      isSuccessful = performDetectionConnection(false, contexts, connectionGroupPrompt, validationScript, (HashMap) this.getConnectionParameters());
    }
    catch (ComponentAuthException cae) {
      throw cae;
    }
    catch (SnapshotException se) {
      // transform this into ComponentAuthException
      ComponentAuthException cae = new ComponentAuthException(se.getModelElementId(), se.getContextId(), se.getClusterId(), se.getErrorMsg(), se);
      // The wrapped exception keeps the original ids, message and message arguments and adds this
      // datasource's key, so validation reports only auth failures to its caller.
      cae.setDatasource(this.getKey());
      cae.setErrorMessageArguments(se.getErrorMessageArguments());
      throw cae;
    }

    return isSuccessful;
  }

  /**
   * Loops through prompting, pre-script parameter discovery and the script until the script
   * reports true. After a failed attempt it either gives up by raising an access (detection) or
   * auth (validation) error, or, when the prompter is interactive and not yet discovered, clears
   * the prompted answers and asks again with a failure message. It returns false after a cancel or
   * skip and true when the script is empty.
   */
  private boolean performDetectionConnection(boolean detection, List contexts, GroupPromptDiscoverable prompter, String script, HashMap parameters) throws SnapshotException {
    boolean detectionConnectionSuccessful = false;
    int tryCount = 0;

    // A model-wide cancel, or a skipped or cancelled monitor, ends the phase before any prompting.
    if (getModel().isCancelled()) {
      setCancelled();
      return false;
    }

    Discoverable monitor = getMonitor();
    if (monitor != null) {
      if (monitor.isSkipped() || monitor.isCancelled()) {
        if (monitor.isSkipped())
          setSkipped();
        if (monitor.isCancelled())
          setCancelled();
        return false;
      }
    }

    while (true) {
      // here we want to insert any prompted discoverable values into
      // the current connection/detection parameters list
      // so that we don't continuously prompt for them!

        if(!detection && prompter.hasPromptProperties())
          prompter.insertAsImmutablePrompts(this.detectionParameters);

      DatasourceParameter parameter = null;
      PropertyDiscoverable prop = null;

      // The first pass shows the prompts plainly; from the second pass on, the failure message is
      // shown with them.
      if (tryCount++ > 0) {
        prompter.setRedisplayMessage(getRedisplayMessage(detection));
      }

      prompter.discover(contexts);

      if (prompter.isCancelled()) {
        getModel().cancel();
        setCancelled();
        return false;
      }

      if (prompter.isSkipped()) {
        setSkipped();
        return false;
      }

      // A null or empty script counts as success once prompting is done, and the pre-script
      // parameters are then not discovered here.
      if ((script == null) || (script.equals(""))) {
        return true;
      }

      // Detection discovers preDetectionParameters and validation discovers
      // preLoginValidationParameters.
      Collection parameterCollection = this.preDetectionParameters;

      if (!detection) {
        parameterCollection = this.preLoginValidationParameters;
      }

      Iterator detectionIterator = parameterCollection.iterator();
      while (detectionIterator.hasNext()) {
        parameter = (DatasourceParameter) detectionIterator.next();
        prop = parameter.getProperty();
        // The ScriptContext points at the property while it discovers and is unset in finally,
        // even when discovery throws.
        ScriptContext sc = ScriptContext.create();
        sc.setEcosystemDiscoverable(prop);
        if (debugging)
          log.debug("Datasource.detection: Setting ScriptContext.property to " + prop);

        try {
          prop.discover(contexts);
        }
        catch (PropertyDiscoveryException pdex) {
          if (parameter.isDetectionParameter()) {
            throwComponentAccessException(
                    (EcosystemDiscoverable) getMonitor(), getKey(), pdex);

          } else {
            throwComponentAuthException(
                    (EcosystemDiscoverable) getMonitor(), getKey(), pdex);
          }

        }

        finally {
          if (sc != null)
            sc.unset();
        }

        getPropertyCache().put(prop);

        // A cancel on the property cancels the whole model, while a skip only skips this
        // datasource.
        if (prop.isCancelled()) {
          getModel().setCancelled();
          setCancelled();
          return false;
        }

        if (prop.isSkipped()) {
          setSkipped();
          return false;
        }

        prop.setDiscovered();
      }

      try {
        // execute connection

        if (debugging) {
          String operation = "detection";
          if (!detection) {
            operation = "validation";
          }
          log.debug("attempting " + operation + " on " + this.getKey() + " for " + this.getMonitor().getName() + " hasActivePrompts:" + prompter.hasActivePrompts());
        }
        // On success the loop breaks and true is returned.
        detectionConnectionSuccessful = processDetectionValidationScript(script, parameters, contexts, detection);

      }
      catch (SnapshotException se) {
        if (debugging) {
          log.debug("caught SnapshotException: " + se.getMessage());
        }

        // While prompts are active, a script error counts as a failed attempt so the user can
        // re-enter values; otherwise the error is rethrown, or turned into an access or auth
        // exception by phase.
        if(!prompter.hasActivePrompts()) {
          throw se;
        } else {
          detectionConnectionSuccessful = false;
        }
      } catch (Throwable t) {
        if (debugging) {
          log.debug("caught Throwable: " + t.getMessage());
        }

        if (prompter.hasActivePrompts()) {
          detectionConnectionSuccessful = false;
        } else {
          if (detection) {
            throwComponentAccessException((EcosystemDiscoverable)getMonitor(), this.getKey(), t);
          }

          if (!detection) {
            throwComponentAuthException((EcosystemDiscoverable)getMonitor(), this.getKey(), t);
          }
        }
      }

      if (detectionConnectionSuccessful) {
        break;
      } else {
        if (debugging) {
          log.debug("Failure in prompt of type: " + this.getClass().getName());
        }

        // Gives up when the prompter cannot ask again, or reports itself already discovered;
        // otherwise it falls through and retries.
        if (!prompter.isInteractive()) {
          if (detection) {
            throwComponentAccessException((EcosystemDiscoverable)getMonitor(), this.getKey());
          }

          if (!detection) {
            throwComponentAuthException((EcosystemDiscoverable)getMonitor(), this.getKey());
          }
        } else if (prompter.isDiscovered()) {
          if (detection) {
            throwComponentAccessException((EcosystemDiscoverable)getMonitor(), this.getKey());
          }

          if (!detection) {
            throwComponentAuthException((EcosystemDiscoverable)getMonitor(), this.getKey());
          }
        }

        // Drops the prompted values from the cache, sets their discoverables to state 1 and clears
        // the prompt cache so the next pass asks again.
        removePromptPropertiesFromPropertyCache(prompter, contexts, 1);
        prompter.resetPromptCache();
        continue;
      }

    }

    return detectionConnectionSuccessful;

  }

  /**
   * Builds a new name-to-parameter map on each call; a later parameter with the same name replaces
   * an earlier one.
   */
  protected HashMap getConnectionParameters() {
    HashMap map = new HashMap();
    Iterator it = connectionParameters.iterator();

    while (it.hasNext()) {
      DatasourceParameter param = (DatasourceParameter) it.next();
      map.put(param.getName(), param);
    }

    return map;
  }

  /**
   * Return a map of connection parameter names to their property values
   */
  public Map getConnectionMap() {
    // Values are read from each property at call time, not stored.
    Map map = new HashMap();
    Iterator it = connectionParameters.iterator();

    while (it.hasNext()) {
      DatasourceParameter param = (DatasourceParameter) it.next();
      map.put(param.getName(), param.getProperty().getValue());
    }

    return map;
  }

  protected List getConnectionParametersAsList() {
    return connectionParameters;
  }

  /**
   * Same as getConnectionParameters, but over the detection parameters.
   */
  protected HashMap getDetectionParameters() {
    HashMap map = new HashMap();
    Iterator it = detectionParameters.iterator();

    while (it.hasNext()) {
      DatasourceParameter param = (DatasourceParameter) it.next();
      map.put(param.getName(), param);
    }

    return map;
  }

  protected List getDetectionParametersAsList() {
    return detectionParameters;
  }

  /**
   * HashMap of name to property over all parameters; unlike getParameters it does not keep order.
   */
  protected HashMap getAllDatasourceParametersAsProperties() {
    HashMap map = new HashMap();
    Iterator itr = this.getAllParametersAsList().iterator();
    while (itr.hasNext()) {
      DatasourceParameter param = (DatasourceParameter) itr.next();
      map.put(param.getName(), param.getProperty());
    }
    return map;
  }

  private Map getParameterMapFromCollection(Collection collection) {
    Iterator it = collection.iterator();
    Map map = new LinkedHashMap();

    while (it.hasNext()) {
      DatasourceParameter p = (DatasourceParameter) it.next();
      map.put(p.getName(), p.getProperty());
    }

    return map;
  }


  /**
   * @param detection  boolean indicates whether this is a detection or validation (login) connection
   */
  private boolean processDetectionValidationScript(String script, HashMap parameters, List contexts, boolean detection) throws ComponentAccessException, ComponentAuthException {
    if (debugging)
      log.debug("script=" + script + " parameters=" + parameters + " contexts=" + contexts + " isDetection: " + detection);

    PropertyDiscoverable prop = null;
    Object value = null;
    boolean returnValue = false;
    DatasourceParameter dsParameter = null;

    // no detection/connection script - immediately return true
    if ((script == null) || (script.trim().equals(""))) {
      return true;
    }

    // Script parameters map each name to its PropertyDiscoverable, not to its current value.
    HashMap scriptParameters = new HashMap();
    Iterator it = parameters.values().iterator();
    while (it.hasNext()) {
      dsParameter = (DatasourceParameter) it.next();
      prop = dsParameter.getProperty();
      if (debugging)
        log.debug("connection/detection prop - " + prop.toString());
      scriptParameters.put(dsParameter.getName(), prop);
    }

    // The key combines the monitor id, the datasource key and the phase.
    String scriptKey = buildScriptKey(this.getKey(), detection);

    // set ScriptContext before executing the script
    ScriptContext sc = ScriptContext.create();
    // While the script runs, the ScriptContext points at this datasource; it is unset in finally.
    sc.setEcosystemDiscoverable(this);

    try {
      // handle both execution paths as well as errors
      if (detection) {
        // Any Throwable from the detection script becomes an access failure, and any from the
        // validation script becomes an auth failure.
        try {
          value = DatasourceMgr.executeDetectionScript(script, this.getKey(), scriptParameters, contexts, scriptKey);
        } catch (Throwable t) {
          throwComponentAccessException((EcosystemDiscoverable)this.getMonitor(), this.getKey(), t);
        }
      } else {
        try {
          value = DatasourceMgr.executeScript(script, this.getKey(), scriptParameters, contexts, scriptKey);
        } catch (Throwable t) {
          throwComponentAuthException((EcosystemDiscoverable)this.getMonitor(), this.getKey(), t);
        }
      }
    }  finally {
      if (sc != null)
        sc.unset();
    }

    // A null result becomes a ComponentAccessException with CANNOT_CONVERT_SELECTOR_TO_BOOLEAN;
    // any other value is converted by isTrue.
    try {
      returnValue = isTrue(value);
    } catch (Exception ex) {
      ComponentAccessException cae = new ComponentAccessException(getMonitor().getId(), "CANNOT_CONVERT_SELECTOR_TO_BOOLEAN");
      throw cae;
    }

    return returnValue;
  }


  /**
   * Responsible for adding the detection and connection parameters for the datasource
   *
   * @throws ResourceNotFoundException
   * @throws RepositoryException
   */
  private void addDatasourceParameters() throws ResourceNotFoundException, RepositoryException {
    // The scripts and the detection and connection parameter-name maps come from the datasource
    // configuration for this key.
    DataSourceConfigInfo dsConfig = DataSourceListConfig.getInstance().getDriverConfig(getKey());
    setDetectionScript(dsConfig.getDetectionScript());
    Map detectionParametersMap = dsConfig.getDetectionParamsMap();
    setValidationScript(dsConfig.getLoginValidationScript());
    Map connectionParametersMap = dsConfig.getConnectionParamsMap();

    // need to build the detection and connection maps
    if (debugging) {
      debugParameterMap(this.getKey() + ":detectionScript", detectionScript, detectionParametersMap);
      debugParameterMap(this.getKey() + ":connectionScript", validationScript, connectionParametersMap);
    }

    Collection parameters = this.datasourceDirective.getParameterDirectives();
    Iterator parameterIterator = parameters.iterator();
    while (parameterIterator.hasNext()) {
      ParameterDirective parameter = (ParameterDirective) parameterIterator.next();
      DiscoveryDirective directive = parameter.getDiscoveryDirective();
      String parameterName = parameter.getName();
      // Each directive becomes a property bound to this datasource's contexts, with the first
      // context, if any, as its cluster id.
      PropertyDiscoverable property = new PropertyDiscoverable(directive, this, false, getMonitor());
      List contexts = this.getContexts();
      property.setContexts(contexts);
      if (contexts != null && contexts.size() > 0) {
        property.setClusterId((String) contexts.get(0));
      }

      // The phase flags come from whether the name is a key in the configured detection or
      // connection parameter map; a directive listed in neither is still added.
      addParameter(parameterName, property, detectionParametersMap.containsKey(parameterName), connectionParametersMap.containsKey(parameterName));
    }
  }

  protected DataSourceDirective getDatasourceDirective() {
    return this.datasourceDirective;
  }

  /**
   * Chooses the resource text by phase, falling back to the given English default.
   */
  private String getRedisplayMessage(boolean detection) {
    String redisplayMessage = null;
    if (detection) {
      redisplayMessage = getResourceString("ACCESS_FAILURE_REDISPLAY", "Access to component failed");
    } else {
      redisplayMessage = getResourceString("AUTH_FAILURE_REDISPLAY", "Authentication to component failed");
    }
    return redisplayMessage;
  }

  /**
   * Each prompt's discoverable is removed from the cache under the first context when there is
   * one, otherwise by id alone, and is then given the passed state.
   */
  private void removePromptPropertiesFromPropertyCache(GroupPromptDiscoverable prompter, List contexts, int state) {
    List prompts = prompter.getPrompts();
    Iterator iterator = prompts.iterator();
    while (iterator.hasNext()) {
      Prompt prompt = (Prompt) iterator.next();
      ScriptDiscoverable pd = prompt.getScriptDiscoverable();
      if (contexts != null && contexts.size() != 0)
        getPropertyCache().remove(pd.getId(), (String) contexts.get(0));
      else
        getPropertyCache().remove(pd.getId());

      pd.setState(state);
    }
  }

  /**
   * A Boolean is used as is; any other value is parsed from its text, so "TRUE" gives true and
   * "yes" gives false. Null is logged and raised as an Exception.
   */
  private boolean isTrue(Object value) throws Exception {
    if (value == null) {
      String error = getResourceString("CANNOT_CONVERT_NULL_TO_BOOLEAN", "cannot evaluate null value as true or false");
      log.error(error);
      throw new Exception(error);
    }

    if (value != null && value instanceof Boolean) {
      return ((Boolean) value).booleanValue();
    } else {
      return (new Boolean(value.toString())).booleanValue();
    }
  }

  /**
   * For example, monitor id "m1" with key "db" gives "m1[db-detection]" for detection and
   * "m1[dbconnection]" for validation.
   */
  private String buildScriptKey(String dsName, boolean detection) {
    StringBuffer key = new StringBuffer(getMonitor().getId());
    key.append("[" + dsName);
    if (detection)
      key.append("-detection");
    else
      key.append("connection");
    key.append("]");

    if (debugging)
      log.debug("key: " + key.toString());

    return key.toString();
  }

}
