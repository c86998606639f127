package motive.instrumentation;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import motive.ecosystem.discovery.directives.AbstractDataSourceReferenceDirective;
import motive.ecosystem.discovery.directives.ComponentDirective;
import motive.ecosystem.discovery.directives.DataSourceDirective;
import motive.ecosystem.discovery.directives.DataSourceReferenceDirective;
import motive.ecosystem.discovery.directives.DiscoveryDirective;
import motive.ecosystem.discovery.directives.OptionalComponentDirective;
import motive.ecosystem.executionAuditing.IExecutionAuditor;
import motive.instrumentation.cache.PropertyCache;
import motive.instrumentation.datasourcemgr.ScriptTransformer;
import motive.instrumentation.exceptions.ComponentAccessException;
import motive.instrumentation.exceptions.ComponentException;
import motive.instrumentation.exceptions.SnapshotException;
import motive.logging.Log;
import motive.utilities.Discoverable;
import motive.utilities.DiscoverableException;
import motive.utilities.cache.IClusterCacheElement;

/**
 * Representation of a component in the EcoSystem.  This is an abstract class.
 */
public abstract class ComponentDiscoverable extends EcosystemDiscoverable implements Cloneable, IClusterCacheElement  {

    /**
     * For each property of this component that is not excluded and has a cluster element cached for this
     * component's cluster id, adds its value to the clustered property map. If the property has a super property
     * that is cached for the cluster id, that one is added as well.
     * @param excludedValues list of property ids for values that have already been added to the PropertyCache and don't need to be accessed again.
     **/

    public void moveValuesToPropertyCache(Collection excludedValues){
            // Without a cluster id, nothing is moved.
            String clusterId = getClusterId();
            if (clusterId != null){
                List properties = getProperties();
                if (properties != null){
                    Iterator iterator = properties.iterator();
                    while (iterator.hasNext()){
                        PropertyDiscoverable property = (PropertyDiscoverable)iterator.next();
                        String propertyID = property.getPropertyID();
                        // Only properties that already have an element cached for this cluster id
                        // are added.
                        if (!excludedValues.contains(propertyID) && getPropertyCache().getClusterElement(propertyID, clusterId) != null){
                                addClusteredProperty(property, this);
                                // The super-property is added after its sub-property, and only if
                                // it is cached for the same cluster id.
                                if (property.getSuperPropertyId() != null){	                                // If the property is a sub-property, then
                                    PropertyDiscoverable superProperty = (PropertyDiscoverable)this.getPropertyCache().getClusterElement(property.getSuperPropertyId(), clusterId);
                                    if (superProperty != null){                                             // and the super-property is available
                                        addClusteredProperty(superProperty, this);
                                    }
                                }
                        }
                    }
                }
            }
    }

     /**
      * Discovers the datasource references and the datasources of this component.
      * @throws SnapshotException
      */
    public void preDiscover() throws SnapshotException {
        // When true, a ComponentAccessException is recorded and thrown as a failure. When false,
        // it is taken to mean that the optional component is absent.
        boolean cacheComponentAccessEx = true;
        try {
                processOptionalComponent();
                // In state 7 no references or datasources are discovered; doDiscover returns at
                // the same state.
                if( getState() == 7 ) {
                    return;
                }

                // Abstract references are discovered first, then references, then datasources.
                discoverAbstractDatasourceReferences(getContexts());
                discoverDatasourceReferences(getContexts());

                // When presence is decided through a capability's detection method, an access
                // failure means "not present" rather than "failed".
                if(hasOptionalComponentDirective() && useDetection()){
                    cacheComponentAccessEx = false;
                }

               // this will detect any datasources for which the detection script returns true
                discoverDatasources(getContexts(), cacheComponentAccessEx);

            } catch(ComponentAccessException cae){
                // For an absent component, nothing is put in the error cache and no exception is
                // raised.
                if(!cacheComponentAccessEx){
                    setPresence(false);
                    setOptionalNotPresent();
                    return;
                }

                setFailed();
                getModel().getErrorCache().put(cae);
                throw cae;

            } catch (SnapshotException se) {
                setFailed();
                throw se;
            } catch (Throwable thr) {
                setFailed();
                throw generateComponentException(thr);
            }


    }//end PreDiscover

