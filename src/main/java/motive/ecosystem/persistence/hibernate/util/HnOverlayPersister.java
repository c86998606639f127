package motive.ecosystem.persistence.hibernate.util;

import motive.ecosystem.IPersistable;
import motive.logging.Log;

/**
 * Implements all necessary CRUD services for Using individual overlay objects
 */

public class HnOverlayPersister extends HnModelPersister {

	private static final Log log = Log.getLog(HnOverlayPersister.class);

	public HnOverlayPersister() {
	}
	
	/**
	 * Override so that nothing is cached...
	 */
	protected void addToCache(IPersistable ip) {
	
		// Overlays are never added to the cache, though the find methods inherited from
		// HnModelPersister still look there first.
		if (log.isDebugEnabled())
			log.debug( this.getClass().getName() + ":addToCache() - do nothing, we don't want to cache overlays");
	
	}
	
	protected void addToCacheByURI(String URI, IPersistable ip) {
		
		if (log.isDebugEnabled())
			log.debug( this.getClass().getName() + ":addToCacheByURI() - do nothing, we don't want to cache overlays");
		
	}

}
