/* Stand-in for the maker's motive.utilities.cache.IClusterCacheElement (not available); written from its callers in this repository.
   An entry of a cluster cache, stored by id and cluster id. */
package motive.utilities.cache;

public interface IClusterCacheElement {

    String getId();

    String getClusterId();

    Object getValue();

    int getState();
}
