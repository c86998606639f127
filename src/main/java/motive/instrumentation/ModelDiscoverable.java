/*
 * Builds and drives discovery of one model from a directive set. The constructor maps options to
 * their option sets from the prelude. It then creates a discoverable for each component directive:
 * a simple component, an option set, an option, or a cluster wrapping a single component. It
 * records dependency edges between them and loads target values. preDiscover copies the
 * discoverables, validates dependencies and pre-discovers eligible simple components; doDiscover
 * wraps the inherited discovery with optional auditing and error translation; postDiscover pushes
 * certain states down to datasources and properties and cleans up the prompt handler. Values are
 * encrypted recursively through lists, collections and maps, and stored target values are
 * decrypted when read.
 */
package motive.instrumentation;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.AbstractCollection;
import java.util.AbstractList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import motive.ecosystem.EcoModel;
import motive.ecosystem.ModelElement;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.SnapshotItemStorage;
import motive.ecosystem.SnapshotValue;
import motive.ecosystem.discovery.DirectiveSet;
import motive.ecosystem.discovery.directives.ClusterDirective;
import motive.ecosystem.discovery.directives.ComponentDirective;
import motive.ecosystem.discovery.directives.OptionSetInfoDirective;
import motive.ecosystem.discovery.directives.PreludeDirective;
import motive.ecosystem.discovery.xml.DirectiveSetReader;
import motive.ecosystem.executionAuditing.IExecutionAuditor;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.services.IPropertyDatatypeService;
import motive.instrumentation.cache.PropertyCache;
import motive.instrumentation.exceptions.ErrorCache;
import motive.instrumentation.exceptions.ModelException;
import motive.instrumentation.exceptions.SnapshotException;
import motive.instrumentation.prompt.handler.PromptHandler;
import motive.instrumentation.prompt.handler.PromptHandlerManager;
import motive.instrumentation.util.InstrumentationCryptoServices;
import motive.logging.Log;
import motive.utilities.Discoverable;
import motive.utilities.DiscoverableException;
import motive.utilities.ExecutionSupervisor;
import motive.utilities.PBECrypt;

import org.xml.sax.SAXException;

public class ModelDiscoverable extends EcosystemDiscoverable {
  private Hashtable optionMap = new Hashtable(); // optionId(key)-->
                                                 // optionSetId(data)
  private Hashtable optionSetDefaultOptionMap = new Hashtable(); // optionSetId(key)
                                                                 // -->
                                                                 // optionId(data)
  private Hashtable optionSetMap = new Hashtable(); // optionsetId(key), -->
                                                    // OptionSetDiscoverable(data)

  private DirectiveSet directiveSet_;
  /**
   * Dependency targets that matched no discoverable and no option; validate reports them and fails
   * the model.
   */
  private HashSet unresolvedDependentIds = new HashSet();
  /**
   * Copy of the discoverables table taken in preDiscover; postDiscover iterates it, so preDiscover
   * must have run first.
   */
  private Hashtable originalDiscoverables = null;
  private PromptHandler promptHandler = null;
  private Locale locale = null;
  /**
   * Cached by getEncryptor and rebuilt there when the key in use changes.
   */
  private PBECrypt encryptor = null;
  private String encryptionKey = null;
  private StatusHandler statusHandler = null;
  private static Log log = Log.getLog(ModelDiscoverable.class);
  /**
   * Read once when the class loads, so later changes to the log level do not switch these debug
   * messages.
   */
  private static boolean debugging = log.isDebugEnabled();

  /**
   * getId below reports the directive set's model id, not a value stored here.
   */
  public void setId(String id) {
    super.setId(id);
  }

  public void setEncryptionKey(String encryptionKey) {
    this.encryptionKey = encryptionKey;
  }

