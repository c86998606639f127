package motive.ecosystem.javascript;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import motive.ecosystem.Component;
import motive.ecosystem.EcoModel;
import motive.ecosystem.ISnapshotItem;
import motive.ecosystem.ModelProperty;
import motive.ecosystem.OptionSet;
import motive.logging.Log;
import motive.utilities.api.javascript.IComponentInstance;
import motive.utilities.cache.ClusterCacheException;
import motive.utilities.cache.IClusterCache;

/**
 * Instance of a component.
 */
public class ComponentInstance implements IComponentInstance, Serializable
{
    /**
     * The model that this cluster is from.
     */
    EcoModel model = null;

    /**
     * The base component of this component instance.
     */
    Component component = null;
    
    /**
     * The options to be used with this component instance.
     */
    Vector options = new Vector();
    
    /**
     * The map of properties.
     */
    Map properties = new HashMap();

    /**
     * The property cache used to get values.
     */
    IClusterCache cache = null;

    /**
     * The clusterContext of this ComponentInstance.
     */
    Object clusterContext = null;

    /**
     * The clusterId of this ComponentInstance.
     */
    String clusterId = null;

    /**
     * The parentClusterId of this ComponentInstance.
     */
    String parentClusterId = null;

    private static final Log log = Log.getLog(ComponentInstance.class);

    /**
     * Read once when the class loads, so later changes to the log level are not seen.
     */
    private static boolean debugging = log.isDebugEnabled();
    
    public ComponentInstance(EcoModel model, IClusterCache cache, Component component)
    {
        // The shorter constructors leave context, clusterId and parentClusterId null. A null
        // clusterId then matches only cache items whose own cluster id is null.
        this(model, cache, component, null, null, null);
    }
    
    public ComponentInstance(EcoModel model, IClusterCache cache, Component component, Object context)
    {
        this(model, cache, component, context, null, null);
    }

    public ComponentInstance(EcoModel model, IClusterCache cache, Component component, Object context, String clusterId,
        String parentClusterId)
    {
        super();

        // All fields must be set before the option and property lookups below, which read
        // component, cache and clusterId. Options must also be filled before properties, because
        // the property map draws option data from that list.
        setModel(model);
        setCache(cache);
        setComponent(component);
        setClusterContext(context);
        setClusterId(clusterId);
        setParentClusterId(parentClusterId);
        
        // the options are determined once while creating the instance
        options.addAll(getOptionCollection());
        
        // retrieve the properties according to the clusterId of this instance
        properties = getPropertyCollection();
        
        if(debugging)
        {
            log.debug("ComponentInstance: context:" + context + " clusterId: " + clusterId + " parentClusterId: " + parentClusterId);
        }

    }
    
    /**
     * Gets the number of properties.
     */
    public int size()
    {
        // Counts property keys, including keys whose value is null because the cache had no value.
        return getProperties().size();
    }

    /**
     * Does not modify the properties.
     */
    public void clear()
    {
        log.error("ComponentInstance.clear() does not modify properties");
    }
    
    public boolean isEmpty()
    {
        return getProperties().isEmpty();
    }

    public boolean containsKey(Object key)
    {
        return getProperties().keySet().contains(key);
    }

    public boolean containsValue(Object value)
    {
        return values().contains(value);
    }

    public Collection values()
    {
        return properties.values();
    }

    /**
     * Does not modify the properties.
     */
    public void putAll(Map t)
    {
        log.error("ComponentInstance.addAll() does not modify properties");
    }

    public Set entrySet()
    {
        return properties.entrySet();
    }

    public Set keySet()
    {
        return properties.keySet();
    }

    public Object get(Object key)
    {
        return properties.get(key);
    }

    /**
     * Does not modify the properties.
     */
    public Object remove(Object key)
    {
        // This map is read-only: clear, putAll, put and remove only log. put and remove always
        // return null.
        log.error("ComponentInstance.remove(" + key + ") does not modify properties");
        return null;
    }

    /**
     * Does not modify the properties.
     */
    public Object put(Object key, Object value)
    {
        log.error("ComponentInstance.put(" + key + ") does not modify properties");
        return null;
    }

    /**
     * @see motive.utilities.api.javascript.IComponentInstance#getClusterId()
     */
    public String getClusterId()
    {
        return clusterId;
    }

    /**
     * Gets the parentClusterId of this ComponentInstance.
     * 
     * @return Returns the parentClusterId.
     */
    public String getParentClusterId()
    {
        return parentClusterId;
    }

    /**
     * Query method to determine if this instance is an option set.
     * 
     * @return true if we are an option set.
     */
    public boolean isOptionSet()
    {
        // The options list is empty unless the base component is an OptionSet.
        return getComponent() instanceof OptionSet;
    }
    
    /**
     * Gets the id of the base component.
     */
    public String getId()
    {
        return getComponent().getId();
    }

    /**
     * Gets the name of the base component.
     */
    public String getName()
    {
        return getComponent().getName();
    }

