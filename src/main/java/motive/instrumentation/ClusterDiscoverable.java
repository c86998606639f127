/*
 * Discovers a cluster: a cluster script yields a set of contexts, and a copy of one template
 * component is discovered for each context as a cluster instance. doDiscover first caches the
 * template's cluster-scoped property values, taken from memorized values, from a single batch of
 * prompts, or by discovering them directly, and seeds the script with the cached value of its
 * reference id. It then handles an optional option set, runs the script and turns each returned
 * context into a ClusterInstanceDiscoverable registered as a child before the superclass discovers
 * the children. The script result may be a collection, an array, a JavaScript array, a single
 * value, or a map from parent-cluster key to such lists. postDiscover moves each instance's
 * cluster-scoped values into the property cache.
 */
package motive.instrumentation;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import motive.ecosystem.EcosystemGlobals;
import motive.ecosystem.UID;
import motive.ecosystem.discovery.directives.ComponentDirective;
import motive.instrumentation.exceptions.ComponentAccessException;
import motive.instrumentation.exceptions.PropertyDiscoveryException;
import motive.instrumentation.exceptions.SnapshotException;
import motive.instrumentation.prompt.Prompt;
import motive.instrumentation.prompt.handler.PromptHandler;
import motive.logging.Log;
import motive.utilities.Discoverable;
import motive.utilities.DiscoverableException;
import motive.utilities.I18NResourceUtil;

import org.mozilla.javascript.NativeArray;

/*****************************************************************
 * ClusterDiscoverable discovers information about cluster scripts, components and
 * their properties.
 */

public class ClusterDiscoverable extends ComponentDiscoverable {

  /**
   * Constructor for ClusterDiscoverable.
   */

  public ClusterDiscoverable (ComponentDirective  cd, 
    ScriptDiscoverable clusterScript, 
    ComponentDiscoverable sc, 
    Discoverable monitor)
  {
    super (cd, monitor);
    this.clusterScript = clusterScript;
    singleComponent = sc;
    // Replaces the inherited type names so messages say cluster instead of component.
    typeName = getResourceString ("CLUSTER", "Cluster");
    typeNameLowerCase = getResourceString ("CLUSTER_LC", "cluster");
  }


  /**
   * Return the script for this cluster.
   */
  public ScriptDiscoverable getClusterScript() {
    return clusterScript;
  }


  /**
   * Return the collection of cluster instances. This must be called AFTER discovery.
   */
  public Collection getInstances() {
    // A view of the instance map's values, empty until addInstances has run.
    return instances.values();
  }
  

  /**
   * Do this stuff before discovery happens.
   */
  public void preDiscover()   throws SnapshotException 
    {
      // nothing to do for clusters
    }


  /**
   * Discover.
   */

  public void doDiscover() 
    throws DiscoverableException 
  {
    // Cache the values of the cluster-scoped properties
    cacheClusterProperties();
    
    // Put cluster reference ID value into script
    String refID = clusterScript.getReferenceID();
    // The script's value is set only when its reference id is one of the cluster-scoped properties
    // cached just above.
    if (clusterCachedProperties.containsKey(refID)) {
      clusterScript.setValue(clusterCachedProperties.get(refID));
    }
    
    try {
      // If the single component has an option set, then handle it
      processOptionalComponent();
      if (getState() == 7) return;
      addInstances (getContexts());
      super.doDiscover();
    } catch (SnapshotException se) {
      // Snapshot exceptions are rethrown unchanged, while any other throwable is wrapped by
      // generateComponentException; both paths mark the cluster failed first.
      setFailed();
      throw se;
    } catch (Throwable thr) {
      setFailed();
      throw generateComponentException (thr);
    }
  }


  /**
   * Post discovery cleanup.
   */
  public void postDiscover() {
    putClusterValuesToCache(instances.values());
  }
  

  /**
   * Return a clone of this component.
   */
  public Object clone() {
    // Clones the script and the template component, but not the instances, cached properties or
    // processing counter, which start empty in the copy.
    ClusterDiscoverable cluster = new ClusterDiscoverable (componentDirective,
      (ScriptDiscoverable) clusterScript.clone(),
      (ComponentDiscoverable) singleComponent.clone(),
      getMonitor());
     
     cluster.setContextReferenceIds(getContextReferenceIds());
    return cluster;
  }
  

  /**
   * Overridden during server discovery so that it does not print out anything,
   * and overridden so that "cluster" can be printed out rather than "component" in the message.
   */
  public void printProcessingMessage(Discoverable subordinate) {
    // An option-set template gets a message built from the instance type name and the template's
    // name; any other template gets one built from the subordinate instance's type name and the
    // cluster's name.
    if  (singleComponent instanceof OptionSetDiscoverable) {
        printClusterOptionSetProcessingMessage(subordinate);
    }
    else {
        printClusterProcessingMessage(subordinate); 
    }
  }
  
