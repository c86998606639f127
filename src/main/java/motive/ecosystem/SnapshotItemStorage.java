package motive.ecosystem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Holds snapshot items in two levels: model reference id, then cluster id. An item with a null or
 * empty cluster id is stored under DEFAULT_CONTEXT. Side maps index clusters to parents and
 * contexts, and properties to contexts. All maps are Hashtables, which reject null keys and
 * values.
 */
public class SnapshotItemStorage
        implements Serializable
{
    private static final String DEFAULT_CONTEXT = "__defaultContext__";
    /**
     * Stored in place of a null parent cluster id, because a Hashtable cannot hold null values.
     */
    public static final String NULL_VALUE = "__NULL___";
    
    /**
     * Flag that keeps track of whether or not the storage has been updated.
     */
    boolean storageUpdated;

    /**
     * Structure to track the clusterComponentIds to parent clusterComponentIds.
     */
    protected Map clusterIdToParentClusterId;
    
    /**
     * Structure to track the clusterComponentIds to context ids.
     */
    protected Map clusterIdToContextId;
    
    /**
     * Structure to track the propertyId to contextID
     */
    protected Map property2Context;
    

    /**
     * Internal Map structure to hold the Snapshot items.  GroupKey is the <i>ModelReferenceId</i> and
     * the key is the <i>Cluster</i>.
     */
    protected Map storage;

    public SnapshotItemStorage() {
        clear();
    }

    /**
     * Clears all the underlying internal structures.
     */
    public void clear() {
        storageUpdated = false;
        clusterIdToParentClusterId = new Hashtable();
        clusterIdToContextId = new Hashtable();
        property2Context = new Hashtable();
        storage = new Hashtable();
    }

    /**
     * Adds the given <code>ISnapshotItem</code> to the underlying structure.
     * 
     * @param value
     *            <code>ISnapshotItem</code> to be added.
     */
    public void putItem(ISnapshotItem value) {
        String modelRefId = value.getModelReferenceId();
        String clusterId = value.getClusterId();
        if (modelRefId == null) {
            throw new IllegalArgumentException("ModelRefId can not be null");
        }

        // Normalised so that an item without a cluster id still has a usable Hashtable key.
        clusterId = checkClusterId(clusterId);
        Map subStorage = null;
        if (!storage.containsKey(modelRefId)) {
            subStorage = new Hashtable();
            storage.put(modelRefId, subStorage);
        } else {
            subStorage = (Map) storage.get(modelRefId);
        }
        ISnapshotItem prevValue = (ISnapshotItem) subStorage.get(clusterId);
        // An item equal to the stored one does not replace it, and storageUpdated stays unchanged.
        // Because equals ignores some fields, such as an error's message, a newer equal item keeps
        // the older one in place.
        if (prevValue == null || (!prevValue.equals(value))) {
            subStorage.put(clusterId, value);

            // Uses the raw cluster id, so items without one never enter the cluster maps.
            if (value.getParentClusterId() != null && value.getClusterId() != null) {
                clusterIdToParentClusterId.put(value.getClusterId(), value.getParentClusterId());
            }
            if (value.getClusterId() != null && value.getContextId() != null) {
                clusterIdToContextId.put(value.getClusterId(), value.getContextId());
            }
            storageUpdated = true;
        }
        // Runs even when the stored item was kept. Only items with a real cluster id enter the
        // property map.
        if (clusterId != null && !clusterId.equals(DEFAULT_CONTEXT)) {
            updateProperty2Context(value);
        }

    }

    public void putItems(Collection theValues) {
        Iterator it = theValues.iterator();
        while (it.hasNext()) {
            ISnapshotItem v = (ISnapshotItem) it.next();
            putItem(v);
        }
    }

    /**
     * Only the stored item is dropped. The cluster, context and property maps keep their entries,
     * an emptied per-model map stays in place, and storageUpdated is not set.
     */
    public void removeItem(ISnapshotItem value) {
        String modelRefId = value.getModelReferenceId();
        String clusterId = value.getClusterId();
        if (modelRefId == null) {
            throw new IllegalArgumentException("ModelRefId can not be null");
        }

        clusterId = checkClusterId(clusterId);
        if (storage.containsKey(modelRefId)) {
            Map subStorage = (Map) storage.get(modelRefId);
            subStorage.remove(clusterId);
        }
    }

    public void removeValues(Collection theValues) {
        Iterator it = theValues.iterator();
        while (it.hasNext()) {
            ISnapshotItem v = (ISnapshotItem) it.next();
            removeItem(v);
        }
    }

    
    public String getContextIdForClusterId(String clusterId) {
        return (String) clusterIdToContextId.get(clusterId);
    }
    
    public String getParentClusterId(String clusterId) {
        return (String) clusterIdToParentClusterId.get(clusterId);
    }
    
    /**
     * Retrieves clusters for a specified modelRefId
     * 
     * @param modelRefId
     *            <code>String</code>
     * @return <code>Collection</code>
     */
    public Collection getClustersForItem(String modelRefId) {
        if (modelRefId == null) {
            throw new IllegalArgumentException("ModelRefId can not be null");
        }
        Map subStorage = (Map) storage.get(modelRefId);
        if (subStorage == null) {
            return new HashSet();
        } else {
            // Copied so callers may change the set. The default-context key is removed so only
            // real cluster ids are returned.
            Set keys = new HashSet(subStorage.keySet());
            keys.remove(DEFAULT_CONTEXT);
            return keys;
        }
    }

    /**
     * Retrieves <code>ISnapshotItem</code> for a specified modelRefId and Cluster Id.
     * 
     * @param modelRefId
     *            <code>String</code>
     * @param clusterId
     *            <code>String</code>
     * @return <code>ISnapshotItem</code>
     */
    public ISnapshotItem getItem(String modelRefId, String clusterId) {
        if (modelRefId == null) {
            throw new IllegalArgumentException("ModelRefId can not be null");
        }
        clusterId = checkClusterId(clusterId);

        Map subStorage = (Map) storage.get(modelRefId);
        if (subStorage == null) {
            return null;
        } else {
            return (ISnapshotItem) subStorage.get(clusterId);
        }

    }

    /**
     * Retrieves a <code>Collection</code> of values for a specified modelRefId
     * 
     * @param modelRefId
     *            <code>String</code>
     * @return <code>Collection</code> of values, if none found it returns an empty <code>Collection</code>.
     */
    public Collection getItems(String modelRefId) {
        if (modelRefId == null) {
            throw new IllegalArgumentException("ModelRefId can not be null");
        }
        // Returns a new Vector, never null, and it includes any item stored without a cluster id.
        Map subStorage = (Map) storage.get(modelRefId);
        if (subStorage == null) {
            return new Vector();
        } else {
            return new Vector(subStorage.values());
        }
    }

    /**
     * Retrieves the Snapshot Item based on it's cluster ID.
     * 
     * @param clusterId
     *            <code>String</code>
     * @return <code>ISnapshotItem</code>
     */
    public ISnapshotItem getItemByClusterId(String clusterId) {
        // Searches every model. If several models hold the same cluster id, the one returned
        // depends on Hashtable order, which is unspecified. A null or empty id matches items
        // stored without a cluster.
        clusterId = checkClusterId(clusterId);
        Iterator itr = storage.values().iterator();
        ISnapshotItem item = null;
        while (itr.hasNext()) {
            Map subStorage = (Map) itr.next();
            item = (ISnapshotItem) subStorage.get(clusterId);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    /**
     * Retrieves All Snapshot Items.
     * 
     * @return <code>Collection<code>
     */
    public Collection getAllItems() {
        Vector all = new Vector();
        Iterator it = storage.values().iterator();
        while (it.hasNext()) {
            Map subStorage = (Map) it.next();
            all.addAll(subStorage.values());
        }
        return all;
    }

    /**
     * Verifies that a ISnapshotItem exists for the given modelRefId and cluster Id.
     * 
     * @param modelRefId
     *            <code>String</code>
     * @param clusterId
     *            <code>String</code>
     * @return <code>boolean<code>
     */
    public boolean hasValue(String modelRefId, String clusterId) {
        return (getItem(modelRefId, clusterId) != null);
    }

    /**
     * Verifies that a ISnapshotItem exists for the given modelRefId.
     * 
     * @param modelRefId
     *            <code>String</code>
     *
     * @return <code>boolean<code>
     */
    public boolean hasValues(String modelRefId) {
       Collection result = getItems(modelRefId);
       return result != null && result.size() > 0;
    }

    /**
     * Retrieves the number of ISnapshotItems for the given modelRefId.
     *
     * @param modelRefId <code>String</code>
     *
     * @return <code>int<code>
     */
    public int getValueCount(String modelRefId) {
       Collection result = getItems(modelRefId);
       if(result == null){
           return 0;
       }
       return result.size();
    }

    /**
     * Ensures that the Cluster Id is not null and is not empty.
     * 
     * @param clusterId
     *            <code>String</code>
     * @return <code>String</code>
     */
    protected String checkClusterId(String clusterId) {
        if (clusterId == null || clusterId.length() == 0) {
            return DEFAULT_CONTEXT;
        }
        return clusterId;
    }
    /**
     * Matches by prefix, so "A|1" also matches "A|10" and "A|1|2". clusterComponentId must not be
     * null. The result may repeat a context.
     */
    public Collection getContexts(String clusterComponentId) {
        ArrayList contexts = new ArrayList();
        Set entries = clusterIdToContextId.entrySet();
        Iterator it = entries.iterator();
        while(it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            if (entry.getKey().toString().startsWith(clusterComponentId)) {
                contexts.add(entry.getValue());
            }
        }
        return contexts;
    }
    
    //create map that has key propertyId, value (contextId, parentCluster)
    private void updateProperty2Context(ISnapshotItem value){
        String propertyId = value.getId();
        Hashtable context2ClusterId = null;
        Object getValue = property2Context.get(propertyId);
        if(getValue == null){
            //property doesn't have a map of (contextid, ClusterId) 
            //create a new map and update property2Context.
            context2ClusterId = new Hashtable();
            property2Context.put(propertyId, context2ClusterId);    
        }
        context2ClusterId = (Hashtable)property2Context.get(propertyId);
        //update context2ClusterId map
        updateContext2ClusterId(context2ClusterId, value);
        
    }
    
    /*
     * Records the item's cluster id and parent cluster id under its context id
     * in the given context id map; items without a context id are skipped.
     */
    private void updateContext2ClusterId(Hashtable contextId2ClusterId, ISnapshotItem value){
        String context = value.getContextId();
        if(context != null){ //update context if it is not null
            Hashtable clusterId2ParentClusterId = null;
            Object getValue = contextId2ClusterId.get(context);
            if(getValue == null){
                //context doesn't have a map of (clustrId parentClusterId) relation 
                //create a new map and update context2ClusterId.
                clusterId2ParentClusterId = new Hashtable();
                contextId2ClusterId.put(context, clusterId2ParentClusterId);
            }
            clusterId2ParentClusterId = (Hashtable)contextId2ClusterId.get(context);
            //update clusterId2ParentClusterId map
            updateClusterId2ParentClusterId(clusterId2ParentClusterId, value);
        }
    }
    
    /**
     * Only reached for items with a non-empty cluster id, so the key is never null here.
     */
    private void updateClusterId2ParentClusterId(Hashtable clusterId2ParentClusterId, ISnapshotItem value){
        String clusterId = value.getClusterId();
        String parentClusterId = value.getParentClusterId();
        if(parentClusterId != null){
            clusterId2ParentClusterId.put(clusterId, parentClusterId);
        }else{
            clusterId2ParentClusterId.put(clusterId, NULL_VALUE);
        }
        
    }
    /**
     * Returns the live nested map, not a copy.
     */
    public Map getProperty2Context(){
        return property2Context;
    }
}
