package motive.ecosystem.instrumentation.executive;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import motive.logging.Log;

/**
 * Process-wide cache of the property values discovered so far, read by later directive scripts
 * (generated scripts reach it through PropertyValueCache.getInstance()).
 * A value is stored under the id it is given: a plain property id, or a composite id
 * "propertyId|clusterId" for the value of a property in one cluster instance.
 */
public class PropertyValueCache
{
    // Logging
    private static final Log  log  = Log.getLog(PropertyValueCache.class);
    private static boolean debugging = log.isDebugEnabled();

    private static PropertyValueCache instance = null;

    /** Property id (plain or composite) to value. */
    private HashMap cache = new HashMap();
    /** Cluster id to the cluster object given to addCluster. */
    private HashMap clusters = new HashMap();
    /** The cluster instance being discovered, null outside a cluster. */
    private Object clusterInstance = null;

    protected PropertyValueCache()
    {
    	super();
    }

    public static synchronized PropertyValueCache getInstance()
    {
        if (instance == null)
        {
            instance = new PropertyValueCache();
        }
        return instance;
    }

    /**
     * Get the value stored under an id.
     * @return the value, or null when nothing is stored under the id
     */
    public synchronized Object getPropertyValue(String aPropertyId)
    {
        if (debugging)
            log.debug("getPropertyValue(" + aPropertyId + ")");
        return cache.get(aPropertyId);
    }

    public synchronized void setPropertyValue(String aPropertyId, Object aValue)
    {
        if (debugging)
            log.debug("setPropertyValue(propertyId=" + aPropertyId + ")");
        cache.put(aPropertyId, aValue);
    }

    /**
     * Removes the value stored under exactly this id; values stored per cluster instance
     * ("id|clusterId") are kept.
     */
    public synchronized void removePropertyValue(String aPropertyId)
    {
        if (debugging)
            log.debug("removePropertyValue(" + aPropertyId + ")");
        cache.remove(aPropertyId);
    }

    /**
     * Gets the values of a property across cluster instances.
     * @param aPropertyRef the plain property id
     * @return cluster id to value, from every entry stored as "aPropertyRef|clusterId";
     *         null when there is none
     */
    public synchronized Map getClusterPropertyValue(String aPropertyRef)
    {
        if (debugging)
            log.debug("getClusterPropertyValue(" + aPropertyRef + ")");
        Map values = null;
        String prefix = aPropertyRef + "|";
        for (Iterator it = cache.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry entry = (Map.Entry) it.next();
            String id = (String) entry.getKey();
            if (id != null && id.startsWith(prefix))
            {
                if (values == null)
                {
                    values = new HashMap();
                }
                values.put(id.substring(prefix.length()), entry.getValue());
            }
        }
        return values;
    }

    /**
     * Copies the values of a component. When the component cache has a cluster id, each plain id
     * is stored as "id|clusterId", so the value stays available per cluster instance; ids that are
     * already composite are copied as they are.
     */
    public synchronized void addPropertyValues(ComponentPropertyValueCache aComponentCache)
    {
        if (debugging)
            log.debug("addPropertyValues(" + aComponentCache.getPropertiesIds() + ")");
        String clusterId = aComponentCache.getClusterId();
        for (Iterator it = aComponentCache.getPropertiesIds().iterator(); it.hasNext();)
        {
            String id = (String) it.next();
            Object value = aComponentCache.getPropertyValue(id);
            if (clusterId != null && id.indexOf('|') == -1)
            {
                id = id + "|" + clusterId;
            }
            cache.put(id, value);
        }
    }

    public synchronized void addCluster(String aClusterId, Object aCluster)
    {
        if (debugging)
            log.debug("addCluster(" + aClusterId + "," + aCluster + ")");
        clusters.put(aClusterId, aCluster);
    }

    /**
     * @return the cluster object added for the id, or null
     */
    public synchronized Object getCluster(String aClusterId)
    {
        return clusters.get(aClusterId);
    }

    public synchronized Object getClusterInstance()
    {
        return clusterInstance;
    }

    public synchronized void setClusterInstance(Object aClusterInstance)
    {
        if (debugging)
            log.debug("setClusterInstance(" + aClusterInstance + ")");
        clusterInstance = aClusterInstance;
    }
}