  public Object getValue() { 
	  // Clusters carry no value of their own; the call is logged as an error and the cluster
	  // itself is returned.
	  log.error("Unexpected call to ClusterDiscoverable.getValue()");
	  return this;
  }


  /**
   * Maps property id to value for the template's cluster-scoped properties; filled by
   * cacheClusterProperties and read in doDiscover to seed the script.
   */
  protected Map<String, Object> clusterCachedProperties = new HashMap();


  /** 
   * Clusters have no properties.
   */
  protected void addProperties() {
  }
  
  private ComponentDiscoverable singleComponent;
  private ScriptDiscoverable clusterScript = null;
  private String instanceTypeNameLowerCase = getResourceString ("CLUSTER_INSTANCE_LC", "cluster instance");
  /**
   * Keyed by instance identifier, so contexts that produce the same identifier register only the
   * first instance.
   */
  private HashMap instances = new HashMap();
  /**
   * Starts at 1 and goes up with each printed message; it is never reset on this object.
   */
  private int processingIndex = 1;

  private static Log log = Log.getLog(ClusterDiscoverable.class);
  private static boolean debugging = log.isDebugEnabled();

  
  /**
   * Add one cluster instance for each element in the collection using the
   * single component that was passed into the constructor. Also add the
   * cluster instance to the discoverables list for this component.
   */
  private void addInstances (Collection contextList, List previousContexts) {
    // Kept because the loop points the template's contexts at each instance id before cloning it,
    // and the finally block restores them.
    List singleComponentOriginalContexts = singleComponent.getContexts();
    try {
      Iterator contextIterator = contextList.iterator();
      while (contextIterator.hasNext()) {
        Object instanceContext = contextIterator.next();
        if (debugging) log.debug ("adding cluster instance to cluster: " + getName());
        ClusterInstanceDiscoverable newInstance = 
          new ClusterInstanceDiscoverable (clusterScript.getScript(), 
          instanceContext,
          singleComponent,
          this);
        // Check for null context for cluster instance
        if (instanceContext == null || instanceContext.toString().length() == 0) {
          String warnMessage = getResourceString ("EMPTY_CLUSTER_CONTEXT", 
            "Skipping a cluster instance for {0} because the cluster script returns a null value or zero-length string.");
          Object[] args = { getName() };
          log.warn (MessageFormat.format (warnMessage, args));
          continue;
        }
        
        newInstance.setContexts (previousContexts);
        
        // Create One Component Discoverable and set its context to this instance
        ArrayList idList = new ArrayList();
        idList.add (newInstance.getIdentifier());
        // The clone is taken after the contexts are set, so each copy carries only its instance's
        // id; for a context giving identifier X, the copy's contexts are [X].
        singleComponent.setContexts(idList);
        ComponentDiscoverable cd = (ComponentDiscoverable)singleComponent.clone();
        newInstance.setComponentDiscoverable (cd);

        // Only a new identifier registers the instance, recording the first previous context as
        // its parent cluster; for previous contexts ["c1"], the instance's parent cluster is "c1".
        if (instances.get (newInstance.getIdentifier()) == null) {
          newInstance.setContexts (previousContexts);
        
          // the first previous context is the parent cluster of this instance
          if (previousContexts != null && previousContexts.size() > 0)
            getPropertyCache().putParentCluster (newInstance.getIdentifier(), (String) previousContexts.get(0));
          
          // Register the new instance
          instances.put (newInstance.getIdentifier(), newInstance);
        }
      }
    } finally {
      // Register all instances as discoverables and restore the single component's contexts
      getDiscoverables().putAll (instances);
      // Runs in the finally block, so even when building an instance throws, the instances
      // registered so far are added to the discoverables, together with the putAll above, and the
      // template's original contexts come back.
      singleComponent.setContexts(singleComponentOriginalContexts);
    }
  }


  /**
   * For each cluster instance, put the property values into the global cache
   * that have the scope attribute set to cluster.
   */
  private void putClusterValuesToCache (Collection instances) {
    Iterator it = instances.iterator();
    while (it.hasNext()) {
      ClusterInstanceDiscoverable cid = (ClusterInstanceDiscoverable) it.next();
      // Each instance moves its own values; instances that were skipped are included too.
      cid.moveValuesToPropertyCache();
    }
  }


