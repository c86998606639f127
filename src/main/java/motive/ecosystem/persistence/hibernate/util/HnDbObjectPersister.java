/*
 * Persists objects that are themselves the mapped database entities. Reading hands back the db
 * object cast to IPersistable, and updating copies nothing. save does one transaction: it inserts
 * when the id equals NEW_OBJECT_ID and updates otherwise, then stores the query params, adds the
 * object to the cache and commits. Any exception triggers a rollback and is rethrown as
 * ServiceInvocationException.
 */
package motive.ecosystem.persistence.hibernate.util;

import motive.ecosystem.IPersistable;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.persistence.hibernate.EcoPersistenceManager;
import motive.ecosystem.persistence.obj.EcoBase;
import motive.logging.Log;

public class HnDbObjectPersister extends HnPersister {
	
	private static final Log log = Log.getLog(HnPersister.class);

	public HnDbObjectPersister() {
	}

	/**
	 * The db object is itself the persistable, so it is returned as is.
	 */
	public IPersistable readFromDataBean(IPersistable containerObject, EcoBase dbObj)
		throws ServiceInvocationException {

		return (IPersistable) dbObj;
	}

	public void updateDataBean(IPersistable ip, EcoBase dbObject)
		throws ServiceInvocationException {
		// nothing to copy, the persistable is saved directly
	}

	public boolean save(IPersistable ip) throws ServiceInvocationException {
		// The single-argument form delegates with isModification set to true.
		return save( ip, true );
	}
	
	public boolean save(IPersistable ip, boolean isModification)
		throws ServiceInvocationException {
		try {
				// The transaction opens before the null check, so a null object is also routed
				// through the rollback in the catch block.
				EcoPersistenceManager.getInstance().beginTransaction();

		if (log.isDebugEnabled())
			log.debug( this.getClass().getName() + ":save()");

		if (ip == null)
			throw new ServiceInvocationException(
				" Cannt save a null object");
				
		EcoPersistenceManager.getInstance();
		if (ip.getDbId() == EcoBase.NEW_OBJECT_ID) {
			Long id = (Long)EcoPersistenceManager.getInstance().save( ip );
			
			// The generated id is passed to saveQueryParams before it is written back with
			// setDbId.
			saveQueryParams(ip, ip.getClass(), id);
			ip.setDbId(id);
		}else{	
			EcoPersistenceManager.getInstance().update( ip );
			
			// For an existing object, its current db id is boxed as the key for the query params.
			saveQueryParams(ip, ip.getClass(), new Long(ip.getDbId()));
		}//if..else
		
		//add the entry to cache
		addToCache(ip);
		
		EcoPersistenceManager.getInstance().commitTransaction();

		} catch (Exception e) {
			EcoPersistenceManager.getInstance().rollbackTransaction();
			throw new ServiceInvocationException(e);
		}

		return true;

	}

}