    /**
     * Obtains the properties and discovers the properties given the setted capabilities.
     * @throws SnapshotException If any exception occurs in the PropertyDiscoverable or EcosystemDiscoverable discover methods.
     * @see PropertyDiscoverable#discover
     * @see EcosystemDiscoverable#doDiscover
     */
    @Override
    public void doDiscover() throws DiscoverableException {


        // A failed component skips property discovery but is still marked discovered and still
        // runs the superclass discovery.
        if (isFailed()){
            setDiscovered(true);
            super.doDiscover();
            return;
        }

        // Skipped or cancelled components return without auditing and without superclass
        // discovery.
        if (isSkipped()|| isCancelled())
            return;

        String              handle      = null;
        IExecutionAuditor   auditor     = null;
        long                startT      = 0;
        String              type        = null;
        String              elementName = null;
        String              modelName   = null;
        PropertyCache       pc          = null;
        boolean             completed   = false;

        pc = getPropertyCache();
        if (pc != null) {
            auditor = (IExecutionAuditor)pc.getMiscItem("executionAuditor");
        }

        // Auditing happens only when the property cache holds an "executionAuditor" item. Start
        // and end are always paired by the finally block, and completed stays false when an
        // exception escapes.
        if (auditor != null) {
            startT      = System.currentTimeMillis();
            type        = "COMPONENT";
            elementName = getName();
            // Without a model, the component's own name is used as the model name.
            modelName   = ((getModel()==null)?getName():getModel().getName());
            handle      = auditor.auditModelElementStart(startT, type, elementName, modelName);
        }

        try {
            processOptionalComponent();     //class ComponentDiscoverable
            // For the auditor, state 7 counts as completed, but the method returns before
            // superclass discovery.
            if (getState() == 7) {
                completed = true;
                return;
            }

            discoverProperties(getContexts());
            completed = true;
        } catch (SnapshotException se) {
            setFailed();
            throw se;
        } catch (Throwable thr) {
            setFailed();
            throw generateComponentException(thr);
        } finally {
            if (auditor != null) {
                long endT = System.currentTimeMillis();
                auditor.auditModelElementEnd(startT, endT, type, elementName, modelName, handle, completed);
            }
        }

        // Superclass discovery runs outside the audited span and has its own failure handling.
        try {
            super.doDiscover();
        } catch (SnapshotException se) {
            setFailed();
            throw se;
        } catch (Throwable thr) {
            setFailed();
            throw generateComponentException(thr);
        }

    }//end Do Discoverable


    /**
     * Returns a copy of this component.
     * @see Cloneable
     * @return the copy
     **/
    @Override
    public abstract Object clone();

    /**
     * Marks this discoverable as skipped, and skips its datasources that are in state 0 or 1.
     * @param cascade passed on to the superclass
     */
    @Override
    public void setSkipped(boolean cascade) {
        super.setSkipped(cascade);
        List datasources = this.getDatasources();
        if( datasources != null ) {
            Iterator iter = datasources.iterator();
            while( iter.hasNext() ) {
                DatasourceDiscoverable dd = (DatasourceDiscoverable)iter.next();
                // Only datasources in state 0 or 1 are skipped; the others keep their state.
                if( dd.getState() == 1 || dd.getState() == 0 )
                    dd.setSkipped();
            }
        }
    }

    protected ComponentDirective    componentDirective      = null;
    protected OptionalComponentDirective optionalCompDirective   = null;
    protected ScriptDiscoverable optionalCompScript=null;


    @Override
    public void setState( int newState ) {

        // Setting the current state again changes nothing, but the component is still put in the
        // property cache.
        if( getState() != newState ) {
            switch(getState()) { // old state

                // Leaving state 4 logs a warning after the change.
                case 4:
                    super.setState(newState);
                    String message = getResourceString("COMPONENT_HAS_FAILED", "Discovery of component \"{0}\" has failed");
                    Object [] args = { getName() };
                    log.warn(MessageFormat.format(message, args));
                    break;

                case 5:
                    super.setState(newState);
                    break;

                // State 6 can only be left for 8; any other request keeps the state at 6.
                case 6:
                    if( newState != 8 ) {
                        super.setState( 6 );
                        break;
                    }
                    // else, drop to default

                default:
                    super.setState(newState);
            }

            // This checks the requested state, not the resulting one. For example, a refused move
            // from 6 to 3 still caches the component, while new states 4 to 8 return without
            // caching.
            switch(newState) { // new state
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    return;
                default:
                    break;
            }
        }
        getPropertyCache().put(this);
    }

