/*
 * Builds on Discoverable for elements of a discovery model. Each element finds its enclosing
 * ModelDiscoverable by walking up its monitors, writes failures to that model's error cache and
 * writes discovered property values to the model's property cache. discover runs the inherited
 * discovery and marks the element discovered or failed. Subclasses drive datasource references,
 * datasources and properties through the discover* helpers, which share a contexts list whose
 * first entry becomes the cluster id. The datasource and reference lists here are kept unique by
 * key, and setContextInfo pushes context strings and cluster ids down to datasources, properties
 * and child elements.
 */
package motive.instrumentation;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import motive.ecosystem.discovery.directives.ComponentDirective;
import motive.instrumentation.cache.PropertyCache;
import motive.instrumentation.exceptions.CacheValueNotFoundException;
import motive.instrumentation.exceptions.ComponentAccessException;
import motive.instrumentation.exceptions.ComponentAuthException;
import motive.instrumentation.exceptions.ComponentException;
import motive.instrumentation.exceptions.PromptValueNotFoundException;
import motive.instrumentation.exceptions.PropertyDiscoveryException;
import motive.instrumentation.exceptions.ServerDiscoveryPromptException;
import motive.instrumentation.exceptions.SnapshotException;
import motive.java.util.Locales;
import motive.logging.Log;
import motive.utilities.Discoverable;
import motive.utilities.DiscoverableException;
import motive.utilities.ExecutionSupervisor;
import motive.utilities.MessageWriter;
import motive.utilities.cache.ClusterCacheException;
import motive.utilities.cache.IClusterCacheElement;
import motive.utilities.process.IPrintStreamLineHandler;

/**
 * EcosystemDiscoverable extends the Discoverable class. This class should not be instantiated directly but rather
 * concrete subclasses should be instantiated.
 */
public abstract class EcosystemDiscoverable extends Discoverable implements IClusterCacheElement {

    /**
     * Fully qualified class names used as type keys for monitor lookups, as getModel does with
     * getMonitorOfType.
     */
    static final String MODEL_DISCOVERABLE_CLASSNAME         = ModelDiscoverable.class.getName();
    
    static final String CLUSTER_DISCOVERABLE_CLASSNAME         = ClusterDiscoverable.class.getName();
    static final String COMPONENT_DISCOVERABLE_CLASSNAME     = ComponentDiscoverable.class.getName();
    static final String OPTION_DISCOVERABLE_CLASSNAME         = OptionDiscoverable.class.getName();
    static final String OPTIONSET_DISCOVERABLE_CLASSNAME     = OptionSetDiscoverable.class.getName();

    /**
     * Error key used when a property would need a prompt while discoverables
     *    are run in "server" mode
     */
    public static final String SERVER_PROMPT                = "SERVER_PROMPT";
    public static final String CLUSTER_CONTEXT                = "ClusterContext";

    /**
     * Two-argument pattern filled with the lower-case type name and the element name. The
     * constructor builds it only outside server discovery; otherwise getProcessingMessage builds
     * it on first use.
     */
    protected MessageFormat processingMessage;

    /**
     * returns the context string or null if none is set.
     *
     * @return The contextString value
     */
    public String getContextString() {
        // Set directly through setContextString or rebuilt by generateContextString, which joins
        // context property values with a vertical bar.
        return contextString;
    }

    /**
     * return the modelDiscoverable that holds this instance.
     * @return the context modelDiscoverable that holds the instance
     */
    public ModelDiscoverable getModel() {
        // A found model is memoized. A null result is not, so a later call searches the monitor
        // chain again and logs again.
        if (modelDiscoverable != null){
            return modelDiscoverable;
        }
        // Searches up the monitor chain for an instance whose type matches the model class name.
        modelDiscoverable = (ModelDiscoverable) getMonitorOfType(MODEL_DISCOVERABLE_CLASSNAME);
        
        if (modelDiscoverable == null){
            log.error("discoverable: " + getName() + " is not contained in a Model");
        
        }
        return modelDiscoverable;
    }
    
    /**
     * discover, caching any failure in the model's error cache
     */
    public final void discover() throws DiscoverableException {
        
        // Passes cacheError true, so a SnapshotException is stored in the model's error cache
        // before it is rethrown.
        discover(true);
        
    }
    
    /**
     * Runs the inherited discovery and then marks the element discovered unless it already reached
     * a complete state. A SnapshotException marks it failed, is optionally cached and
     * debug-logged, and is always rethrown. Other DiscoverableExceptions pass through without any
     * state change made here.
     */
    public final void discover(boolean cacheError) throws DiscoverableException {

        try {
            super.discover();

            // This guard keeps a complete state already set during super.discover from being
            // overwritten by discovered.
            if (!isDiscoveryComplete()){
                setDiscovered();
            }
        }
        catch (SnapshotException se)
        {
            setFailed();
            if (cacheError)
            {
                getModel().getErrorCache().put(se);
                // Builds a prefix such as "Got error in host h1:" when both the lower-case type
                // name and the name are set. Either part is left out when it is null.
                StringBuffer sbuf = new StringBuffer("Got error");
                if (getTypeNameLowerCase() != null) {
                    sbuf.append(" in " + getTypeNameLowerCase());
                }
                if (getName() != null){
                    sbuf.append(" " + getName());
                }
                sbuf.append(":");
                
                if (debugging) {
                	log.debug(sbuf.toString(),se);
                }
            }
            
            throw se;
        }
    }


    /**
     * Do discovery.
     *
     * @throws  DiscoverableException
     */
    public void doDiscover() throws DiscoverableException {
        // The model's locale, or the JVM default when there is no model, is set as the requester
        // locale before the inherited discovery runs.
        Locale locale = getLocale();
        Locales.setRequesterLocale(locale);
        super.doDiscover();
    }
    
    public void printProcessingMessage() {

        // Nothing is printed in server discovery. An element whose direct monitor is a
        // ClusterDiscoverable also stays silent.
        if (!InstrumentationExecutive.isServerDiscovery() ) {
            if(getMonitor() instanceof ClusterDiscoverable) {
                return;
            } else {
                Object[] args = new Object[] { getTypeNameLowerCase(), getName() };
                                    
                // With the default pattern, type "host" and name "h1" give "Processing host : h1".
                String message = getProcessingMessage().format(args);                    
                printMessage(message);
            }
        }
    }     
    
    void printMessage(String message){
        
    
    	// Output goes to the model's line handler. When no handler is set, the message is dropped.
    	IPrintStreamLineHandler printer = getModel().getOutStream();
        if (printer != null){
            printer.consumeLine(message);
        }
       
    }
    
 
    /**
     * Lets a parent ask a subordinate to print. The server discovery check is repeated before
     * delegating, although the subordinate's own method checks again.
     */
    public void printProcessingMessage(Discoverable subordinate){
        
        if (!InstrumentationExecutive.isServerDiscovery() ) {
            subordinate.printProcessingMessage();
        }
    }

