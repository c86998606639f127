/*
 * Turns off caching for revision-history objects: both cache-add hooks called by the base
 * persister's save and find paths are overridden to only write a debug log, so loads and saves add
 * nothing to the cache.
 */
package motive.ecosystem.persistence.hibernate.util;

import motive.ecosystem.IPersistable;
import motive.logging.Log;

public class HnRevisionHistoryPersister extends HnDbObjectPersister {

    private static final Log log = Log.getLog(HnRevisionHistoryPersister.class);

    protected void addToCache(IPersistable ip) {
        if (log.isDebugEnabled()) {
            log.debug(getClass().getName()
                    + ":addToCache() - do nothing, we don't want to cache revision history");
        }
    }

    protected void addToCacheByURI(String URI, IPersistable ip) {
        if (log.isDebugEnabled()) {
            log.debug(getClass().getName()
                    + ":addToCacheByURI() - do nothing, we don't want to cache revision history");
        }
    }
}