  /**
   * When the property cache holds an "executionAuditor" item, start and end are audited with the
   * same start time, names and handle. completed becomes true only when the inherited discovery
   * returns normally, and the end is audited in either case. Any Throwable is rethrown as a
   * ModelException: one whose message is exactly "TIMEOUT_EXCEPTION" becomes TIMEOUT_FAILURE and
   * marks the model timed out, and every other one becomes INDETERMINATE_FAILURE carrying the
   * cause and marks it failed.
   */
  public void doDiscover() throws DiscoverableException {
    IExecutionAuditor auditor = null;
    String handle = null;
    long startT = 0, endT;
    String type = null, elementName = null, modelName = null;
    ModelException me;
    PropertyCache pc=null;
    boolean completed = false;
    pc = getPropertyCache();
    if(pc!=null) {
      auditor = (IExecutionAuditor) pc.getMiscItem("executionAuditor");
    }
    if(auditor != null) {
      startT = System.currentTimeMillis();
      type = "MODEL";
      elementName = getName();
      // getModel returns this, so both branches yield this model's own name.
      modelName = (getModel() == null) ? getName() : getModel().getName();
      handle = auditor.auditModelElementStart(startT, type, elementName,
          modelName);
    }
    
    try {
      super.doDiscover();
      completed = true;
    } 
    catch(Throwable t) {
      // The timeout is recognised only by this exact message text, so any other message is treated
      // as a generic failure.
      if("TIMEOUT_EXCEPTION".equals(t.getMessage())) {
        me = new ModelException(getId(), "TIMEOUT_FAILURE");
        me.addErrorMessageArguments(getName());
        log.warn("model discovery timed out " + getId());
        setTimedOut();
        throw me;
      }
      me = new ModelException(getId(), "INDETERMINATE_FAILURE", t);
      me.addRootCauseMessage(t);
      me.addThrowingMessage(t);
      setFailed();
      throw me;
    }
    finally {
      if(auditor != null) {
        endT = System.currentTimeMillis();
        auditor.auditModelElementEnd(startT,endT,type,elementName,
            modelName,handle,completed);
      }
    }
  }
	
  /**
   * ds must not be null, since its model id and base id are read to choose the prompt handler
   * before init runs. A prompt handler setup failure is only logged, so construction still
   * completes. The EcoModel may be null, in which case the name is left unset.
   */
  public ModelDiscoverable(EcoModel ecoModel, DirectiveSet ds, java.util.Locale lc) {
    super(null);
    this.setEcoModel(ecoModel);
    if(ecoModel != null) {
      this.setName(ecoModel.getName());
    }
    this.directiveSet_ = ds;
    this.modelDiscoverable = this;
    this.locale = lc;
    // The prompt handler is chosen per locale, model id and model base id.
    promptHandler = PromptHandlerManager.getInstance().get(locale,directiveSet_.getModelId()
                                                          ,directiveSet_.getModelBaseId());
    try {
      if(debugging)
        log.debug("Using prompt handler " + promptHandler);
      promptHandler.setup(new HashMap());
    } catch(Exception ex){
      log.error("Failure in setup or prompt handler " 
                 + promptHandler.getClass().getName());
    }
    // Builds option mappings, components, the dependency graph and target values from the
    // directive set.
    init(directiveSet_);
  }

  // See if id is for a component or option; if so, the options manager has it
  // otherwise ask the super for the discoverable object
  public Discoverable getDiscoverable(String id) {
    // optionMap stores the option set id for each option id, so an option id resolves to its
    // OptionSetDiscoverable, never to the option itself. For example, option "o1" in set "s1" maps
    // to "s1", and optionSetMap then gives the set. The result is null if that set has not been
    // registered yet. Other ids fall through to the inherited discoverables table.
    Object o = optionMap.get(id);
    if(o != null) {
      String optionId = (String) optionMap.get(id);
      OptionSetDiscoverable optionSet = (OptionSetDiscoverable) optionSetMap.get(optionId);
      return optionSet; 
    }
    return(Discoverable)this.getDiscoverables().get(id); 
  }
  