    /**
     * Sets the clusterId of this ComponentInstance.
     * 
     * @param id
     *            The clusterId to set.
     */
    private void setClusterId(String id)
    {
        this.clusterId = id;
    }

    /**
     * Sets the parentClusterId of this ComponentInstance.
     * 
     * @param id
     *            The parentClusterId to set.
     */
    private void setParentClusterId(String id)
    {
        this.parentClusterId = id;
    }
    
    /**
     * Gets the properties.
     * @return a Map of Properties.
     */
    private Map getProperties()
    {
        return properties;
    }
    
    /**
     * Returns a Collection of Components that represents the
     * options for the given ComponentInstance.
     * @return a Collection of Components.
     */
    private Collection getOptionCollection()
    {
        ArrayList optionCollection = new ArrayList();
        Component baseComponent = getComponent();
        if (isOptionSet())
        {
            OptionSet optionSet = (OptionSet)baseComponent;
            Collection optionSetOptions = optionSet.getComponents();

            for (Iterator it = optionSetOptions.iterator(); it.hasNext();)
            {
                Component candidate = (Component)it.next();
                optionCollection.add(candidate);
            }
        }
        return optionCollection;
    }

    /**
     * Returns a Map of properties for the given Component Instance.
     * This also adds in the options of this instance.
     * @return a HashMap of Properties.
     */
    private Map getPropertyCollection()
    {
        // The main component is added first, then the options. An option property with the same
        // key overwrites the main component's value.
        HashMap allProperties = new HashMap();
        
        // get the properties for the main component this instance
        // represents
        addPropertiesForComponent(getComponent(), allProperties);
        
        // get the properties for each valid option and add to the
        // list of main component properties
        for (Iterator it = options.iterator(); it.hasNext();)
        {
            Component option = (Component)it.next();
            
            // a good candidate must have data in the cache for this
            // instances cluster id
            if(isValidOption(option))
            {
                addPropertiesForComponent(option, allProperties);
            }
        }
        
        return allProperties;
    }

    /**
     * An option is valid if one of its properties has an
     * ISnapshotItem in the cache for this instance's cluster id.
     * 
     * @param option the option to check
     * 
     * @return true if the option is valid for this instance's cluster id
     */
    private boolean isValidOption(Component option)
    {
        ISnapshotItem item = null;
        boolean isValid = false;
        // With clusterId "7" and cache items with cluster ids null, "3" and "7", the third item
        // matches and the method returns true. If no property has a matching item, it returns
        // false.
        String thisClusterId = getClusterId();
        
        for (Iterator it = option.getProperties().iterator(); it.hasNext();)
        {
            ModelProperty property = (ModelProperty)it.next();
            Collection states = cache.getStates(property.getId());
            
            for(Iterator stateIterator = states.iterator(); stateIterator.hasNext(); )
            {
                item = (ISnapshotItem)stateIterator.next();
                
                // we know we are valid as soon as the cluster id's match.
                // the clusterId of this instance may be null, in which case
                // only an item with a null clusterId matches.
                if(thisClusterId == null)
                {
                    if(item.getClusterId() == null)
                    {
                        return true;
                    }
                    else
                    {
                        // keep checking the rest anyway
                        continue;
                    }
                }
                if(thisClusterId.equals(item.getClusterId()))
                {
                    return true;
                }
            }
        }

        return isValid;
    }

    /**
     * Add the properties for a component to a map, looking up property values
     * in the cache.
     * 
     * @param component
     *            the component to use to get properties from.
     * @param properties
     *            the properties map to add properties to.
     */
    private void addPropertiesForComponent(Component component, HashMap properties)
    {
        // add the properties
        for (Iterator it = component.getProperties().iterator(); it.hasNext();)
        {
            ModelProperty prop = (ModelProperty)it.next();
            String id = prop.getId();
            String key = prop.getName();
            
            // Properties that share a super property collapse onto one key, and the last one added
            // wins.
            ModelProperty superProperty = prop.getSuperProperty();
            if (superProperty != null)
            {
                key = superProperty.getName();
            }

            try
            {
                // A ClusterCacheException means there is no value for this property. It is
                // recorded as null and not rethrown.
                properties.put(key, cache.getValue(id, clusterId));
            }
            catch (ClusterCacheException e)
            {
                // may not have a value.
                properties.put(key, null);
            }
        }
    }

    /**
     * Leaves options and properties empty and every reference null.
     */
    private ComponentInstance()
    {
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
     * Gets the component.
     * @return Returns the component.
     */
    private Component getComponent()
    {
        return component;
    }

    /**
     * Sets the component.
     * @param component the component to set.
     */
    private void setComponent(Component component)
    {
        this.component = component;
    }

    /**
     * Sets the clusterContext.
     * @param clusterContext The clusterContext to set.
     */
    private void setClusterContext(Object clusterContext)
    {
        this.clusterContext = clusterContext;
    }

    /**
     * toString implementation displays the properties of this
     * component instance.
     * 
     * @return a String of the properties.
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        return properties.toString();
    }
}
