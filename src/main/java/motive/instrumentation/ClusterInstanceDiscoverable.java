package motive.instrumentation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import motive.ecosystem.discovery.directives.DiscoveryDirective;
import motive.ecosystem.utilities.ModelUtilities;
import motive.instrumentation.exceptions.SnapshotException;
import motive.logging.Log;
import motive.utilities.Discoverable;

/**
 * Representation of a Cluster Instance in the EcoSystem.
 * Each instance holds one context of its cluster and the clustered component that is discovered for that context.
 */
public class ClusterInstanceDiscoverable extends EcosystemDiscoverable {
    private String clusterScript;
    private Object context;
    private ComponentDiscoverable component;
    private String instanceIdentifier;
    private static Log log = Log.getLog(ClusterInstanceDiscoverable.class);
    private static boolean debugging = log.isDebugEnabled();
    private Collection temporaryContextValues  = new ArrayList();

    //Constructors

    /**
     * Creates an instance of the ClusterInstanceDiscoverable.
     *
     * @param clusterScript The script based on which this cluster will be discovered,
     * @param context For this instance of the Cluster, this is the object returned by executing the
     * Clusterscript
     * @param component Each Cluster Instance contains a clustered component that gets discovered for
     * this instance of the Cluster(Based on the context)
     * @param clusterDiscoverable The Cluster which this Cluster Instance belongs to
     */
    public ClusterInstanceDiscoverable(String clusterScript, Object context, ComponentDiscoverable component, Discoverable clusterDiscoverable){
        super(clusterDiscoverable);
        // Trimmed so that the check for a leading '%' in doDiscover sees the first non-blank
        // character; a null script throws here, and an empty one makes charAt(0) in doDiscover
        // throw, which is reported as a component failure.
        this.clusterScript = clusterScript.trim();
        this.context = context;
        this.component = component;
        this.typeName = getResourceString("CLUSTER_INSTANCE", "Cluster Instance");
        this.typeNameLowerCase  = getResourceString("CLUSTER_INSTANCE_LC", "cluster instance");
        // For example, cluster "Servers" with context "host1" gives "Servers(host1)"; a null
        // context gives "Servers(null)". The component must not be null.
        this.setName(clusterDiscoverable.getName() + "(" + context + ")");
        this.setContextReferenceIds(component.getContextReferenceIds());
    }


    /**
     * Returns the context for the Cluster Instance.
     * @return Returns the context for which this Cluster Instance is instantiated
     */
    public Object getContext(){
        return context;
    }

    /**
     * Returns the Component Discoverable modeled by this Cluster.
     * @return Returns the Component Discoverable modeled by this Cluster.
     * @see ComponentDiscoverable
     */
    public ComponentDiscoverable getComponent(){
        return component;
    }

    /**
     * Returns a unique string, based on the ComponentDiscoverable's id and the context for this Cluster Instance.
     * @return A unique string based on the ComponentDiscoverable's id, and the Context of this Cluster Instance
     */
    public String getIdentifier(){
        // Computed once and then reused, so later changes to the contexts do not change the
        // identifier.
        if (instanceIdentifier != null){
            return instanceIdentifier;
        }
        instanceIdentifier = ModelUtilities.getClusterId(this.getComponent().getId(), this.getContexts(), this.context);

        return instanceIdentifier;
    }


    /**
     * Prepends the cluster id to the contexts, caches the cluster context properties and discovers the
     * clustered component for this instance.
     * If the discovery fails, this Cluster Instance marks itself as failed.
     *
     * @throws SnapshotException If the discovery of the clustered component fails.
     */
    @Override
    public void doDiscover() throws SnapshotException {
        try {

           List contexts = getContexts();
           List newList = new ArrayList();

            // This must come before setContexts below, so the identifier is derived from the
            // contexts without the cluster id. Later calls return the same cached value.
            this.setClusterId(this.getIdentifier());

            // The cluster id always comes first, then the inherited contexts; for example, [id]
            // plus [c1, c2] gives [id, c1, c2].
            newList.add(this.getClusterId());
            // With no contexts, the new list holds only the cluster id.
            if (contexts != null && contexts instanceof List) {
               newList.addAll(contexts);
            }
            this.setContexts(newList);

            // Add the property that represents the ClusterScript executed against the software element
            if (clusterScript.charAt(0) == '%') {
                int closeIdx = clusterScript.indexOf('%',1);
                if (closeIdx != -1) {
                    String scriptKey = clusterScript.substring(1,closeIdx);
                    PropertyDiscoverable scriptProperty = new PropertyDiscoverable(new DiscoveryDirective(scriptKey), false, this);
                    scriptProperty.setValue(this.context);  /* Original value of the cluster root object */
                    scriptProperty.setClusterId(this.getClusterId());
                    this.getPropertyCache().put(scriptProperty);
                }
            }

            PropertyDiscoverable contextProperty = new PropertyDiscoverable(new DiscoveryDirective("ClusterContext"), false, this);
            contextProperty.setValue(this.context);  /* Original value of the cluster root object */
            contextProperty.setClusterId(this.getClusterId());
            this.getPropertyCache().put(contextProperty);
            // Recorded so that moveValuesToPropertyCache skips this id, because its value is
            // already in the property cache.
            temporaryContextValues.add("ClusterContext");

            // New contexts to the datasources
            component.setContexts(newList);

            // The component and all its datasources share the same list instance.
            Iterator iterator = component.getDatasources().iterator();
            while (iterator.hasNext()){
                DatasourceDiscoverable datasource = (DatasourceDiscoverable)iterator.next();
                datasource.setContexts(newList);
            }
            component.setName(this.getName() + "(" + typeNameLowerCase + ")");
            component.setClusterId(this.getIdentifier());
            component.setContextString(String.valueOf(context));

            // Copy the values cached by the cluster into the component's properties
            getClusterCachedProperties();
            component.setContextInfo();
            component.discover();

        } catch (SnapshotException se) {
            setFailed();
            throw se;
        } catch (Throwable thr) {
            setFailed();
            throw component.generateComponentException(thr);
        } finally {
            // This runs on success and on failure alike, so the context string is cached under the
            // identifier even for a failed instance.
            component.generateContextString();
            if ( component.getContextString() != null ) {
                getPropertyCache().putContextString(this.getIdentifier(),component.getContextString());
            }
        }

    }
    protected void setComponentDiscoverable(ComponentDiscoverable component){
         this.component = component;
    }

    protected void moveValuesToPropertyCache() {
        // Skips ClusterContext and any other ids that doDiscover has already put in the cache.
        getComponent().moveValuesToPropertyCache(temporaryContextValues);

    }

    /**
     * Sets the value of each property of the component to the value cached by the owning cluster
     * under the same property id, if there is one.
     */
    private void getClusterCachedProperties() {
        Iterator iterator = component.getProperties().iterator();
        while (iterator.hasNext()){
            PropertyDiscoverable componentProperty = (PropertyDiscoverable)iterator.next();
            Object cachedValue = ((ClusterDiscoverable) this.getMonitor()).clusterCachedProperties.get(componentProperty.getPropertyID());
			// When the cluster has no cached value, the property keeps its own value.
			if (cachedValue != null){
                componentProperty.setValue(cachedValue);
            }
        }

     }

    @Override
    public Object getValue(){
        return super.getValue();
    }

}