    public String getClusterId() {
        return clusterId;
    }

    public Object getValue(){
        // This base version only logs an error naming the runtime class and returns null.
        log.error("Error: getValue should not be called on type: " + this.getClass().getName());
        return null;

    }

    public void setClusterId(String id) {
        clusterId = id;
    }

    
    /**
     * Builds a hierarchical cache key once and memoizes it. The model uses its eco model id; every
     * other element appends a colon and its own id to the model's key. For example, model key m1
     * and id disk give m1:disk.
     */
    public String getModelCacheId(){

       if (modelCacheId == null){
            if (this instanceof ModelDiscoverable){
                modelCacheId = ((ModelDiscoverable)this).getEcoModelId();
            }else{
                StringBuffer id = new StringBuffer();
                id.append(getModel().getModelCacheId());
                id.append(":");
                id.append(getId());
                modelCacheId = id.toString();
            }
        }
        return modelCacheId;

    }
    
    /*
     * Return the PropertyDiscoverable for the given propertyId
     */
    public PropertyDiscoverable getPropertyDiscoverable(String id){
    	// Scans the property list in order, comparing getId with the argument. Returns the first
    	// match, or null when nothing matches.
    	PropertyDiscoverable property = null;
    	
    	Iterator propertyIterator = getProperties().iterator();
    	
    	while(propertyIterator.hasNext()){
    		PropertyDiscoverable temp = (PropertyDiscoverable) propertyIterator.next();
    		if(temp.getId().equals(id)){
    			property = temp;
    			break;
    		}
    	}
    	return property;
    }

    /* (non-Javadoc)
     * safe external exposure of super state to allow non-discoverable objects to access
     *  the discovery state
     */
    public void setState(int state) {
        super.setState(state);
    }
    
    /*
     * compare an external context to the the context associated with ecosystem discoverable
     */
    public boolean contextIsEqual(String context) {
        // The argument must not be null. A null context string on this element simply yields
        // false.
        return context.equals(getContextString());
    }

    /**
     * The model identity values are copied from the model in the constructor. Each getter falls
     * back to the monitor chain while its field is still null.
     */
    protected String typeNameLowerCase = null;
    protected String modelInstId = null;
    protected String modelInstBaseId = null;
    protected String environmentId = null;
    
    /**
     * Holds the owning model. It is set in the constructor and by the first successful getModel
     * lookup.
     */
    protected ModelDiscoverable modelDiscoverable = null;
    
    /**
     * Adds one dependency edge from the directive's component id to each referenced component id,
     * in the collection's iteration order.
     */
    protected void addDependency(ComponentDirective dependency) {
        String dependantId = dependency.getComponentId();
        Collection dependencies = dependency.getComponentReferenceIds();
        Iterator it = dependencies.iterator();
        while (it.hasNext()) {
            addDependency(dependantId, (String) it.next());
        }
    }

    /**
     * Wraps the throwable, or reuses it if it is already a PropertyDiscoveryException, and stores
     * it in the model error cache. Any failure while doing so is only logged, so the property loop
     * never receives an exception from here.
     */
    protected void cachePropertyDiscoveryException(PropertyDiscoverable property, Throwable throwable) {
    
        try {
            if (debugging){
                log.debug("caught exception" + throwable);
            }
            PropertyDiscoveryException pde = generatePropertyDiscoveryException (property, throwable);
            
            getModel().getErrorCache().put(pde);
        }
    
        catch (Throwable e) {
            log.error(e);
     
        }
         
    }
    
    protected List getDatasourceReferences(){
        return datasourceRefs;
    }

    protected void setDatasourceReferences(Vector datasourcesRefs){
        datasourceRefs = datasourcesRefs;
    }

    protected List getAbstractDatasourceReferences(){
        return absDatasourceRefs;
    }

    protected void setAbstractDatasourceReferences(List absDatasourceRefs){
        this.absDatasourceRefs = absDatasourceRefs;
    }

    protected boolean hasAbstractDatasourceReferences(){
        // The abstract reference list must be non-null. It starts as an empty Vector, but the
        // setter can replace it.
        return !absDatasourceRefs.isEmpty();
    }

    protected List getDatasources(){
        return datasources;
    }

    protected void setDatasources(Vector datasources){
        this.datasources = datasources;
    }

    protected List getProperties(){
        return properties;
    }


    /**
     * Walks the properties in list order and returns true if any discovery or prompt reported an
     * error. Skipped properties are passed over, and a timeout or a halted execution supervisor
     * stops the loop. A memorized value from the model is taken first, then a value already cached
     * for this cluster. Otherwise the property is discovered or prompted and, unless it was
     * skipped or failed, cached. The message writer, if present, is closed at the end.
     */
    protected boolean discoverProperties(List contexts) {
     
        boolean hasErrors = false;

        Iterator iterator = getProperties().iterator();
        
        
        while (iterator.hasNext()) {
        
            PropertyDiscoverable property = (PropertyDiscoverable) iterator.next();
            
            if (property.isSkipped()) {
                continue;
            }
            
            // Checked before any work on the property, so after a timeout the remaining properties
            // are left untouched.
            if ( getMonitor().isTimedOut() || property.isTimedOut() || !getExecutionSupervisor().canExecutionContinue() ) {
                break;
            }
            MemorizedValues.MemorizeValueObject memorizedValue = getModel().getMemValue(property.getId(), property.getClusterId());
            // A memorized null is accepted as is. A non-null memorized value that fails the data
            // type check falls through to the cache and discovery path.
            if(memorizedValue != null && (memorizedValue.value == null || property.checkDataType(memorizedValue.value))){
                property.setValue(memorizedValue.value);
                // The memorized value is also written to the property cache, so later lookups in
                // this cluster find it there.
                getPropertyCache().put(property);                
            } else {
            // The cache lookup keys on the property id and this element's cluster id, so the same
            // property in another cluster is discovered separately.
            PropertyDiscoverable cachedProperty = getPropertyCache().getProperty(property.getPropertyID(), getClusterId());
            
            if (cachedProperty == null) {

                boolean cacheProperty = true;

                if (debugging) {
                    log.debug("property=" + property.getPropertyID() + " types=" + property.getTypes());
                }
                
                // This is not an else-if. If discovery leaves the property in prompted mode, the
                // prompt below runs in the same pass.
                if ( !property.isPrompted() ){
                    if ( discoverProperty(property, contexts) ) {
                        hasErrors = true;
                    }
                }                    
                
                if ( property.isPrompted() ) {
                    if ( promptForProperty(property, contexts) ) {
                        hasErrors = true;
                    }
                }
                
                // If the property's monitor is skipped or the property is cancelled or timed out,
                // the whole loop ends, not only this property.
                if (property.getMonitor().isSkipped() || property.isCancelled() || property.isTimedOut()){
                    break;
                }

                // Skipped properties are neither cached nor counted as errors here.
                if (property.isSkipped() || !cacheProperty) {
                    continue;
                }
                
                // a PropertyDiscoveryException value means discovery failed, so it is not cached

                if (property.getValue() instanceof PropertyDiscoveryException) {
                    continue;
                }

                // Only values that are not failure markers reach the cache.
                getPropertyCache().put(property);

            }
            }
        }

        // Runs after the loop, including after an early break on timeout, cancellation or skip.
        if (messageWriter != null) {
            messageWriter.close();
        }
            
        return hasErrors;
    }