    /**
     * A failing directive is recorded in the model's error cache and skipped, and the rest are
     * still added. hasErrors is a field that is only ever set to true, so the result also reflects
     * failures from the other add methods.
     */
    protected boolean addDataSources() {
        Vector dataSources = new Vector();

        Iterator dsIterator = componentDirective.getDataSourceDirectives().iterator();
        while (dsIterator.hasNext()) {

            DataSourceDirective datasourceDirective = (DataSourceDirective)dsIterator.next();

            try {
                DatasourceDiscoverable datasource = new DatasourceDiscoverable(datasourceDirective, this,getContexts());
                addDatasource(datasource);
                dataSources.add(datasource);
            } catch (Exception ex) {
                ComponentException ce = generateComponentException(componentDirective,ex);
                getModel().getErrorCache().put(ce);
                hasErrors = true;
            }
        }
        // Replaces the datasource list with only those that were created successfully.
        setDatasources(dataSources);
        return hasErrors;
    }

    protected boolean addDataSourceReferences() {
        Vector dataSourceRefs = new Vector();
        Iterator dsIterator = componentDirective.getDataSourceReferenceDirectives().iterator();
        while (dsIterator.hasNext()) {

            DataSourceReferenceDirective datasourceRefDirective = (DataSourceReferenceDirective)dsIterator.next();

            try {
                DatasourceReferenceDiscoverable dsRef = new DatasourceReferenceDiscoverable(datasourceRefDirective, this);
                addDatasourceReference(dsRef);
                dataSourceRefs.add(dsRef);
            } catch (Exception ex) {
                ComponentException ce = generateComponentException(componentDirective,ex);
                getModel().getErrorCache().put(ce);
                hasErrors = true;
            }
        }

        setDatasourceReferences(dataSourceRefs);
        return hasErrors;
    }

    protected boolean addAbstractDataSourceReferences() {
        Vector absDataSourceRefs = new Vector();
        Iterator dsIterator = componentDirective.getAbstractDataSourceReferenceDirectives().iterator();
        while (dsIterator.hasNext()) {

            AbstractDataSourceReferenceDirective datasourceRefDirective = (AbstractDataSourceReferenceDirective)dsIterator.next();

            try {
                AbstractDatasourceReferenceDiscoverable dsRef = new AbstractDatasourceReferenceDiscoverable(datasourceRefDirective, this);
                addAbstractDatasourceReference(dsRef);
                absDataSourceRefs.add(dsRef);
            } catch (Exception ex) {
                ComponentException ce = generateComponentException(componentDirective,ex);
                getModel().getErrorCache().put(ce);
                hasErrors = true;
            }
        }

        setAbstractDatasourceReferences(absDataSourceRefs);
        return hasErrors;
    }

    protected void addProperties() {
        // Datasource parameters are added before the properties from the component's own discovery
        // directives.
        Iterator dsIterator = getDatasources().iterator();
        while (dsIterator.hasNext()) {
            DatasourceDiscoverable datasource = (DatasourceDiscoverable)dsIterator.next();
            Iterator paramIterator = datasource.getParameters().values().iterator();
            while (paramIterator.hasNext()) {
                PropertyDiscoverable property = (PropertyDiscoverable)paramIterator.next();
                addProperty(property);
            }
        }

        Collection discoveryDirectives = componentDirective.getDiscoveryDirectives();
        Iterator discIterator = discoveryDirectives.iterator();
        while (discIterator.hasNext()) {
            DiscoveryDirective discoveryDirective = (DiscoveryDirective)discIterator.next();
            PropertyDiscoverable property = new PropertyDiscoverable(discoveryDirective, false, this);
            addProperty(property);
        }
    }

    protected ComponentDiscoverable(ComponentDirective componentDirective, Discoverable parent) {
        this(componentDirective, parent, null);
    }

    protected ComponentDiscoverable(ComponentDirective componentDirective, Discoverable parent, List contexts) {
        super(parent,contexts);
        this.componentDirective = componentDirective;

        if( componentDirective != null ) {
            setName(componentDirective.getComponentName());
            setId(componentDirective.getComponentId());
            List contextReferenceIds = componentDirective.getContextReferenceIds();
            setContextReferenceIds(contextReferenceIds);

            optionalCompDirective = componentDirective.getOptionalComponentDirective();
            if( optionalCompDirective != null ) {
                // The script id is the property id with "Opt" appended; for example, "Running"
                // becomes "RunningOpt".
                optionalCompScript =  new ScriptDiscoverable(optionalCompDirective.getDiscoveryDirective().getPropertyId()+"Opt",
                                optionalCompDirective.getDiscoveryDirective(),
                                optionalCompDirective.getDiscoveryDirective().getRequiredDataSources(),this);
            }
        }
        // The component is cached in the model before its datasources, references and properties
        // are built.
        getModel().cacheComponentDiscoverable(this);

        // Instantate the model's component tree
        addDataSources();
        addDataSourceReferences();
        addAbstractDataSourceReferences();
        addProperties();

        // Only required datasources that this component owns are attached to the optional script;
        // any others are logged and left out.
        if( optionalCompScript != null ) {

            Vector requiredDS = optionalCompDirective.getDiscoveryDirective().getRequiredDataSources();
            for( int idx=0; idx < requiredDS.size(); idx++ ) {
                String ds = (String)requiredDS.get(idx);
                DatasourceDiscoverable dd = getDatasource(ds);
                if( dd != null )
                    optionalCompScript.addDatasource(dd);
                else {
                    log.warn("Optional Component script for Component "+getName()+" is using a capability that is not assigned to the component");
                }
            }
        }

    }