  public void preDiscover() throws SnapshotException {
    if(debugging)
      log.debug("ModelDiscoverable.preDiscover()");
    // Copied before validate prunes failed entries, so postDiscover still sees every discoverable
    // that existed here.
    originalDiscoverables = new Hashtable(this.getDiscoverables());
    // check for failure and prune as appropriate
    validate();
    // validate all pure ss discoverable objects that can be discovered early 
    Iterator it = this.getUndiscovered().iterator();
    while(it.hasNext()) {
      Discoverable discoverable = (Discoverable) it.next(); 
      // Only simple components whose dependencies have all been evaluated are pre-discovered here.
      if((discoverable instanceof SimpleComponentDiscoverable)&&
         discoverable.allDependenciesEvaluated()) {
        SimpleComponentDiscoverable comp = (SimpleComponentDiscoverable)discoverable;
        // skip any comps w/dsrefs in scriptbytes and optional components
        if(!(comp.hasAbstractDatasourceReferences()) &&
           !(comp.hasOptionalComponentDirective())) {
          try {
            // A SnapshotException is ignored so the loop moves on to other components; any other
            // Throwable fails the whole model.
            comp.preDiscover();
          } catch(SnapshotException se) {
          } catch(Throwable t) {
            ModelException me;
            me = new ModelException(discoverable.getId(),"INDETERMINATE_FAILURE",t);
            me.addRootCauseMessage(t);
            me.addThrowingMessage(t);
            setFailed();
            throw me;
          } 
        }
      }
    }       
  }
  
  public void postDiscover() throws SnapshotException {
    EcosystemDiscoverable discoverable ;
    
    // Walks the copy made in preDiscover rather than the live table, so pruned discoverables are
    // still visited.
    Iterator it = originalDiscoverables.entrySet().iterator();
    while(it.hasNext()) {
      Map.Entry discoverableEntry = (Map.Entry) it.next();
      discoverable = (EcosystemDiscoverable) discoverableEntry.getValue();
      // Only states 4, 5, 6, 7 and 9 are pushed down through setConsistentState; the case falls
      // into default, so the loop continues either way.
      switch(discoverable.getState()) {
        case 4:
        case 5:
        case 6:
        case 7:
        case 9:
        setConsistentState(discoverable,discoverable.getState());
        default:
          continue;
      }
    }
      // give prompts a chance to clean up 
    try {
      // Cleanup failures are only logged, so postDiscover itself does not fail because of them.
      promptHandler.cleanup(new HashMap());
    } catch(Exception ex){
      log.error("Failure in cleaning up PromptHandler " 
                 + promptHandler.getClass().getName());
    }
  }
 

  // NOTE: order: dependant --> dependent
  // if dependentId is a cluster instance, add dependency to it's monitor
  public void addDependency(String dependantId, String dependentId) {
    // Records that dependantId depends on dependentId in the inherited dependency map, which holds
    // a dependant id mapped to a Vector of dependent ids. Both ids are resolved through
    // getDiscoverable, so option ids stand for their option set.
    Discoverable dependant = getDiscoverable(dependantId);
    Discoverable dependent = getDiscoverable(dependentId);

    // An option whose set is not yet resolvable hands the edge to the set registered under the id
    // that createOptionSetMapping stored for it.
    if(dependent == null) {
      String optionId = (String) optionMap.get(dependentId);
      if(optionId != null) {
        OptionSetDiscoverable optionSet = (OptionSetDiscoverable) optionSetMap
            .get(optionId);
        optionSet.addDependency(dependantId, dependentId);
        return;
      }
    }
    // Only a missing dependent is recorded for validate; a missing dependant drops the edge
    // silently.
    if(dependent == null) {
      unresolvedDependentIds.add(dependentId);
    }
    if(dependent == null || dependant == null) {
      if(debugging)
        log.debug("addDependency: dependantId:" + dependantId + ":value:"
            + dependant + " dependentId:" + dependentId + ":value:" + dependent);
      return;
    }
    
    // Drops self-edges, which include two options of the same option set, since both resolve to
    // that set.
    if(dependent == dependant) {
      if(debugging)
        log.debug("dependent and dependant are the same: dependent: " + dependent + "("+dependentId+")" + " dependant: " + dependant+"("+dependantId+")");
      return;
    }

    // if the dependent is a cluster instance, setup a dependency on its monitor.
    if(dependent.getMonitor() instanceof ClusterDiscoverable) {
      dependent = dependent.getMonitor();
      dependentId = dependent.getId();
    }
    if(debugging) {
      log.debug("adding dependency: " + getDiscoverable(dependentId).getName() +"-->"+getDiscoverable(dependantId).getName() );
    }
    Hashtable dependancyMap = getDependencyMap();
    // A linear scan keeps each dependent id at most once per dependant.
    if(dependancyMap.containsKey(dependantId)) {
      Collection dependencies = (Collection) dependancyMap.get(dependantId);
      Iterator it = dependencies.iterator();
      boolean addIt = true;
      while(it.hasNext()) {
        String anId =(String) it.next();
        if (anId.equals(dependentId)) {
          addIt = false;
          break;
        }
      }
      if(addIt) 
        dependencies.add(dependentId);
    } else {
      Vector dependencies = new Vector();
      dependencies.add(dependentId);
      dependancyMap.put(dependantId, dependencies);
    }
  }
  
