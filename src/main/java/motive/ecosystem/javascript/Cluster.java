package motive.ecosystem.javascript;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import motive.ecosystem.Component;
import motive.ecosystem.EcoModel;
import motive.ecosystem.ModelProperty;
import motive.logging.Log;
import motive.utilities.api.javascript.ICluster;
import motive.utilities.cache.IClusterCache;

/**
 * A snapshot of all components of a certain name in a model.
 */
public class Cluster implements Map, ICluster, Serializable
{
    /**
     * The debug flag is read once when the class loads, so later changes to the log level do not
     * switch debug output on or off.
     */
    private static final Log log = Log.getLog(Cluster.class);
    private static boolean debugging = log.isDebugEnabled();
    
    /**
     * The model that this cluster is from.
     */
    EcoModel model = null;

    /**
     * The property cache to retrieve values from.
     */
    IClusterCache cache = null;

    /**
     * The name of the component.
     */
    String name = null;

    /**
     * The component whose name is equal to the Cluster name.
     */
    Component clusterComponent = null;

    /**
     * Contains Cluster as a Map.
     */
    HashMap clusterMap = new HashMap();
    
    /**
     * Contains mapping of contexts to ComponentInstances.
     */
    HashMap instanceMap = new HashMap(); // maps context to comp

    /**
     * Constructor for a Cluster.
     * 
     * @param name
     *            the name of the component.
     * @param model
     *            the model that this cluster is from.
     * @param cache
     *            the property cache that contains the values for this cluster.
     */
    public Cluster(String name, EcoModel model, IClusterCache cache)
    {
        super();
        
        // The name, model and cache must be set before init(), because init() reads all three.
        setName(name);
        setModel(model);
        setCache(cache);
        
        init();
    }

    /**
     * @see java.util.Map#size()
     */
    public int size()
    {
        // Counts component instances, one per context, not properties.
        return instanceMap.size();
    }

    /**
     * @see java.util.Map#clear()
     */
    public void clear()
    {
        instanceMap.clear();
    }
    
    /**
     * @see java.util.Map#isEmpty()
     */
    public boolean isEmpty()
    {
        return instanceMap.isEmpty();
    }

    /**
     * @see java.util.Map#containsKey(Object)
     */
    public boolean containsKey(Object key)
    {
        return instanceMap.containsKey(key);
    }

    /**
     * @see java.util.Map#containsValue(Object)
     */
    public boolean containsValue(Object value)
    {
        return instanceMap.containsValue(value);
    }

    /**
     * @see java.util.Map#values()
     */
    public Collection values()
    {
        return instanceMap.values();
    }

    /**
     * @see java.util.Map#putAll(Map)
     */
    public void putAll(Map t)
    {
        log.error("Cluster.putAll is not implemented");
    }

    /**
     * @see java.util.Map#entrySet()
     */
    public Set entrySet()
    {
        return instanceMap.entrySet();
    }

    /**
     * @see java.util.Map#keySet()
     */
    public Set keySet()
    {
        return instanceMap.keySet();
    }

    /**
     * @see java.util.Map#get(Object)
     */
    public Object get(Object key)
    {
        return instanceMap.get(key);
    }

    /**
     * @see java.util.Map#remove(Object)
     */
    public Object remove(Object key)
    {
        log.error("removal is not allowed");
        return null;
    }

    /**
     * @see java.util.Map#put(Object, Object)
     */
    public Object put(Object key , Object value)
    {
        // Replaces any instance already stored under the same context.
        return instanceMap.put(key, value);
    }

    /**
     * Gets the clusterComponent of this cluster.
     * 
     * @return The clusterComponent.
     */
    public Component getClusterComponent()
    {
        return clusterComponent;
    }

    /**
     * Sets the clusterComponent of this cluster.
     * 
     * @param clusterComponent
     *            The clusterComponent to set.
     */
    public void setClusterComponent(Component clusterComponent)
    {
        this.clusterComponent = clusterComponent;
    }

    /**
     * @see motive.utilities.api.javascript.ICluster#getId()
     */
    public String getId()
    {
        // clusterComponent stays null when the model had no component with this cluster's name.
        return getClusterComponent().getId();
    }

    /**
     * Gets the name of this cluster.
     * 
     * @return The name.
     */
    public String getName()
    {
        return name;
    }
    
    /**
     * Leaves every field at its default value, with no component, model or instance built.
     */
    private Cluster()
    {
    }

    /**
     * Sets the name.
     * 
     * @param name
     *            The name to set.
     */
    private void setName(String name)
    {
        this.name = name;
    }