  /**
   * Executes the cluster script to obtain a list of all contexts and then creates
   * a child of the cluster component for each context.
   */
  private void addInstances (List contexts) 
    throws SnapshotException
  {
    ComponentAccessException cae = null;
    Object directiveValue = null;
    try {
      // The script runs against this cluster's own contexts, and a failure is handled below rather
      // than propagated.
      clusterScript.setContexts (contexts);
      clusterScript.discover (false);
      directiveValue = clusterScript.getValue();
    } catch (Throwable t) {
      String script = clusterScript.getScript();
      // When the script is only a %...% UID reference and the referenced value is null, a
      // localized message is written and the result becomes an empty list, so no instances are
      // made and no error is cached.
      if ("PROPERTY_DISCOVERY_REFERENCE_NULL_ERROR".equals(t.getMessage()) 
        && script.startsWith("%") && script.endsWith("%") 
        && UID.isValid(script)) {
        ArrayList args = new ArrayList();
        args.add(getName());
        String message = I18NResourceUtil.generateMessage("CLUSTER_DIRECTIVE_REFERENCE_RETURNS_NULL", 
          EcosystemGlobals.INSTRUMENTATION_STRINGS, 
          Locale.getDefault(),
          args);
        getModel().getMessageWriter().writeMessage(message);
        directiveValue = new ArrayList();
      } else {
        cae = generateComponentAccessException (this, t);
      }
    }
    
    // A null result caches either the error built from the throwable or a new
    // CLUSTER_DIRECTIVE_RETURNS_NULL error, and returns without creating instances or throwing.
    if (directiveValue == null) {
      if (cae == null) {
        cae = new ComponentAccessException(getId(), 
          getContextString(),
          getClusterId(),
          "CLUSTER_DIRECTIVE_RETURNS_NULL");
      }
      getModel().getErrorCache().put(cae);
      return;
    }
    
    if (directiveValue instanceof Collection) {
      addInstances ((Collection)directiveValue, null);
      return;
    }

    if (directiveValue instanceof Object[]) {
      addInstances (Arrays.asList((Object[])directiveValue), null);
      return;
    }
    
    if (directiveValue instanceof NativeArray) {
      addInstances (JavascriptConverter.jsArrayToList ((NativeArray)directiveValue), null);
      return;
    }
    
    // Each map key becomes the only previous context for the instances in its list; for {"c1":
    // ["a", "b"]} instances a and b get parent cluster "c1". Null values are skipped, and any
    // other value type throws CLUSTER_MAPLIST_INVALID, leaving instances from earlier keys
    // registered.
    if (directiveValue instanceof Map) {
      for (Iterator iterator = ((Map)directiveValue).keySet().iterator(); iterator.hasNext ();) {
        Object key = (Object) iterator.next();
        Object value = ((Map)directiveValue).get(key);
        List previousContexts = new ArrayList();
        previousContexts.add(key);
        if (value instanceof Collection) {
          addInstances ((Collection)value, previousContexts);
        }
        else if (value instanceof Object[]) {
          addInstances (Arrays.asList((Object[])value), previousContexts);
        }
        else if (value instanceof NativeArray) {
          addInstances (JavascriptConverter.jsArrayToList ((NativeArray)value), previousContexts);
        }
        else if (value != null) {
          ComponentAccessException ex = new ComponentAccessException (getId(), 
            getContextString(), 
            getClusterId(), 
            "CLUSTER_MAPLIST_INVALID");
          ex.addErrorMessageArguments(getName());
          ex.addErrorMessageArguments(value.getClass().getName());
          throw ex; 
        }
      }
      return;
    }
    
    // Any other non-null result is treated as a single context and yields one instance.
    List context = new ArrayList ();
    context.add (directiveValue);
    addInstances (context, null);
  }