    /**
     * Discovers each reference that is not yet complete, using the given contexts. A cancelled
     * reference copies its state onto this element and prunes it from the model, while the loop
     * continues. The first SnapshotException or other throwable ends the loop, is cached and
     * logged, and marks this element failed; nothing is rethrown.
     */
    protected void discoverDatasourceReferences(List contexts) {
        try {
            Iterator it = datasourceRefs.iterator();
            while (it.hasNext()) {
                DatasourceReferenceDiscoverable dsRef = (DatasourceReferenceDiscoverable) it.next();
                if (!dsRef.isDiscoveryComplete()) {
                    dsRef.setContexts(contexts);
                    dsRef.discover();
                    if (dsRef.isCancelled()) {
                        setState(dsRef.getState());
                        getModel().pruneNode(this);
                    }
                }
            }
        }
        catch (SnapshotException ex)
        {
            getModel().getErrorCache().put(ex);
            getModel().getErrorCache().logError(ex);
            setFailed();
        }
        
        catch (Throwable t)
        {
            // A non-snapshot failure is wrapped, so the error cache receives an access exception
            // carrying this element's id, context string and cluster id.
            ComponentAccessException cae = generateComponentAccessException(this, t);
            getModel().getErrorCache().put(cae);
            getModel().getErrorCache().logError(t);
            setFailed();
        }
    }

    /**
     * Follows the same flow as discoverDatasourceReferences, over the abstract reference list.
     */
    protected void discoverAbstractDatasourceReferences(List contexts) {
        try {
            Iterator it = absDatasourceRefs.iterator();
            while (it.hasNext()) {
                AbstractDatasourceReferenceDiscoverable dsRef = (AbstractDatasourceReferenceDiscoverable) it.next();
                if (!dsRef.isDiscoveryComplete()) {
                    dsRef.setContexts(contexts);
                    dsRef.discover();
                    if (dsRef.isCancelled()) {
                        setState(dsRef.getState());
                        getModel().pruneNode(this);
                    }
                }
            }
        }
        catch (SnapshotException ex)
        {
            getModel().getErrorCache().put(ex);
            getModel().getErrorCache().logError(ex);
            setFailed();
        }
        catch (Throwable t)
        {
            ComponentAccessException cae = generateComponentAccessException(this, t);
            getModel().getErrorCache().put(cae);
            getModel().getErrorCache().logError(t);
            setFailed();
        }
    }

    protected HashMap discoverDatasources(List contexts) throws SnapshotException
    {
        // Passes cacheExceptions true, so every datasource failure is also stored in the model
        // error cache.
        return discoverDatasources(contexts, true);    // cache value of datasource failure
    }                                                //  for further reference.

    /**
     * Merges the datasource parameters, discovers each datasource and counts the outcomes. Returns
     * the merged map unless no non-Ecosystem datasource succeeded while at least one failed. For
     * example, one Ecosystem-keyed success and one auth failure leave successfulDatasources at 0
     * and componentAuthExceptions at 1, so the auth exception is rethrown.
     */
    protected HashMap discoverDatasources(List contexts, boolean cacheExceptions) throws SnapshotException {

        SnapshotException lastSnapshotException = null;

        HashMap conns = null;

        try {
            
                // A failure while collecting parameters aborts before any datasource is
                // discovered. The wrapped exception is always logged and rethrown, and cached only
                // when cacheExceptions is true.
                conns = configureDatasourceParameters();
            
        }
        catch (Throwable e)
        {
            ComponentAccessException cae = generateComponentAccessException(this, e);
            getModel().getErrorCache().logError(e);
            if (cacheExceptions) {
                getModel().getErrorCache().put(cae);
            }
            throw cae;

        }

        

        Iterator it = datasources.iterator();

        int successfulDatasources = 0;
        int componentAccessExceptions = 0;
        int componentAuthExceptions = 0;
        int cacheValueNotFoundExceptions = 0;
        int otherExceptions = 0;

        while (it.hasNext()) {
            DatasourceDiscoverable datasource = null;
            
            try {
        
                datasource = (DatasourceDiscoverable) it.next();
                if (!datasource.isDiscoveryComplete()) {
                    datasource.setContexts(contexts);
                    datasource.discover(cacheExceptions);
                }
                
                // A skipped monitor stops processing of the remaining datasources. The merged map
                // is still returned unless the final failure check throws.
                if (datasource.getMonitor() != null && datasource.getMonitor().isSkipped()){
                    break;

                }
                
             
                if ( datasource.isCancelled() ) {
                    // Cancellation copies the datasource's state onto this element and prunes this
                    // element from the model; the loop keeps going.
                    setState(datasource.getState());
                    getModel().pruneNode(this, 5);
                }

                // A datasource whose key contains "Ecosystem" never counts as a success, so it
                // cannot keep a component alive when all the others fail.
                if ( datasource.isDiscovered() && datasource.getKey().indexOf("Ecosystem") < 0 ) {
                    successfulDatasources++;
                }

            }

            catch (ComponentAccessException compAccessEx)
            {
                
                // script property values are cached against the shared datasource
                // connections; drop them so values from a failed datasource are
                // not picked up again from the cache.
                
                if (this instanceof ScriptDiscoverable) {
                    removeCachedDatasourceValues(conns, contexts);
                }
                if (cacheExceptions) {
                    getModel().getErrorCache().put(compAccessEx);
                }
                // Stored so the final check can rethrow the most recent access, auth or cache-miss
                // failure.
                lastSnapshotException = compAccessEx;
                
                componentAccessExceptions++;
                datasource.setFailed();
            }
            catch (ComponentAuthException compAuthEx)
            {
                //see above comment regarding reseting this scripts values on failure
                if (this instanceof ScriptDiscoverable) {
                    removeCachedDatasourceValues(conns, contexts);
                }
                if (cacheExceptions) {
                    getModel().getErrorCache().put(compAuthEx);
                }
                lastSnapshotException = compAuthEx;
                componentAuthExceptions++;
                datasource.setFailed();
            }
            
            catch (CacheValueNotFoundException ex)
            {
                if (cacheExceptions) {
                    getModel().getErrorCache().put(ex);
                }
                // A cache miss counts as a failure and becomes the candidate exception to rethrow,
                // like the access and auth failures above.
                cacheValueNotFoundExceptions++;
                lastSnapshotException = ex;
                datasource.setFailed();
            }
        
            catch (Throwable e)
            {
                // Generic failures are counted but not stored as lastSnapshotException. If they
                // are the only failures, the final check throws an access exception with
                // NO_DATASOURCES_AVAILABLE as its datasource key instead.
                ComponentException ce = generateComponentException(this, e);
                getModel().getErrorCache().logError(e);
                if (cacheExceptions) {
                    getModel().getErrorCache().put(ce);
                }
                otherExceptions++;
                datasource.setFailed();
            }
            
            // Every failed datasource is logged with a localized warning, including one that
            // marked itself failed inside its own discover.
            if (datasource.isFailed())
            {
                String failure = getResourceString("DATASOURCE_FAILURE_WARNING",
                     "Failure for datasource: {0} associated with component: {1}");
                Object[] args = new Object[] {datasource.getKey(), getName()};
                log.error(MessageFormat.format(failure, args));
            }
        }

        // With no datasources at all, or with only successes and skips, nothing is thrown here.
        if ( ((successfulDatasources < 1) &&
        	   ((componentAccessExceptions >= 1)||
        	   (componentAuthExceptions >= 1)||
        	   (cacheValueNotFoundExceptions >= 1) ||
        	   (otherExceptions >= 1) )))
        {  
            // lastSnapshotException is null when only generic failures occurred, which sends the
            // flow to the string-key branch.
            if ( lastSnapshotException instanceof SnapshotException) {
                throw (SnapshotException) lastSnapshotException;
            }
            else {
                throwComponentAccessException(this, "NO_DATASOURCES_AVAILABLE");
            }
        }
        
        // Reached only when the failure check did not throw. It marks this element skipped when
        // all of its non-Ecosystem datasources were skipped.
        if ( allDatasourcesSkipped() ){
            setSkipped();
        } 
        return conns;
    }
    