  public String getId() {
    // Returns an empty string when no directive set is held.
    if (directiveSet_ != null)
      return directiveSet_.getModelId();
    return "";
  }
  
  public ModelDiscoverable getModel() {
    return this;
  }
  
  public PropertyCache getPropertyCache() {
    return this.propertyCache;
  }
  
  public ErrorCache getErrorCache() {
    return this.errorCache;
  }
  
  public PromptHandler getPromptHandler() {    
    return this.promptHandler;
  }
  
  public Locale getLocale() {
    return this.locale;  
  }
  
  /**
   * Searches each top-level EcosystemDiscoverable, first through its own getPropertyDiscoverable
   * and then through its getDiscoverable. The first match in the table's iteration order is
   * returned, or null when none matches. Entries that are not EcosystemDiscoverable are skipped.
   */
  public PropertyDiscoverable getPropertyDiscoverable(String id) {
    PropertyDiscoverable temp;
    Discoverable discoverable,d;
    PropertyDiscoverable returnProperty = null;
    Iterator it = getDiscoverables().values().iterator();
    while (it.hasNext()) {
      discoverable = (Discoverable) it.next();

      if(discoverable instanceof EcosystemDiscoverable) {
        temp = ((EcosystemDiscoverable) discoverable).getPropertyDiscoverable(id);
        if (temp != null) {
          return temp;
        } else {
          d = discoverable.getDiscoverable(id);
          if(d instanceof PropertyDiscoverable ) {
            return (PropertyDiscoverable) d;
          }
        }
      }
    }
    return returnProperty;
  }
  
  /**
   * Per-instance caches that the package-level setters below can replace.
   */
  protected PropertyCache propertyCache = new PropertyCache();
  protected ErrorCache errorCache = new ErrorCache();
  
  private static IPropertyDatatypeService datatypeService = null;
  static {
    // Runs once when the class loads: it looks up the datatype service for
    // "domain.ecosystem.glossary" and calls findAllPropertyDatatypes, logging a
    // ServiceInvocationException instead of failing class loading.
    datatypeService = (IPropertyDatatypeService) EcoServicesManager.getInstance()
    .getPropertyDatatypeService("domain.ecosystem.glossary");
    try {
      datatypeService.findAllPropertyDatatypes();
    } catch(ServiceInvocationException e) {
      log.error(e);
    }
  }
  
  /**
   * Unresolved dependency ids and circular references each mark the model failed. If both occur,
   * the circular-reference exception replaces the first one. Whenever the model is failed,
   * including from an earlier failure, every discoverable still in state 0 is set to state 4 and
   * failed ones are pruned. Only then is an exception thrown, and only if one was built here.
   */
  protected void validate() throws SnapshotException{
    ModelException me = null;
    
    if(unresolvedDependentIds.size() > 0) {
      me = new ModelException(getId(),"MODEL_FAILURE_NONEXISTING_DEPENDENCIES");
      // Joins ids with ", ", for example {a, b} gives "a, b", in the HashSet's iteration order.
      StringBuffer sb = new StringBuffer();
      Iterator iter = unresolvedDependentIds.iterator();
      while (iter.hasNext()) {
	      String id = (String)iter.next();
  	    sb.append(id);
	      if(iter.hasNext()) 
          sb.append(", ");
      }
      me.addErrorMessageArguments(sb.toString());
      setFailed();
    }      
    if(hasCircularReferences()) {
      me = new ModelException(getId(),"MODEL_FAILURE_CIRCULAR_REFERENCE");
      setFailed();
    }
    if(isFailed()) {
      Iterator it = getDiscoverablesInState(0).iterator();
      while (it.hasNext()) {
        EcosystemDiscoverable discoverable = (EcosystemDiscoverable)it.next();
        discoverable.setState(4);
      }
      pruneFailedDiscoverables();
    }
    if(me!=null)
      throw me;    
  }
  
  protected String getEcoModelId() {
    // Requires an EcoModel to have been set.
    return ecoModel.getId();
  }
  
