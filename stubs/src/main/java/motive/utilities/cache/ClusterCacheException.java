/* Stand-in for the maker's motive.utilities.cache.ClusterCacheException (not available); written from its callers in this repository.
   Thrown when a cluster cache has no usable value. */
package motive.utilities.cache;

import motive.utilities.DiscoverableException;

public class ClusterCacheException extends DiscoverableException {

    public ClusterCacheException(String id, String message) {
        super(id, message);
    }
}