    protected ComponentDirective getComponentDirective() {
        return componentDirective;
    }

    protected void setComponentDirective( ComponentDirective directive ) {
        componentDirective = directive;
    }

    /**
     * Evaluated lazily and then remembered; setPresence overrides the stored answer.
     */
    protected boolean isPresent() throws DiscoverableException {
        if( presence == null )
            return evaluatePresence();
        return presence.booleanValue();
    }

    protected void setPresence( boolean pb ) {
        presence = new Boolean(pb);
    }

    protected boolean hasOptionalComponentDirective() {
        return (optionalCompDirective != null);
    }


    protected void processOptionalComponent() throws DiscoverableException
    {
        // Without an optional directive, nothing is decided and the state stays unchanged.
        if( !hasOptionalComponentDirective() )
            return;

        // Until all dependencies are evaluated, presence is left undecided.
        if( !allDependenciesEvaluated() ) {
            return;
        }

        if( !allDatasourcesDiscoveryComplete() ) {

            // All datasources have not completed discovery but the detection script is empty...in
            // this situation the datasources will not be discovered so we need to bail out
            DiscoveryDirective dd = optionalCompDirective.getDiscoveryDirective();
            Vector ds= dd.getRequiredDataSources();
            // For example, ["HostEcosystem"] or [] lets presence be decided now. Any other
            // required datasource makes this wait for datasource discovery.
            if( (ds.size() == 0 || ( (ds.size()==1)&&((String)ds.get(0)).endsWith("Ecosystem")) ) ) {
                if( !isPresent() ) {
                    setOptionalNotPresent();
                    return;
                }
            }
        }
        else {
            if( !isPresent() ) {
                setOptionalNotPresent();
               return;
            }
        }
    }//end OptionalComponent

        /**
         * Returns TRUE if the discovery script of this component uses the detection method of one of its capabilities.
         * @return TRUE if a component's script is based on a capability
         */
    protected boolean useDetection() {
        if(!hasOptionalComponentDirective())
            return false;

        DiscoveryDirective discoveryDirective = optionalCompDirective.getDiscoveryDirective();
        if(discoveryDirective == null)
            return false;

        // The answer is stored in a field under the lock; the two checks above run without it and
        // never store a value.
        synchronized(this){

            if(useDetection == null)

            {
                Collection datasources = discoveryDirective.getRequiredDataSources();
                // Scripts that need no capability, or only one ending in "Ecosystem", never use
                // detection.
                if (datasources == null || datasources.size() == 0) {
                    useDetection = Boolean.FALSE;
                    return useDetection.booleanValue();
                }
                else if(datasources.size() == 1 && ((String)datasources.iterator().next()).endsWith("Ecosystem"))
                     {
                       useDetection = Boolean.FALSE;
                       return useDetection.booleanValue();
                     }

                Iterator iter = datasources.iterator();

                while (iter.hasNext()) {
                    String dsKey = (String)iter.next();
                    if(dsKey.endsWith("Ecosystem"))
                        continue;

                    DatasourceDiscoverable dd = getDatasource(dsKey);
                    if (dd == null)
                        continue;

                    // For example, the detection script "isRunning(x)" gives "isRunning". A script
                    // source containing that text counts as using detection. Datasources not found
                    // on this component are skipped.
                    String detectionMethod = getDetectionMethod(dd.getDetectionScript());

                    if (detectionMethod != null && detectionMethod.length() > 0 &&
                        discoveryDirective.getSrc() != null &&
                        discoveryDirective.getSrc().indexOf(detectionMethod) != -1) {
                            useDetection = Boolean.TRUE;
                            return useDetection.booleanValue();
                    }
                }

                useDetection = Boolean.FALSE;
        }
    }
    return useDetection.booleanValue();
}