    /**
     * Merges each datasource's parameter map into one HashMap in list order. On a duplicate key,
     * the later datasource's entry wins.
     */
    protected HashMap configureDatasourceParameters() throws Exception {
        HashMap conns = new HashMap();
        Iterator iterator = datasources.iterator();
        DatasourceDiscoverable datasource;            
        while (iterator.hasNext()) {
            datasource = (DatasourceDiscoverable) iterator.next();
            if (debugging) {
                log.debug(getName() + " configuring datasource =" + datasource.getKey());
            }
    
            conns.putAll(datasource.getParameters());
        }
        
        return conns;
    }

    /**
     * Returns the stored id; otherwise asks the monitor, recursing up the chain. A root whose
     * monitor is itself logs an error and returns null, and a monitor that is not an
     * EcosystemDiscoverable also yields null.
     */
    protected String getModelInstanceId(){
        Discoverable monitor = getMonitor();
        
        if (modelInstId != null ){
            return modelInstId;
        }
        
        if (monitor == this){
            log.error("modelId is null for " + this);
            return modelInstId;
        }

        if (monitor instanceof EcosystemDiscoverable) {
          return  ((EcosystemDiscoverable)monitor).getModelInstanceId();

        }
        return null;
    }
    
    protected void setModelInstanceId(String modelId){
        modelInstId = modelId;
    }

    /**
     * Uses the same lookup order as getModelInstanceId, applied to the base id.
     */
    protected String getModelBaseId(){
        Discoverable monitor = getMonitor();
        if (modelInstBaseId != null ){
            return modelInstBaseId;
        } 
        if (monitor == this){
            log.error("modelInstBaseId is null for " + this);
            return modelInstBaseId;
        }
        if (monitor instanceof EcosystemDiscoverable) {
            return ((EcosystemDiscoverable)monitor).getModelBaseId();
        }
        return null;
    }

    protected void setModelInstanceBaseId(String modelBaseId){
        modelInstBaseId = modelBaseId;
    }

    /**
     * Uses the same lookup order as getModelInstanceId, applied to the environment id.
     */
    protected String getEnvironmentId(){
        Discoverable monitor = getMonitor();
        if (environmentId != null ){
            return environmentId;
        } 
        if (monitor == this){
            log.error("environmentId is null for " + this);
            return environmentId;
        }
        if (monitor instanceof EcosystemDiscoverable) {
            return ((EcosystemDiscoverable)monitor).getEnvironmentId();
        }
        return null;
    }

    protected void setEnvironmentId(String envId){
        environmentId = envId;
    }


    protected String getResourceString(String key){
        return getResourceString(key, null);
    }

    /**
     * Looks the key up in the resource manager for this element's locale and passes defaultValue
     * through as the fallback.
     */
    protected String getResourceString(String key, String defaultValue){
        Locale locale = getLocale();
        return ResourceMgr.getInstance(locale).getResourceString(key, defaultValue);
    }

    /**
     * Logs each map entry at debug level. When debug logging is off, the map is never touched.
     */
    protected void debugParameterMap(String mapType, String mapDesc, Map theMap) {
        if (debugging) {
            log.debug(mapType + ": " + mapDesc);
            Set ks = theMap.keySet();
            Iterator it = ks.iterator();
            while (it.hasNext()) {
                Object key = it.next();
                Object value = theMap.get(key);
                log.debug("\t\tparameter: " + key + " value: " + value);
            }
        }
    }

    protected MessageWriter getMessageWriter(){
        return messageWriter;
    }

    protected void setContextString(String contextString) {
        this.contextString = contextString;
    }

    /**
     * The first context also becomes the cluster id. A null or empty list leaves the cluster id
     * unchanged.
     */
    protected void setContexts(List contexts) {
        super.setContexts(contexts);
        if (contexts != null && contexts.size() > 0) {
            setClusterId((String)contexts.get(0));
        }
    }

    /**
     * True only when at least one datasource is not Ecosystem-keyed and every such datasource is
     * skipped; a null key counts as non-Ecosystem. For example, keys Ecosystem (not skipped) and
     * db (skipped) give true, while Ecosystem alone gives false.
     */
    protected boolean allDatasourcesSkipped(){
        int numOfNonDefaultDatasources = 0;
        
        Iterator it = datasources.iterator();
        while (it.hasNext())
        {
            DatasourceDiscoverable datasource = (DatasourceDiscoverable) it.next();
            if (datasource.getKey() == null || datasource.getKey().indexOf("Ecosystem") == -1) {
                numOfNonDefaultDatasources++;
                if (!datasource.isSkipped()){
                    return false;
                }
            }
        }
        
        if (numOfNonDefaultDatasources >= 1) {
            return true;
        }
        
       return false;
        
    }