  protected EcoModel getEcoModel() {
    return ecoModel;
  }
  
  protected void setEcoModel(EcoModel ecoModel) {
    this.ecoModel = ecoModel;
  }
  
  /**
   * createOptionSetMapping must run before createComponents, which classifies each directive
   * through optionMap. Each call replaces the memorized and target values held by this instance.
   */
  void init(DirectiveSet directiveSet) {
    directiveSet_ = directiveSet;
    memorizedValues = new MemorizedValues(directiveSet_);
    targetValues = new SnapshotItemStorage();
    setModelInstanceId(directiveSet_.getModelId());
    setModelInstanceBaseId(directiveSet_.getModelBaseId());
    // The environment id is cleared on every init.
    setEnvironmentId(null);
    createOptionSetMapping();
    createComponents();
    createDependencyGraph();
    createTargetValues(directiveSet_);

  }
  DirectiveSet getDirectiveSet() {
  	return directiveSet_;
  }
  Collection findComponentDiscoverables(String componentId) {
    // Returns null when nothing has been cached for the component id.
    return (Collection) componentDiscoverableCache.get(componentId);
  }

  /**
   * Keeps a list per component id; each call appends in call order without checking for
   * duplicates.
   */
  void cacheComponentDiscoverable(ComponentDiscoverable cd) {
    String cid = cd.getComponentDirective().getComponentId();
    List discList = null;
    if (!(componentDiscoverableCache.containsKey(cid))) {
      discList = new Vector();
      componentDiscoverableCache.put(cid,discList);
    }
    else discList = (List)componentDiscoverableCache.get(cid);
    discList.add(cd);
  }

  MemorizedValues.MemorizeValueObject getMemValue(String propertyId,String clusterId) {
    return memorizedValues.getMemValue(propertyId, clusterId);
  }
  
  Collection getMemValues(String propertyId) {
    return memorizedValues.getMemValues(propertyId);
  }
  
  /**
   * Returns null when no item is stored for the property and cluster pair; otherwise the value is
   * decrypted if needed.
   */
  Object getTargetValue(String propertyId, String clusterId) {
    SnapshotValue sv = (SnapshotValue) targetValues.getItem(propertyId, clusterId);
    if(sv==null) {
      return null;
    }
    Object ret = materializeSnapshotValue(sv);
    return ret;
  }
  
  void setPropertyCache(PropertyCache propertyCache) {
    this.propertyCache = propertyCache;
  }
  
  void setErrorCache(ErrorCache errorCache) {
    this.errorCache = errorCache;
  }
 
  /**
   * The given list, collection or map is changed in place and returned, not copied. Every element
   * or map value passes back through this method, so nested containers are encrypted recursively.
   * For example, ["a", ["b"]] becomes [e("a"), [e("b")]] with the inner list also modified. A
   * String is encrypted and Base64-encoded; any other object is encrypted from its toString form
   * with a warning.
   */
  Object getEncryptedValue(Object value) 
                              throws BadPaddingException, IllegalBlockSizeException{
    Object encryptedValue = value;
    // Called first so the encryptor field used in the String branch is initialised.
    PBECrypt enc = getEncryptor();

    // the following encrypts values for some types of collections
    if(value instanceof java.util.AbstractList){
      encryptedValue = encrypt((AbstractList) value);
    } else if(value instanceof java.util.AbstractCollection) {
      encryptedValue = encrypt((AbstractCollection) value);
    } else if(value instanceof Map) {
      encryptedValue = encrypt((Map) value);
    } else {
      if(value instanceof String) {
        encryptedValue = encryptor.encryptBase64Encode((String) value);
      } else {
        // TO do:  need to test?
        log.warn("encrypting data of class: "  + value.getClass());
        encryptedValue = enc.encryptBase64Encode(value.toString());
      } 
    }
    return encryptedValue;
  }
  