    /**
     * Sets the model.
     * 
     * @param model
     *            The model to set.
     */
    private void setModel(EcoModel model)
    {
        this.model = model;
    }

    /**
     * Sets the propertyCache.
     * 
     * @param propertyCache
     *            The propertyCache to set.
     */
    private void setCache(IClusterCache propertyCache)
    {
        this.cache = propertyCache;
    }

    /**
     * Initialize the cluster
     */
    private void init()
    {
        Collection components = model.getComponentsByName(name);
        Component ecoComponent = null;

        // Zero or several matches are only logged and do not stop initialization.
        if (components.size() != 1)
        {
            log.warn("Expected only 1 component for: " + name);
        }

        // should only be a single item; the last one found is used
        for (Iterator it = components.iterator(); it.hasNext();)
        {
            // With several matches, the last one in iteration order becomes the cluster component.
            ecoComponent = (Component)it.next();
            setClusterComponent(ecoComponent);
        }

        if (ecoComponent != null)
        {
            initInstances(ecoComponent);
        }
    }

    /**
     * Creates the instances of the component based on the snapshot.
     * 
     * @param ecoComponent
     *            The ecoComponent to create instances of.
     */
    private void initInstances(Component ecoComponent)
    {
        // The casts below read this as property id mapping to (context mapping to (cluster id
        // mapping to parent cluster id)).
        Map id2ContextMapping = cache.getIdToContextMapping();

        // iterate all properties
        for (Iterator propertyIterator = ecoComponent.getProperties().iterator(); propertyIterator.hasNext();)
        {
            ModelProperty property = (ModelProperty)propertyIterator.next();
            String id = property.getId();

            Map contextMap = null;
            Iterator contextIterator = null;

            contextMap = (Map)id2ContextMapping.get(id);
            try
            {
                // A property id with no entry yields a null map and throws here. That ends
                // instance creation for every remaining property, not just this one.
                contextIterator = contextMap.entrySet().iterator();
            }
            catch (Throwable t)
            {
                // no values for this property, stop here
                return;
            }

            // create an instance per context, noting the cluster id and
            // parent cluster id
            while (contextIterator.hasNext())
            {
                Map.Entry contextEntry = (Map.Entry)contextIterator.next();
                Object context = contextEntry.getKey();
                if(debugging)
                {
                    log.debug("id: " + id + " context: " + context);
                }
                Map clusterIdMap = (Map)contextEntry.getValue();

                // for each cluster id
                for (Iterator clusterIdIterator = clusterIdMap.entrySet().iterator(); clusterIdIterator.hasNext();)
                {
                    Map.Entry clusterIdEntry = (Map.Entry)clusterIdIterator.next();
                    String clusterId = clusterIdEntry.getKey().toString();
                    String parentClusterId = clusterIdEntry.getValue().toString();

                    // skip it if we've already created instance for the
                    // context.
                    if (instanceMap.containsKey(context))
                    {
                        continue;
                    }

                    // the value of the cluster map is a marker when
                    // the cluster id has no parent id, so null it out.
                    String parentId = parentClusterId;
                    // Only this exact marker string becomes a null parent. Any other text is kept
                    // as the parent cluster id.
                    if (parentId.equals("__NULL___"))
                    {
                        parentId = null;
                    }

                    // init the instance
                    initInstance(ecoComponent, context, clusterId, parentId);
                }
            }
        }
    }

    /**
     * Initialize one instance. All instances of a component will be created
     * using the same ecoComponent, cache and model.
     * 
     * @param component
     *            the component to make an instance of.
     * @param context
     *            the context of the instance.
     * @param clusterId
     *            the clusterId of the instance.
     * @param parentClusterId
     *            the parentClusterId of the instance.
     */
    private void initInstance(Component component, Object context, String clusterId, String parentClusterId)
    {
        // Every instance of this cluster shares the same model, cache and component.
        ComponentInstance instance = new ComponentInstance(model, cache, component, context, clusterId,
            parentClusterId);
        instanceMap.put(context, instance);
    }

    /**
     * Allows retrieving a List of the component instances.
     * 
     * @return a List of components.
     */
    public List getInstances()
    {
        // Returns a new list, so changing it does not touch the cluster. The order follows HashMap
        // iteration and is not stable.
        ArrayList list = new ArrayList();
        for (Iterator it = instanceMap.values().iterator(); it.hasNext();)
        {
            list.add(it.next());
        }
        return list;
    }

    /**
     * toString implementation displays the mapping of contexts to
     * component instances.
     * 
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        return instanceMap.toString();
    }
}
