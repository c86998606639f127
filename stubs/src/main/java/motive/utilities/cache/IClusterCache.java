/* Stand-in for the maker's motive.utilities.cache.IClusterCache (not available); written from its callers in this repository.
   A store of values per element id and cluster id (Snapshot, PropertyCache). */
package motive.utilities.cache;

import java.util.Collection;
import java.util.Map;

public interface IClusterCache {

    /** The value of element id in cluster clusterId. */
    Object getValue(String id, String clusterId) throws ClusterCacheException;

    /** The states (ISnapshotItem) recorded for element id. */
    Collection getStates(String id);

    /** Property id -> (context -> (cluster id -> parent cluster id)). */
    Map getIdToContextMapping();
}