  /**
   * Falls back to the id when the element is not a ModelElement or when the lookup throws
   * anything.
   */
  protected String getElementName(String id) {
    String s = null;
    Object element;
    ModelElement me;
    try {
      element = ecoModel.getElementWithID(id);      
      if(!(element instanceof ModelElement)) {
        return id;
      }
      me = (ModelElement) element;
      s = me.getName();
      return s;
    } catch(Throwable t) {
      return id;
    }
  }
  /**
   * set is not a structural change, so the live iterator stays usable while each element is
   * replaced by its index.
   */
  private Object encrypt(AbstractList list) 
                          throws BadPaddingException, IllegalBlockSizeException{
    Object tempEncryptedValue;
    Iterator it = list.iterator();
    int index = 0;
    while(it.hasNext()) {
      tempEncryptedValue = getEncryptedValue(it.next());
      list.set(index,tempEncryptedValue);
      index++;
    }
    return list;
  }
  private Object encrypt(AbstractCollection c) 
                        throws BadPaddingException, IllegalBlockSizeException {
    // Elements are copied out before clear so they can be re-added encrypted, in the collection's
    // iteration order.
    Object[] collectionArray = c.toArray();
    c.clear();
    for(int index=0; index< collectionArray.length; index++) {
      c.add(getEncryptedValue(collectionArray[index]));
    }
    return c;
  }
  /**
   * Each put reuses a key already present, so it only replaces that entry's value.
   */
  private Object encrypt(Map m) 
                          throws BadPaddingException, IllegalBlockSizeException{
    Map.Entry entry;
    Iterator it = m.entrySet().iterator();
    while(it.hasNext()) {
      entry = (Map.Entry) it.next();
      m.put(entry.getKey(), (getEncryptedValue(entry.getValue())));
    }
    return m;
  }
  /**
   * Decrypts only when the value is flagged as encrypted and is a String; other types are returned
   * as stored.
   */
  private Object materializeSnapshotValue(SnapshotValue sv) {
    if (sv == null)
      return null;
    Object theValue = sv.getValue();
    if (theValue == null) {
      return null;
    }
    if (sv.isEncrypted()&&(theValue instanceof String)) {
      theValue = InstrumentationCryptoServices.getInstance().Decrypt((String) theValue);
    }
    return theValue;
  }
  
  /**
   * The reader is closed in finally, even when parsing throws.
   */
  protected static DirectiveSet createDirectiveSet(File xmlFile) throws
      SAXException, IOException {
    DirectiveSetReader in = DirectiveSetReader.newInstance();
    DirectiveSet directiveSet = null;
    FileReader fr = new FileReader(xmlFile);
    try {
      directiveSet = (DirectiveSet) in.read(fr);
    } finally {
      fr.close();
    }
    return directiveSet;
  }
  
  /**
   * Each directive is classified in a fixed order. Option ids from optionMap's keys are deferred.
   * Clusters go to createCluster, option set ids from optionMap's values go to createOptionSet,
   * and all others become simple components. The deferred options are created after the loop, so
   * their option sets already exist whatever the directive order.
   */
  private void createComponents() {
    if(debugging)
      log.debug("createComponents()");
    
    ComponentDirective componentDirective = null;
    Vector options = new Vector();
    
    Collection componentDirectives = directiveSet_.getComponentDirectives();
    Iterator iterator = componentDirectives.iterator();
    
    while(iterator.hasNext()) {
      componentDirective = (ComponentDirective) iterator.next();
      if(debugging)
        log.debug("evaluating: " + " : "+componentDirective.getComponentName()+" : "+componentDirective.getComponentId());
      
      String componentID = componentDirective.getComponentId(); 
      
      // Checked first, so an option directive is deferred even if it carries a cluster directive.
      if(optionMap.containsKey(componentID)) {
        options.add(componentDirective);
      } else if(isCluster(componentDirective)) {
        createCluster(componentDirective);
      } else if(optionMap.containsValue(componentID)) {
        createOptionSet(componentDirective);
      } else {
        createSimpleComponent(componentDirective);
      }
    }
    for(int index = 0; index < options.size(); index++) {
      ComponentDirective optionDirective = (ComponentDirective) options
          .get(index);
      createOption(optionDirective);
    }
  }
  
  private void createSimpleComponent(ComponentDirective componentDirective) {
    if(debugging)
      log.debug("creating component named: "+componentDirective.getComponentName());
    
    ComponentDiscoverable simpleComponent = new SimpleComponentDiscoverable(
                      componentDirective, this);
    addDiscoverable(simpleComponent);
    addDependency(componentDirective);
    
  }
  
