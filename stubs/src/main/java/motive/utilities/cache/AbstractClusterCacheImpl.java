/* Stand-in for the maker's motive.utilities.cache.AbstractClusterCacheImpl (not available); written from its callers in this repository.
   Elements are stored by (id, cluster id): cache_ holds the element of each id that has no cluster id (PropertyCache.getValues
   iterates it and casts the values to PropertyDiscoverable), clusterCache_ holds id -> (cluster id -> element). */
package motive.utilities.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractClusterCacheImpl implements IClusterCache {

    static final int FAILED = 4;
    static final int SKIPPED = 6;

    /** Element id -> the element stored without a cluster id. */
    protected Map cache_ = new ConcurrentHashMap();
    /** Element id -> (cluster id -> element). */
    protected Map clusterCache_ = new ConcurrentHashMap();

    private Map contextStrings = Collections.synchronizedMap(new HashMap());
    private Map parentClusters = Collections.synchronizedMap(new HashMap());
    private Map discoverableStates = new LinkedHashMap();

    public AbstractClusterCacheImpl() {
    }

    /** Stores the element under (getId(), getClusterId()), replacing any element there; returns the replaced one. */
    public Object put(IClusterCacheElement element) {
        String clusterId = element.getClusterId();
        if (clusterId == null) {
            return cache_.put(element.getId(), element);
        }
        synchronized (clusterCache_) {
            Map clusters = (Map) clusterCache_.get(element.getId());
            if (clusters == null) {
                clusters = new ConcurrentHashMap();
                clusterCache_.put(element.getId(), clusters);
            }
            return clusters.put(clusterId, element);
        }
    }

    /** Removes the element of id stored without a cluster id. */
    public Object remove(String id) {
        return remove(id, null);
    }

    public Object remove(String id, String clusterId) {
        if (clusterId == null) {
            return cache_.remove(id);
        }
        synchronized (clusterCache_) {
            Map clusters = (Map) clusterCache_.get(id);
            if (clusters == null) {
                return null;
            }
            Object removed = clusters.remove(clusterId);
            if (clusters.isEmpty()) {
                clusterCache_.remove(id);
            }
            return removed;
        }
    }

    public IClusterCacheElement getClusterElement(String id) {
        return getClusterElement(id, null);
    }

    /** The element stored exactly under (id, clusterId), or null. */
    public IClusterCacheElement getClusterElement(String id, String clusterId) {
        if (id == null) {
            return null;
        }
        if (clusterId == null) {
            return (IClusterCacheElement) cache_.get(id);
        }
        Map clusters = (Map) clusterCache_.get(id);
        return clusters == null ? null : (IClusterCacheElement) clusters.get(clusterId);
    }

    public Object getClusterElementValue(String id) throws ClusterCacheException {
        return getClusterElementValue(id, (String) null);
    }

    /** The value stored under (id, clusterId); null when id is known but has no element for that cluster. */
    public Object getClusterElementValue(String id, String clusterId) throws ClusterCacheException {
        checkKnown(id);
        IClusterCacheElement element = getClusterElement(id, clusterId);
        return element == null ? null : element.getValue();
    }

    public Object getClusterElementValue(String id, List clusterContexts) throws ClusterCacheException {
        return getClusterElementValue(id, clusterContexts, true, true);
    }

    /**
     * The value of id for the innermost of the cluster contexts (first entry first) that has an element,
     * else the element without a cluster id; null when none has. An element found in skipped state
     * (getSkipped false) or failed state (getFailed false) is not returned: ClusterCacheException.
     */
    public Object getClusterElementValue(String id, List contexts, boolean getSkipped, boolean getFailed)
            throws ClusterCacheException {
        checkKnown(id);
        IClusterCacheElement element = null;
        if (contexts != null) {
            for (Iterator it = contexts.iterator(); it.hasNext() && element == null;) {
                Object clusterId = it.next();
                if (clusterId != null) {
                    element = getClusterElement(id, clusterId.toString());
                }
            }
        }
        if (element == null) {
            element = getClusterElement(id, null);
        }
        if (element == null) {
            return null;
        }
        if ((!getSkipped && element.getState() == SKIPPED) || (!getFailed && element.getState() == FAILED)) {
            throw newException(id);
        }
        return element.getValue();
    }

    private void checkKnown(String id) throws ClusterCacheException {
        if (id == null || !(cache_.containsKey(id) || clusterCache_.containsKey(id))) {
            throw newException(id);
        }
    }

    private ClusterCacheException newException(String id) {
        // Message key and "%id%" argument as read back by GroupPromptDiscoverable and ClusterDiscoverable.
        ClusterCacheException e = new ClusterCacheException(id, "PROPERTY_DISCOVERY_REFERENCE_NULL_ERROR");
        e.addErrorMessageArguments("%" + id + "%");
        return e;
    }

    public String getContextString(String clusterId) {
        return clusterId == null ? null : (String) contextStrings.get(clusterId);
    }

    public void putContextString(String clusterId, String contextString) {
        contextStrings.put(clusterId, contextString);
    }

    public String getParentCluster(String clusterId) {
        return clusterId == null ? null : (String) parentClusters.get(clusterId);
    }

    public void putParentCluster(String clusterId, String parentClusterId) {
        parentClusters.put(clusterId, parentClusterId);
    }

    /** Records the discoverable (its current state) under (id, cluster id); a later call for the same pair replaces it. */
    public void putDiscoverableState(IClusterCacheElement discoverable) {
        synchronized (discoverableStates) {
            discoverableStates.put(discoverable.getId() + "\u0000" + discoverable.getClusterId(), discoverable);
        }
    }

    /** The recorded discoverables, in the order first recorded. */
    public Iterator getDiscoverableStateIterator() {
        synchronized (discoverableStates) {
            return new ArrayList(discoverableStates.values()).iterator();
        }
    }

    /** Every id with an element, clustered or not. */
    public Iterator getAllClusterElementIdsIterator() {
        Set ids = new LinkedHashSet(cache_.keySet());
        ids.addAll(clusterCache_.keySet());
        return ids.iterator();
    }
}