    /**
     * True for an empty list, and false as soon as one datasource is not complete.
     */
    protected boolean allDatasourcesDiscoveryComplete(){
        Iterator it = datasources.iterator();
        while (it.hasNext()) {
            DatasourceDiscoverable datasource = (DatasourceDiscoverable) it.next();
            if (!datasource.isDiscoveryComplete()){
                return false;
            }
        }
        return true;
    }

    /**
     * Rebuilds the context string by joining the cached values of the context reference properties
     * with a vertical bar; values web01 and 8080 give "web01|8080". A null value appears as the
     * text null. A cache failure is recorded and marks this element failed, but the remaining ids
     * are still joined. With no reference ids, the string stays null.
     */
    protected void generateContextString() {
        contextString = null;
                
        if (contextReferenceIds != null && contextReferenceIds.size() > 0) {
            Iterator iterator = contextReferenceIds.iterator();
            while (iterator.hasNext()) {
                String propertyID = (String) iterator.next();
                try {
                    Object propertyValue = getPropertyCache().getPropertyValue(propertyID, getContexts(), false, true) ;
                    if (contextString == null) {
                        contextString = "" + propertyValue;
                    }
                    else {
                        contextString += "|" + propertyValue;
                    }
                } catch (ClusterCacheException cacheEx) {
                    ComponentAccessException cae = generateComponentAccessException(this, cacheEx);
                    getModel().getErrorCache().put(cae);
                    setFailed();
                }
            }
        }
    }

    protected void printPruneDependancyMessage(String dependancy, String dependent){
        // The first argument fills {0}, the element that cannot be discovered, and the second
        // fills {1}, the one that failed. The result is logged as a warning.
        String message = getResourceString("COMPONENT_PRUNED",        
                                      "{0} cannot be discovered due to failure of {1}");
        Object[] args = {dependancy,dependent};
        log.warn(MessageFormat.format(message, (Object[]) args));
        
    }

 
    public PropertyCache getPropertyCache(){
        // Delegates to the model, so all elements under one model share a single property cache.
        return getModel().getPropertyCache();
    }


        
    protected void setStateOnSubordinateDiscoverables(Collection discoverables,int state){
        setStateOnSubordinateDiscoverables(discoverables,state,false);
    }
    
    /**
     * Applies the state only to subordinates that are not yet complete, unless overrideState is
     * true. Every element must be an EcosystemDiscoverable, or the cast fails.
     */
    protected void setStateOnSubordinateDiscoverables(Collection discoverables,int state,boolean overrideState){
        Iterator iter = discoverables.iterator();

        while (iter.hasNext())
        {
            EcosystemDiscoverable disc = (EcosystemDiscoverable) iter.next();
            if (!disc.isDiscoveryComplete() || overrideState) {
                disc.setState(state);
            }
        }
            
    }
    
    /**
     * Falls back to the JVM default locale, with a warning, when no model is found.
     */
    protected Locale getLocale(){
        Locale locale = null;
        
        ModelDiscoverable model = getModel();
        if (model == null){
            log.warn("Unable to get the locale of the model, using default Locale");
            locale = Locale.getDefault();
        }else{
           locale = getModel().getLocale();
        }
        return locale;
    }

    /**
     * In addition to marking this as not present,
     * remove all cached properties.
     */
    protected void setOptionalNotPresent() {
        // Applies the inherited state change first, then removes each property's cached value for
        // that property's own cluster id.
        super.setOptionalNotPresent();
        Iterator properties = getProperties().iterator();
        while (properties.hasNext()){
            PropertyDiscoverable property = (PropertyDiscoverable)properties.next();
            getPropertyCache().remove(property.getId(),property.getClusterId());
        }
    }


    ////////////////////////////////////////////////////////////////////
    // Expose the methods and state from superClass as protected
    ////////////////////////////////////////////////////////////////////
    /* (non-Javadoc)
     * Used to allow non-sub classes to set the name from the super class
     *  @see  Discoverable
     */
    protected void setName(String name) {
        super.setName(name);
    }

    /* (non-Javadoc)
     * safely expose discoverable setCancelled to ModelDiscoverable
     */
    protected void setCancelled() {
        super.setCancelled();
    }

    /* (non-Javadoc)
     * safely expose discoverable setDiscovered to ModelDiscoverable
     */
    protected void setDiscovered() {
        super.setDiscovered();
    }

    /* (non-Javadoc)
     * safely expose discoverable setSkipped() to ModelDiscoverable
     */
    protected void setSkipped(){
        super.setSkipped();
    }
    
    /* (non-Javadoc)
     * safely expose discoverable setSkipped(boolean) to ModelDiscoverable
     */
    protected void setSkipped(boolean b){
        super.setSkipped(b);
    }

    /**
     * Set the discoverable to be timed out.
     */
    public void setTimedOut() {
        super.setTimedOut();

        // Setting the state of this discoverable is not enough;
        // the properties that are not complete must be timed out as well.
        Iterator iterator = getProperties().iterator();
        while (iterator.hasNext()) {
            PropertyDiscoverable property = (PropertyDiscoverable) iterator.next();
            if (!property.isDiscoveryComplete()) {
                property.setTimedOut();
            }
        }
    }
    ////////////////////////////////////////////////////////////////////
    // Expose the some methods from the superClass as protected
    ////////////////////////////////////////////////////////////////////
    /* (non-Javadoc)
     * safely expose discoverable addDepdendancy() to ModelDiscoverable
     */
    protected void addDependency(String id1, String id2) {
        super.addDependency(id1,id2);
    }

    /* (non-Javadoc)
     * safely expose discoverable setMonitor() to ModelDiscoverable
     */
    protected void setMonitor(Discoverable monitor) {
        super.setMonitor(monitor);
    }

    /* (non-Javadoc)
     * safely expose discoverable getDependences to ModelDiscoverable
     */
    protected Collection getDependencies(){
        return super.getDependencies();
    }
    
    /* (non-Javadoc)
     * safely expose discoverable getDependants() to ModelDiscoverable
     */
    protected Collection getDependants(){
        return super.getDependants();
    }
    
    /* (non-Javadoc)
     * safely expose discoverable addDependant() to ModelDiscoverable
     */
    protected void addDependant(Discoverable dependant){
        super.addDependant(dependant);
    }

    /* (non-Javadoc)
     * safely expose discoverable getUndiscoveredDependencies() to ModelDiscoverable
     */
    protected Collection getUndiscoveredDependencies(){
        return super.getUndiscoveredDependencies();
    }

    /* (non-Javadoc)
     * safely expose discoverable addDependency(Discoverable) as protected
     */
    @Override
    protected void addDependency(Discoverable discoverable)
    {
        super.addDependency(discoverable);
    }

    //////////////////////////////////////////////////////////////////
    // package constructors
    //////////////////////////////////////////////////////////////////

    EcosystemDiscoverable (Discoverable monitor){
        // Leaves the contexts null.
        this(monitor, null);
    }