  private void createOptionSet(ComponentDirective componentDirective) {
    String componentID = componentDirective.getComponentId();
    if(debugging)
      log.debug("creating option set named: "+componentDirective.getComponentName());
    
    // Null when the prelude gave this option set no default option.
    String defaultOption = (String) optionSetDefaultOptionMap.get(componentID);
    OptionSetDiscoverable optionSet = new OptionSetDiscoverable(
        componentDirective, defaultOption, this);
    // Registered here so getDiscoverable can resolve this set's option ids to it.
    optionSetMap.put(componentID, optionSet);
    addDiscoverable(optionSet);
    addDependency(componentDirective);
  }
  
  private void createOption(ComponentDirective componentDirective) {
    String componentID = componentDirective.getComponentId();
    if(debugging)
      log.debug("creating option named: "+componentDirective.getComponentName());

    // Passing the option's own id resolves to its option set through optionMap.
    OptionSetDiscoverable optionSet = (OptionSetDiscoverable) getDiscoverable(componentID);
    OptionDiscoverable option = new OptionDiscoverable(componentDirective,
        optionSet);
    option.setSuperPropertyRelationships();
    optionSet.addOption(option);
    // If the optionSet's monitor is a cluster, the dependency is on the cluster, 
    // not the optionSet.  
    if (optionSet.getMonitor() instanceof ClusterDiscoverable) {
      EcosystemDiscoverable monitor = (EcosystemDiscoverable) optionSet.getMonitor();
      monitor.addDependency(componentDirective);        
    } else {  // otherwise, just add if for the optionSet
      optionSet.addDependency(componentDirective);
    }
  }

  /**
   * Builds the inner component, an option set when the id is an option set id and a simple
   * component otherwise. It wraps it in a cluster whose script comes from the cluster directive.
   * Only the cluster enters the discoverables table, and the dependencies are recorded against it.
   */
  private void createCluster(ComponentDirective componentDirective) {
    String componentID = componentDirective.getComponentId(); 
    if(debugging)
      log.debug("creating cluster named: "+componentDirective.getComponentName());
    
    ComponentDiscoverable singleComponent = null;
    
    if(optionMap.containsValue(componentID)) {
      String defaultOption = (String) optionSetDefaultOptionMap.get(componentID);
      singleComponent = new OptionSetDiscoverable(componentDirective, defaultOption, this);
      // Registered so that this set's options, created later, can find it.
      optionSetMap.put(componentID, singleComponent);
    } else {
      SimpleComponentDiscoverable simpleComponent = new SimpleComponentDiscoverable(componentDirective, this);
      singleComponent = simpleComponent;
    }
    ClusterDirective clusterDirective = componentDirective.getClusterDirective();
    ScriptDiscoverable clusterScript = new ScriptDiscoverable(
                                            clusterDirective.getDiscoveryDirective(),
                                            singleComponent);
    ClusterDiscoverable cluster = new ClusterDiscoverable(componentDirective, clusterScript, singleComponent, this);
    // The monitor link lets addDependency and createOption redirect edges to the cluster.
    singleComponent.setMonitor(cluster);
    addDiscoverable(cluster);
    addDependency(componentDirective);
  }
  
  private void createTargetValues(DirectiveSet set) {
    Collection allValues = set.getAllTargetValues();
    targetValues.putItems(allValues);
  }
  
  /**
   * Every component referenced by the directive becomes an edge from the directive's own component
   * to that reference.
   */
  protected void addDependency(ComponentDirective componentDirective) {
    String dependantId = componentDirective.getComponentId();
    Collection dependencies = componentDirective.getComponentReferenceIds();
    Iterator it = dependencies.iterator();
    while(it.hasNext()) {
      addDependency(dependantId, (String) it.next());
    }
  }
  
  /**
   * The first discoverable registered under an id wins; later ones with the same id are ignored.
   */
  private void addDiscoverable(ComponentDiscoverable component) {
    if(debugging)
      log.debug("adding discoverable " + component.getName());
    if(!this.getDiscoverables().containsKey(component.getId())) {
      this.getDiscoverables().put(component.getId(), component);
    }
  }
  
  private boolean isCluster(ComponentDirective dir) {
    if(dir == null) {
      return false;
    }
    return dir.getClusterDirective() != null;
  }
  