  /**
   * Discover the property values of the single component that have the
   * instance attribute set to cluster.
   */
  private void cacheClusterProperties() {
    // prompts and propList stay parallel, so the j-th prompt result can be stored under the j-th
    // property id.
    List prompts = new ArrayList();
    List<String> propList = new ArrayList();
    Iterator iterator = singleComponent.getProperties().iterator();
    while (iterator.hasNext()) {
      PropertyDiscoverable prop = (PropertyDiscoverable)iterator.next();
      String scope = prop.getInstanceScope();

      // Only properties whose instance scope is exactly "cluster" are cached; others are left for
      // each instance to discover.
      if (scope != null && scope.equals("cluster")) {
        String propID = prop.getPropertyID();
        List contexts = getContexts();
        
        Collection memorizedValues = getModel().getMemValues(propID);
        
        // The first memorized value is used; when it fails the data type check, the property's
        // existing value is cached instead and nothing goes into the property cache.
        if (memorizedValues != null && ! memorizedValues.isEmpty()) {
          Object memorizedValue = ((MemorizedValues.MemorizeValueObject) memorizedValues.iterator().next()).value;
          if (prop.checkDataType(memorizedValue)) {
            prop.setValue(memorizedValue);
            getPropertyCache().put(prop);
          }
          clusterCachedProperties.put(propID, prop.getValue());
        } 
        
        else if (prop.isPrompted()) {
          try {
            prompts.add(prop.getPrompt(contexts));
            propList.add(propID);
            prop.getPrompt(contexts).setProperty(prop);
          } catch (SnapshotException se) {
            getModel().getErrorCache().put (se);
          }
        } else {
          try {
            prop.discover (contexts);
          } catch (PropertyDiscoveryException pdex) {
            getModel().getErrorCache().put(pdex);
          }
          clusterCachedProperties.put(propID, prop.getValue());
        }
      }
    }
    if (prompts.size() > 0) {
      Prompt[] promptArray = new Prompt[prompts.size()];
      for (int i = 0; i < prompts.size(); i++) {
        promptArray[i] = (Prompt)prompts.get(i); 
      }
      PromptHandler phandler = getModel().getPromptHandler();
      // The handler answers all collected prompts at once, and its results are expected in the
      // same order as the prompts.
      Prompt[] promptResults = phandler.prompt(promptArray);
      // Cancelling marks the whole model cancelled, and skipping marks this cluster skipped; in
      // both cases the method returns without caching any prompted value.
      if (phandler.isDiscoveryCancelled()) {
        getModel().setCancelled();
        return;
      }
      else if (phandler.isComponentSkipped()) {
        setSkipped();
        return;
      }
      else {
        // fill hashmap with prompted results
        for (int j = 0; j < promptResults.length; j++) {
          clusterCachedProperties.put(propList.get(j), promptResults[j].getValue());
        }
      }
    }
  }
  

  /**
   * Print out the processing message for discovering clusters.
   */
  private void printClusterProcessingMessage (Discoverable subordinate) {
    // Nothing is printed during server discovery.
    if (! InstrumentationExecutive.isServerDiscovery()) {
      ClusterInstanceDiscoverable anInstance = (ClusterInstanceDiscoverable) subordinate;
      StringBuffer shortName = new StringBuffer(getName());
      int instanceTotal = getInstanceTotal();
      // The counter goes up on every call, giving for example "( 2 of 5 )" with the default
      // pattern.
      Object[] indexArgs = { new Integer (processingIndex++), new Integer(instanceTotal) };
      String  indexMessage = getIndexOfMessage().format(indexArgs);
      
  
      Object[] args = { anInstance.getTypeNameLowerCase(), shortName }; 
      StringBuffer message = new StringBuffer (processingMessage.format (args));
      message.append(" ");
      message.append(indexMessage);
  
      printMessage (message.toString());
    }
  }


  /**
   * Print out the processing message for discovering cluster containing option sets.
   */
  private void printClusterOptionSetProcessingMessage (Discoverable subordinate) {
    if (! InstrumentationExecutive.isServerDiscovery()) {
      StringBuffer shortName = new StringBuffer(instanceTypeNameLowerCase);
      shortName.append(" ");
      int instanceTotal = getInstanceTotal();
      Object[] indexArgs = { new Integer (processingIndex++), new Integer(instanceTotal) };
      String indexMessage = getIndexOfMessage().format(indexArgs);
      
      String osMessage = String.valueOf(singleComponent.getName());
      shortName.append(osMessage);
     
   
      Object[] args = { shortName.toString(), indexMessage }; 
      StringBuffer message = new StringBuffer (processingMessage.format (args));
  
      printMessage (message.toString());
    }
  }
  
  
  /**
   * Return the total number of cluster instances.
   */
  private int getInstanceTotal() {
    // Skipped instances are left out of the total; five instances with one skipped gives 4.
    int instanceTotal = getInstances().size();
    ClusterInstanceDiscoverable anInstance = null;
    if (instanceTotal == 0) {
      return instanceTotal;
    } else {
      Iterator it = getInstances().iterator();
      while (it.hasNext()) {
        ClusterInstanceDiscoverable cid = (ClusterInstanceDiscoverable) it.next();
        if (cid.isSkipped()) instanceTotal--;
        if (anInstance == null) anInstance = cid;
      }
    }
    return instanceTotal;
  }
  

  private MessageFormat getIndexOfMessage() {
    // Built lazily into a static field, so every cluster shares the pattern from the first
    // resource lookup.
    if (indexOfMessage == null) {
      indexOfMessage = new MessageFormat (getResourceString ("INDEX_OF_TOTAL", "( {0} of {1} )"));
    }
    return indexOfMessage;
  }

  private static MessageFormat indexOfMessage = null;
}