    protected ComponentException generateComponentException(Throwable thr) {
        ComponentException ce = new ComponentException(getId(),getContextString(),getClusterId(),"COMPONENT_HAS_FAILED",thr);
        ce.addRootCauseMessage(thr);
        ce.addThrowingMessage(thr);
        ce.addErrorMessageArguments(getName());
        return ce;
    }
    /**
    * Creates a component exception for a component directive problem using the id for the component directive
    *
    * @param cd the component directive to use in creating the component exception
    *
    * @return the component exception
    */
    protected ComponentException generateComponentException(ComponentDirective cd,Throwable thr) {

        // The message arguments are the directive's component name followed by this component's
        // name.
        ComponentException ce = new ComponentException(cd.getComponentId(),"COMPONENT_HAS_FAILED",thr);
        ce.addErrorMessageArguments( cd.getComponentName() );
        ce.addRootCauseMessage(thr);
        ce.addThrowingMessage(thr);
        ce.addErrorMessageArguments(getName());
        return ce;
    }

    // members...
    private static Log log = Log.getLog(ComponentDiscoverable.class);
    private static boolean debugging = log.isDebugEnabled();
    private boolean hasErrors = false;
    private Boolean presence = null;
    private Boolean useDetection = null;

    //methods

    private boolean evaluatePresence() throws DiscoverableException {
        if( debugging )
            log.debug("Evaluating if the optional component "+getName()+" is present in the environment");
        if( optionalCompScript == null )
            return false;

        // Exceptions from discover propagate unchanged; only exceptions from evaluating the result
        // are wrapped as ComponentException.
        optionalCompScript.discover(false);

        boolean pb = true;
        try {
            pb = optionalCompScript.isTrue(true);
        } catch (Exception ex) {
            ComponentException ce = generateComponentException(ex);
            throw ce;
        }

        presence = new Boolean(pb);

        if( debugging )
            log.debug("Optional component "+getName()+"'s presence: "+pb);

        return pb;
    }


        /**
     * Determines what capability, if any, a detection script is using. A script that is only using a static
     * method, or a method that is not related to a capability, will return the script unchanged
     *
     * @param detectionScript the detection script to search through
     *
     * @return the name of the capability that the detection script is using, or the script itself.
     */
    private String getDetectionMethod(String detectionScript) {
        // Null or empty scripts are returned unchanged.
        if( detectionScript == null || detectionScript.length() == 0 ) {
        return detectionScript;
        }

        ScriptTransformer st = new ScriptTransformer();

        // Comments are removed first, so a '(' inside a comment is not taken as the call.
        detectionScript = st.removeCommentsFromScript(detectionScript);
        int openParen = detectionScript.indexOf('(');

        if( openParen == -1 )
        return detectionScript;

        return detectionScript.substring(0,openParen);
    }
    /**
     * Stores the value of the given property for the component's cluster id in the map held by the cached
     * property with the same id, creating and caching that map property if there is none yet. If the value
     * cannot be read from the property cache, the value cached by the component's cluster is used instead.
     *
     * @param property the property whose value is added
     * @param component the clustered component the property belongs to
     * @return the map of values by cluster id
    */
    private Object addClusteredProperty(PropertyDiscoverable property, ComponentDiscoverable component) {
        String propertyID = property.getId();
        Object propertyValues = null;
        // Lookup and creation of the map property are serialized on this component. A failed
        // lookup counts as absent, so a new map is created.
        synchronized(this) {
            try {
                propertyValues = getPropertyCache().getClusterElementValue(propertyID);
            } catch(Throwable t) {
            }

            // A cached value that is not a Map is replaced by a fresh map.
            if (propertyValues == null || !(propertyValues instanceof Map)){

                propertyValues = new HashMap();
                PropertyDiscoverable mapProperty = new PropertyDiscoverable(property.getDiscoveryDirective(), true, component);
                mapProperty.setValue(propertyValues, false);
                this.getPropertyCache().put(mapProperty);
            }
        }

        if(propertyValues instanceof Map) {
            Discoverable cluster = null;
            Object mapValue = null;
            // Values are keyed by cluster id. If the lookup fails, the value cached by the
            // enclosing cluster is stored instead, and it may be null.
            try {
                mapValue = getPropertyCache().getClusterElementValue(propertyID, component.getContexts());
                ((Map)propertyValues).put(component.getClusterId(), mapValue);
            } catch (Exception ex) {
                cluster = component.getMonitorOfType(EcosystemDiscoverable.CLUSTER_DISCOVERABLE_CLASSNAME);
                Object cachedValue = ((ClusterDiscoverable)cluster).clusterCachedProperties.get(propertyID);
                ((Map)propertyValues).put(component.getClusterId(), cachedValue);
            }

        }

        return propertyValues;
    }
}