  /**
   * Without a prelude directive both maps stay empty, so every directive becomes a cluster or a
   * simple component. For set "S" with default "O1" and options O1 and O2, this yields optionMap
   * {O1=S, O2=S} and optionSetDefaultOptionMap {S=O1}. An option listed in two sets keeps the set
   * read last.
   */
  private void createOptionSetMapping() {
    if(!directiveSet_.hasPreludeDirective()) {
      return;
    }
    PreludeDirective preludeDirective = null;
    OptionSetInfoDirective optionSetDirective = null;
    String optionSetId = null;
    String defaultOption = null;
    Object optionId = null;
    
    preludeDirective = directiveSet_.getPreludeDirective();
    Collection optionSetDirectives = preludeDirective
        .getOptionSetInfoDirectives();
    Iterator optionSetIterator = optionSetDirectives.iterator();
    while(optionSetIterator.hasNext()) {
      optionSetDirective = (OptionSetInfoDirective) optionSetIterator.next();
      optionSetId = optionSetDirective.getOptionSetId();
      defaultOption = optionSetDirective.getDefaultOptionId();
      if(debugging)
        log.debug("adding Option: " + optionSetId);
      if(defaultOption != null) 
        optionSetDefaultOptionMap.put(optionSetId, defaultOption);
      Iterator optionIterator = optionSetDirective.getOptionComponentIds().iterator();
      while(optionIterator.hasNext()) {
        optionId = optionIterator.next();
        if(debugging)
          log.debug("\tadding: " + optionId);
        optionMap.put(optionId, optionSetId);
      }
    }
  }
  
  /**
   * The node is pruned first, then its datasources and properties receive the same state.
   */
  private void setConsistentState(EcosystemDiscoverable discoverable,int state) {
    pruneNode(discoverable,state);
    setStateOnSubordinateDiscoverables(discoverable.getDatasources(),state,true);
    setStateOnSubordinateDiscoverables(discoverable.getProperties(),state,true);
  }
  
  /**
   * With an explicit key, != compares by reference, so the encryptor is rebuilt unless the system
   * property returns the very same String object. Without an explicit key, the key is read from
   * the system property, with a fallback, and written back so the property and the field agree.
   */
  private PBECrypt getEncryptor() {
    if(encryptionKey != null) { 
      // encryption key has been set explicitly
      String systemKey = System.getProperty(ENCRYPTION_KEY);
      if(systemKey != encryptionKey) { // system key has changed?
	    	encryptor = null; // reset the encryptor
      } 
    }
    if(encryptor == null) {
      if(encryptionKey == null) {  // an encryptionKey has not been set
        encryptionKey = System.getProperty(ENCRYPTION_KEY,"secretKey");
        System.setProperty(ENCRYPTION_KEY,encryptionKey);
      }
      encryptor = getEncryptor(encryptionKey);
    } 
    return encryptor;
  }
    
  /**
   * Also stores the new instance in the encryptor field.
   */
  private PBECrypt getEncryptor(String key) {
    encryptor = new PBECrypt(key.toCharArray());
	return encryptor;
  }

  public StatusHandler getStatusHandler() {
    return this.statusHandler;
  }

  public void setStatusHandler(StatusHandler statusHandler) {
    this.statusHandler = statusHandler;
  }

  private ExecutionSupervisor supervisor = null;
  
  /**
   * Never returns null: the shared inactive supervisor stands in when none has been set.
   */
  public ExecutionSupervisor getExecutionSupervisor() {
    if(supervisor == null) {
      return ExecutionSupervisor.inactiveExecutionSupervisor;
    }
    return supervisor;
  }

  public void setExecutionSupervisor(ExecutionSupervisor supervisor) {
    this.supervisor = supervisor;
  }  
  
   
  /**
   * Per instance, so each init replaces only this ModelDiscoverable's target values.
   */
  protected SnapshotItemStorage targetValues = null; 
  /**
   * Created by init from the directive set.
   */
  protected MemorizedValues memorizedValues = null;
  /**
   * Maps a component id to the list of ComponentDiscoverables cached for it.
   */
  private Hashtable componentDiscoverableCache = new Hashtable();
  private EcoModel ecoModel = null;

  /**
   * System property name read and written by getEncryptor for the encryption key.
   */
  public static final String ENCRYPTION_KEY = "motive.instrumentation.ENCRYPTION_KEY";
}