    /**
     * The monitor chain must reach a ModelDiscoverable. The model's environment, base and instance
     * ids are copied as soon as the lists are created.
     */
    EcosystemDiscoverable (Discoverable monitor, List contexts){

        super(monitor, contexts);

        // The property and datasource lists are created here; the reference lists are initialized
        // where they are declared.
        properties = new Vector();
        datasources = new Vector();
        
        modelDiscoverable = (ModelDiscoverable) getModel();
        setEnvironmentId(modelDiscoverable.getEnvironmentId());
        setModelInstanceBaseId(modelDiscoverable.getModelBaseId());
        setModelInstanceId(modelDiscoverable.getModelInstanceId());
        // The processing message is built only outside server discovery; getProcessingMessage
        // covers the other case on demand.
        if (!InstrumentationExecutive.isServerDiscovery()) {
            processingMessage = new MessageFormat(getResourceString("PROCESSING_MESSAGE", "Processing {0} : {1}"));
        }
    }


    ////////////////////////////////////////////////////////////////////
    //
    // Package accessor methods
    //
    ////////////////////////////////////////////////////////////////////

    /**
     * get the text type name of the model element for eg Host
     * @return typeName
     */
    String getTypeName(){
        return typeName;
    }
    
    /**
     * get the lower case text type name of the model element for eg Host
     * @return typeNameLowerCase
     */
    String getTypeNameLowerCase(){
        return typeNameLowerCase;
    }
    
  
    /**
     * Appends without any duplicate check, unlike the datasource and reference adders.
     */
    void addProperty(PropertyDiscoverable property){
        if (debugging) {
            log.debug("adding property: " + property.getId() + " to " + getName());
        }
        properties.add(property);
        
    }

    /**
     * Keeps reference keys unique. A reference whose key is already present is ignored, so the
     * first one added wins.
     */
    void addDatasourceReference(DatasourceReferenceDiscoverable datasourceRef){
        String key = datasourceRef.getKey();
        Iterator it = datasourceRefs.iterator();
        while (it.hasNext()) {
            DatasourceReferenceDiscoverable dsRef = (DatasourceReferenceDiscoverable) it.next();
            if (dsRef.getKey().equals(key)) {
                return;
            }
        }
        if (debugging) {
            log.debug("Adding " + datasourceRef.getKey() + " to " + getName());
        }
        datasourceRefs.add(datasourceRef);
    }

    /**
     * Applies the same first-key-wins rule to the abstract reference list.
     */
    void addAbstractDatasourceReference(AbstractDatasourceReferenceDiscoverable datasourceRef){
        String key = datasourceRef.getKey();
        Iterator it = absDatasourceRefs.iterator();
        while (it.hasNext()) {
            AbstractDatasourceReferenceDiscoverable dsRef = (AbstractDatasourceReferenceDiscoverable) it.next();
            if (dsRef.getKey().equals(key)) {
                return;
            }
        }
        if (debugging) {
            log.debug("Adding " + datasourceRef.getKey() + " to " + getName());
        }
        absDatasourceRefs.add(datasourceRef);
    }

    /**
     * Applies the same first-key-wins rule to the datasource list.
     */
    void addDatasource(DatasourceDiscoverable datasource){
        String key = datasource.getKey();
        Iterator it = datasources.iterator();
        while (it.hasNext()) {
            DatasourceDiscoverable ds = (DatasourceDiscoverable) it.next();
            if (ds.getKey().equals(key)) {
                return;
            }
        }
        if (debugging) {
            log.debug("Adding " + datasource.getKey() + " to " + getName());
        }
        datasources.add(datasource);
    }
    
    /**
     * Add a datasource, if it is not already a member, and also add it to
     * the PropertyDiscoverables of this EcosystemDiscoverable.
     * cascadeDown is not consulted.
     *
     * @param datasource
     * @param cascadeDown
     */
    void addDatasource(DatasourceDiscoverable datasource, boolean cascadeDown) {
        // The property loop runs whether or not the element-level add was ignored as a duplicate.
        addDatasource(datasource);
        Iterator it = getProperties().iterator();
        while (it.hasNext()) {
            PropertyDiscoverable pd = (PropertyDiscoverable) it.next();
            pd.addDatasource(datasource);
        }
    }
    
  

    void removeCachedValues(){
        removeCachedValues(null);
    }


    /**
     * With null contexts, each property id's cached values are removed through the single-argument
     * remove. Otherwise only the entries for each listed context are removed, and an empty list
     * removes nothing.
     */
    void removeCachedValues(List contexts) {
    
        Iterator iterator = getProperties().iterator();
        while (iterator.hasNext()) {
            PropertyDiscoverable property = (PropertyDiscoverable) iterator.next();

            if (contexts == null){
                getPropertyCache().remove(property.getId());
            }else{
                Iterator contextIterator  = contexts.iterator();
                while (contextIterator.hasNext()){
                    getPropertyCache().remove(property.getId(), (String)contextIterator.next() );
                }
            }            
        }
    }
    
    void removeCachedDatasourceValues(HashMap datasourceConnections){
        removeCachedDatasourceValues(datasourceConnections, null);
    }

    /**
     * Casts each value of the connections map to PropertyDiscoverable and removes its cached
     * values by property id, for all contexts or only the listed ones. A null map is ignored.
     */
    void removeCachedDatasourceValues(HashMap datasourceConnections, List contexts) {
        if (datasourceConnections == null){
            return;
        }
        
        Iterator iterator = datasourceConnections.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry =  (Map.Entry) iterator.next();
            PropertyDiscoverable property = (PropertyDiscoverable)entry.getValue();
            String propertyId = property.getPropertyID();
            
            if (contexts == null){
                getPropertyCache().remove(propertyId);
            }else{
                Iterator contextIterator  = contexts.iterator();
                while (contextIterator.hasNext()){
                    getPropertyCache().remove(propertyId, (String)contextIterator.next() );
                }
            }
        }
    }

    /**
     * Returns the first datasource whose key equals the argument, or null.
     */
    public DatasourceDiscoverable getDatasource(String key){

        DatasourceDiscoverable datasource = null;
        DatasourceDiscoverable aDatasource;
        for (int i = 0; i < datasources.size(); i++) {
            aDatasource = (DatasourceDiscoverable) datasources.get(i);
            if (aDatasource.getKey().equals(key)) {
                return aDatasource;
            }
        }
        return datasource;
    }

    ComponentAccessException generateComponentAccessException(EcosystemDiscoverable  discoverable, Throwable ex) {
        // Uses the discoverable's id but this element's context string and cluster id. The type
        // name and name are added as message arguments.
        ComponentAccessException cae = new ComponentAccessException(discoverable.getId(), getContextString(), getClusterId(), "COMPONENT_ACCESS_ERROR",ex);
        cae.addRootCauseMessage(ex);
        cae.addThrowingMessage(ex);
        
        cae.addErrorMessageArguments( discoverable.getTypeName());
        cae.addErrorMessageArguments( discoverable.getName());
        
        // The datasource key is tagged only when this element has exactly one datasource. Any
        // error while tagging is ignored, so the exception is still returned.
        if ( getDatasources().size() == 1)
        {
            try {
                DatasourceDiscoverable dd = (DatasourceDiscoverable) getDatasources().get(0);
                cae.setDatasource(dd.getKey());
            }
            catch (Throwable t){
            }
        }        
        return cae;
    }
    
    protected ComponentException generateComponentException(EcosystemDiscoverable discoverable, Throwable thr) {
        // Same as generateComponentAccessException but with the COMPONENT_HAS_FAILED key, only the
        // name as an argument and no datasource tag.
        ComponentException ce = new ComponentException(discoverable.getId(), getContextString(), getClusterId(), "COMPONENT_HAS_FAILED", thr);
        ce.addRootCauseMessage(thr);
        ce.addThrowingMessage(thr);
        ce.addErrorMessageArguments(discoverable.getName());
        return ce;
    }
    
    void throwComponentAccessException(EcosystemDiscoverable discoverable, Throwable ex) throws ComponentAccessException {
        
        ComponentAccessException cae = generateComponentAccessException(discoverable, ex);
        // Logs at error level before throwing, unlike the string-key overloads, which log only
        // when debugging.
        log.error("Got exception. Wrapping it inside a ComponentAccessException", ex);
        throw cae;
    }


    void throwComponentAccessException(EcosystemDiscoverable discoverable, String dsKey) throws ComponentAccessException {
        throwComponentAccessException(discoverable, dsKey, null);
    }

    void throwComponentAccessException(EcosystemDiscoverable discoverable, String dsKey, Throwable ex) throws ComponentAccessException {
            
        String error = "COMPONENT_ACCESS_ERROR_DATASOURCE_CANT_CONNECT";
   
        // Takes the context string and cluster id from the given discoverable. dsKey serves as
        // both the message argument and the datasource tag, and ex may be null.
        ComponentAccessException cae = new ComponentAccessException(discoverable.getId(), discoverable.getContextString(),discoverable.getClusterId(), error);
        cae.addRootCauseMessage(ex);
        cae.addThrowingMessage(ex);
        cae.addErrorMessageArguments(dsKey);
        cae.setDatasource(dsKey);
        
        if (debugging && ex != null) {
            log.debug("Got exception, wrapping it inside ComponentAccessException ", ex);
        }
        throw cae;
    }

    void throwComponentAuthException(EcosystemDiscoverable discoverable,String dsKey) throws ComponentAuthException {
        throwComponentAuthException(discoverable,dsKey, null);
    }

    void throwComponentAuthException(EcosystemDiscoverable discoverable, String dsKey, Throwable ex) throws ComponentAuthException {
            
        // Builds an auth exception with the COMPONENT_AUTH_ERROR key and the datasource tag, then
        // throws it.
        String error = "COMPONENT_AUTH_ERROR";
   
        ComponentAuthException cae = new ComponentAuthException(discoverable.getId(), discoverable.getContextString(),discoverable.getClusterId(), error,ex);
        cae.setDatasource(dsKey);
        cae.addRootCauseMessage(cae);

        if (debugging && ex != null) {
            log.debug("Got exception, wrapping it inside ComponentAuthException ", ex);
        }
        throw cae;
    }
   
    
    void throwPropertyDiscoveryException(PropertyDiscoverable property, Throwable ex) throws PropertyDiscoveryException {

        throw generatePropertyDiscoveryException (property, ex);
        
    }

    static PropertyDiscoveryException generatePropertyDiscoveryException (PropertyDiscoverable property, Throwable ex) {
    
        // Takes the context string and cluster id from the property's monitor, which must be an
        // EcosystemDiscoverable.
        return generatePropertyDiscoveryException(property,
        ((EcosystemDiscoverable) property.getMonitor()).getContextString(),
        ((EcosystemDiscoverable) property.getMonitor()).getClusterId(),ex);
             
    }
    
    static PropertyDiscoveryException generatePropertyDiscoveryException(PropertyDiscoverable property, String contextId, String clusterId, Throwable ex) {
        String error = "PROPERTY_DISCOVERY_ERROR";
        
        PropertyDiscoveryException pde = null;

        // An existing PropertyDiscoveryException is reused as is and only gets its model element
        // id set.
        if ( ex instanceof PropertyDiscoveryException ) {
            pde = (PropertyDiscoveryException) ex;
        } else {
            // Anything else is wrapped with the property id, the cause and the key of the
            // property's datasource. initCause runs only when the constructor left the cause
            // empty.
            pde = new PropertyDiscoveryException(property.getId(), contextId, clusterId, error, ex);
            pde.addRootCauseMessage(ex);
            pde.addThrowingMessage(ex);
            pde.setDatasource(property.getDatasource().getKey()); 
            if (pde.getCause() == null){
                pde.initCause(ex);
            }
        } 

        pde.setModelElementId(property.getId());
        
        if (debugging)
        {
            log.debug("Got exception, wrapping it inside PropertyDiscoveryException ", ex);
        }
            
        return pde;
    }

    void throwPropertyDiscoveryException(ScriptDiscoverable discoveryDirective, Throwable ex)
        throws PropertyDiscoveryException
    {
        throw generatePropertyDiscoveryException (discoveryDirective, ex);
    }

    PropertyDiscoveryException  generatePropertyDiscoveryException(ScriptDiscoverable discoveryDirective, Throwable ex)
    {
        // For script discoverables, context and cluster come from the script's monitor. The first
        // datasource, if any, is tagged, and the script text is attached under SCRIPT.
        EcosystemDiscoverable monitor = (EcosystemDiscoverable) discoveryDirective.getMonitor();
        PropertyDiscoveryException pde = new PropertyDiscoveryException(discoveryDirective.getId(),
            monitor.getContextString(), 
            monitor.getClusterId(),
            "PROPERTY_DISCOVERY_ERROR", ex);
        if (discoveryDirective.getDatasources().size() > 0) {
            DatasourceDiscoverable dd = (DatasourceDiscoverable) discoveryDirective.getDatasources().get(0);
            pde.setDatasource(dd.getKey());                
        }
        
        pde.addAdditionalInfo("SCRIPT",discoveryDirective.getScript());
        
        if (debugging) {
            log.debug("Got exception, wrapping it inside PropertyDiscoveryException ", ex);
        }
            
        return pde;
    
    }

 
    List getContextReferenceIds() {
        return contextReferenceIds;
    }

    void setContextReferenceIds(List contextReferenceIds) {
        this.contextReferenceIds = contextReferenceIds;
    }


    void setContextInfo() {

        // Pushes this element's context string and cluster id to its datasources and properties,
        // then recurses so that each child pushes its own values to its members.
        setContextInfo(getDatasources());
        setContextInfo(getProperties());

        Iterator it = getDiscoverables().values().iterator();
        while (it.hasNext()) {
            EcosystemDiscoverable child = (EcosystemDiscoverable) it.next();
            child.setContextInfo();
        }
    }
    
    void setSuperPropertyRelationships(){
        
        // Marks as a super property each property named by another property's super property id.
        // Each named id must match a property of this same element.
        Iterator it = getProperties().iterator();
        
        PropertyDiscoverable subProperty = null;
        PropertyDiscoverable superProperty = null;
        
        while (it.hasNext()){
            subProperty = (PropertyDiscoverable) it.next();
            if (subProperty.getSuperPropertyId() != null){
                // locate the superproperty
                superProperty = getPropertyDiscoverable(subProperty.getSuperPropertyId());
                // set the superproperty flag
                superProperty.setIsSuperProperty(true);
            }
        }
    }
    
    protected ServerDiscoveryPromptException generateServerDiscoveryPromptException(PropertyDiscoverable property) {
        // The message arguments are the owning element's name and the property id, under the
        // SERVER_PROMPT key.
        ArrayList args = new ArrayList();
        args.add(property.getMonitor().getName());
        args.add(property.getId());
        ServerDiscoveryPromptException sdpe = new ServerDiscoveryPromptException(property.getId(), SERVER_PROMPT);
        sdpe.setErrorMessageArguments(args);
        return sdpe;
    }

    protected MessageFormat getProcessingMessage(){
        // Building on first use covers server discovery, where the constructor skips this step.
        if ( processingMessage == null ){
            processingMessage =   new MessageFormat(getResourceString("PROCESSING_MESSAGE", "Processing {0} : {1}"));
        }
        return processingMessage;
    }
   
    ////////////////////////////////////////////////////////////////////
    //
    // PRIVATE
    //
    ////////////////////////////////////////////////////////////////////

    MessageWriter messageWriter = null;
    /**
     * The lists are raw and cast on read. The datasource and reference adders keep keys unique;
     * the property list does not.
     */
    private List datasources;
    private List datasourceRefs = new Vector();
    private List absDatasourceRefs = new Vector();
    private List properties;
    private String modelCacheId = null;
    protected  String  typeName = null;
    private List contextReferenceIds = new ArrayList();
    private String contextString;
    private String clusterId;

    private static Log log = Log.getLog(EcosystemDiscoverable.class);
    /**
     * Read once at class load, so a later change of log level does not affect the debug checks
     * here.
     */
    private static boolean debugging = log.isDebugEnabled();

    
    /**
     * Returns true when property discovery throws anything. The throwable is wrapped and cached
     * and never propagates.
     */
    private boolean discoverProperty(PropertyDiscoverable property, List contexts) {
        boolean hasErrors = false;
        try {

            if (debugging) {
                log.debug("\tdatasources=" + property.getDatasources());
            }
            property.discover(contexts);

        }
        catch (Throwable e) {
            hasErrors = true;
            PropertyDiscoveryException pde = generatePropertyDiscoveryException( property, e);
            cachePropertyDiscoveryException(property,pde);
        }
        return hasErrors;
    }
    /**
     * Prompt for a property.
     *
     * @param property
     * @param contexts
     * @return true if we get an error
     */
    private boolean promptForProperty(PropertyDiscoverable property, List contexts)
    {
        // In server discovery no prompt is shown: a ServerDiscoveryPromptException is cached and
        // an error is reported. Otherwise the method returns without error if the monitor is
        // complete or the property or its datasource is skipped. In all other cases it runs a
        // one-property GroupPromptDiscoverable inside a ScriptContext that is unset afterwards.
        if (debugging) {
            log.debug("creating prompt for property: " + property.getId());
        }
        boolean hasErrors = false;
        
        if ( InstrumentationExecutive.isServerDiscovery())   
        {
        
            ServerDiscoveryPromptException spde = generateServerDiscoveryPromptException(property);
            hasErrors = true;
            getModel().getErrorCache().put(spde);
            return hasErrors;
        }
        if (getMonitor().isDiscoveryComplete()){
            return hasErrors;
        }
                
        DatasourceDiscoverable datasource = property.getDatasource();
        if (property.isSkipped()){
            return hasErrors;
        }
        if ((datasource != null) && datasource.isSkipped()){
            return hasErrors;
        }
        
        
        String context = null;
        if (contexts != null && contexts.size() > 0) {
            context = (String)contexts.get(0);
        }
        
        // The first context becomes the property's cluster id before the prompt runs.
        if (context != null){
            property.setClusterId(context);
        }
        ScriptContext sc = ScriptContext.create();
        sc.setEcosystemDiscoverable(property);
        try{
            GroupPromptDiscoverable groupPrompt = new GroupPromptDiscoverable(this);
            groupPrompt.addPromptProperty(property);
            groupPrompt.discover(contexts);
            // Cancelling the prompt cancels the whole model and is not counted as an error.
            if ( groupPrompt.isCancelled() ) {
                if (debugging) {
                    log.debug("discovery cancelled " + property.getId() + " cancelled");
                }
                getModel().cancel();
                return hasErrors;
            }
            // Skipping the prompt marks the property skipped, so discoverProperties does not cache
            // it.
            if (groupPrompt.isSkipped()){
                property.setSkipped();
                if (debugging) {
                    log.debug("property: " + property.getId() + " skipped");
                }
            
            }
        }
        catch (PromptValueNotFoundException ex){
            hasErrors = true;
            // A missing prompt value is recorded as a CacheValueNotFoundException keyed by the
            // property id, with the prompt exception as its cause.
            CacheValueNotFoundException cvnf = new CacheValueNotFoundException(property.getPropertyID(), ex.getMessage(), ex);
            getModel().getErrorCache().put(cvnf);
            
        }        
        catch (Throwable e) {
            hasErrors = true;                    
            // Any other failure is wrapped and cached like a discovery failure.
            cachePropertyDiscoveryException(property, e);

        }
        finally{
            if (sc != null){
                sc.unset();
            }
        }              
        
        return hasErrors;
    }

    private void setContextInfo(Collection list) {
        Iterator it = list.iterator();
        while (it.hasNext()) {
            // Each element of the collection must be an EcosystemDiscoverable.
            EcosystemDiscoverable discoverable = (EcosystemDiscoverable)it.next();
            discoverable.setContextString(getContextString());
            discoverable.setClusterId(getClusterId());
        }
    }
	public ExecutionSupervisor getExecutionSupervisor() {
		// The model's supervisor, which discoverProperties consults before each property to decide
		// whether to stop.
		return getModel().getExecutionSupervisor();
	}
}
