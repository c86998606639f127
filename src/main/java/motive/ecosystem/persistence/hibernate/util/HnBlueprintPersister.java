package motive.ecosystem.persistence.hibernate.util;

import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Date;
import java.util.Map;

import motive.ecosystem.IPersistable;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.Snapshot;
import motive.ecosystem.persistence.hibernate.EcoPersistenceManager;
import motive.ecosystem.persistence.obj.EcoBase;
import motive.ecosystem.persistence.obj.EcoDbBlueprint;
import motive.ecosystem.persistence.obj.EcoDbModel;
import motive.logging.Log;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Expression;

/**
 * Persists Snapshot objects as EcoDbBlueprint rows. The object itself is stored as XML, and its
 * meta fields are stored as separate columns.
 */
public class HnBlueprintPersister extends HnPersister {

	private static final Log log = Log.getLog(HnBlueprintPersister.class);
			
	public HnBlueprintPersister() {
	}
	

	public IPersistable readFromDataBean(IPersistable objectShell, EcoBase dbObj)
		throws ServiceInvocationException {
		try {

			EcoDbBlueprint doc = (EcoDbBlueprint) dbObj;

			IPersistable pi = null;

			String xmlStream = doc.getXmlContent();
			Reader rd = new StringReader(xmlStream);
			pi = objectShell;
			// init fills the shell from the XML. Classification and the case ids live only in
			// columns, so they are set after init.
			pi.init(rd);

			// update the the instance with data not part of the XML stream
			// TODO: refactor the various classes to not use this
			((Snapshot) pi).setClassification(doc.getClassification());
			((Snapshot) pi).setExternalCaseId(doc.getExternalCaseId());
			((Snapshot) pi).setSecondaryCaseId(doc.getSecondaryCaseId());

			return pi;

		} catch (Exception e) {
			throw new ServiceInvocationException(
				"Failed to initialize the object from the database",
				e);
		}
	}


	/**
	 * ip must be a Snapshot and dbObject an EcoDbBlueprint. Any other type fails with a
	 * ClassCastException, which is wrapped in ServiceInvocationException.
	 */
	public void updateDataBean(IPersistable ip, EcoBase dbObject)
		throws ServiceInvocationException {

		try {

			Snapshot pi = (Snapshot) ip;
			EcoDbBlueprint doc = (EcoDbBlueprint) dbObject;

			doc.setName(pi.getName());
			doc.setDescription(pi.getDescription());
			// Class name as String
			doc.setDocType(pi.getClass().getName());
			// Always stamped with the current time, whatever the snapshot holds.
			doc.setLastModifiedDate(new java.util.Date());
			doc.setURI(pi.getID());
			doc.setCreationDate(pi.getCreationDate());
			doc.setVersion(pi.getVersion());
			doc.setClassification(pi.getClassification());
			doc.setExternalCaseId(pi.getExternalCaseId());
			doc.setSecondaryCaseId(pi.getSecondaryCaseId());

			// set the model key reference
			String miURI = pi.getModelId();

			EcoDbModel dbMI = null;
			
			// obtain lock on cache based now on the key...
			String cacheName = EcoDbModel.class.getName();
			Object cache = getCacheService().getCacheType(cacheName); 
			
			if (cache != null) {
				// Locking the cache object makes the lookup and the fill one step, so two threads
				// cannot both load and add the same model.
				synchronized (cache) {
					// try to get the entry from acche (this should be in
					// syncronized region)
					dbMI = (EcoDbModel) getCacheService().findEntry(
																		cacheName,
															miURI);
					// check if the entry is not in cache or is invalid...
					if (dbMI == null) {
						// This runs in its own transaction and commits before save() opens the
						// blueprint's transaction.
						EcoPersistenceManager.getInstance().beginTransaction();
						dbMI = (EcoDbModel) findDbObjectById(EcoDbModel.class,
															miURI);
						EcoPersistenceManager.getInstance().commitTransaction();
						// now put the entry into the cache
						getCacheService().addEntry(cacheName, miURI, dbMI);
					}
				}
			} else {
				// no cache, just try to get the entry
				EcoPersistenceManager.getInstance().beginTransaction();
				// With no cache, the model is read from the database on every update.
				dbMI = (EcoDbModel) findDbObjectById(EcoDbModel.class, miURI);
				EcoPersistenceManager.getInstance().commitTransaction();
			}
			//TODO: Should this be added to the cache at this point?
			doc.setModel(dbMI);
				
			StringWriter sWriter = new StringWriter();
			pi.write(sWriter);
			String stringStream = sWriter.toString();

			doc.setXmlContent(stringStream);

		} catch (Exception e) {
			e.printStackTrace();
			throw new ServiceInvocationException(
				"Failed to create db persistence object",
				e);
		}
	}
	
	
	public void preFind(Class objectClassName,
						Map queryPropertyMap,
						String sortingParam,
						boolean order,
						int size) {
		
		// Restricts the query to rows whose docType equals the requested class name.
		queryPropertyMap.put("docType", objectClassName.getName());
		
	}
	
	
	public Criterion preFindExpression(Class objectClassName) {
		return Expression.eq("docType", objectClassName.getName());	
	}
	
	
	/**
	 * A new object (dbId equals NEW_OBJECT_ID) is inserted; otherwise the stored row is loaded and
	 * updated. Meta properties are copied before updateDataBean so it can add data on top of them.
	 */
	public boolean save(IPersistable ip)
		throws ServiceInvocationException {
		if (log.isDebugEnabled())
			log.debug( this.getClass().getName() + ":save()");
		
		try {

			if (ip == null)
				throw new ServiceInvocationException(
					" Cannt save a null object");

			ip.setLastModifiedDate(new java.util.Date());

			// create the class that extends EcoBase
			Class mappedClass = findMappedObject(ip.getClass());

			EcoBase dbObject = null;
			
			EcoPersistenceManager epm = EcoPersistenceManager.getInstance();
			

			if (ip.getDbId() == EcoBase.NEW_OBJECT_ID) {
				// In case of a new object just create the new db class and init it
				dbObject = (EcoBase) mappedClass.newInstance();
				// first use the data in the IPersistable version to update the meta props (does not set data in the bean)
				// so that when updateDataBean() is then called it allows the subclass to add the data to the bean with the meta data saved
				updateDataBeanMetaProperties(ip, dbObject);
				// updateDataBean opens and commits its own transaction for the model lookup, so
				// the save transaction must begin only after it returns.
				updateDataBean(ip, dbObject);
				EcoPersistenceManager.getInstance().beginTransaction();
				
				Long id = (Long)EcoPersistenceManager.getInstance().save(dbObject);
				if (((EcoBase)dbObject).supportsQueryParams()) {
					saveQueryParams(ip, mappedClass, id);
				}
				ip.setDbId(id);
				// A new object takes its version as read right after save.
				ip.setDbVersion((dbObject).getDbVersion());
				EcoPersistenceManager.getInstance().commitTransaction();
			} else {
				// In case of an existing, first find it.
				dbObject = 	(EcoBase) epm.findById( mappedClass, ip.getDbId());
				
				if( dbObject != null ){
					updateDataBeanMetaProperties(ip, dbObject);
					updateDataBean(ip, dbObject);
					EcoPersistenceManager.getInstance().beginTransaction();

					EcoPersistenceManager.getInstance().update( dbObject );

					if (((EcoBase)dbObject).supportsQueryParams()) {
						saveQueryParams(ip, mappedClass, new Long(dbObject.getDbId()));
					}
					
					// The reported version is the loaded one plus one, e.g. loaded 3 gives 4.
					ip.setDbVersion(dbObject.getDbVersion()+1);
					EcoPersistenceManager.getInstance().commitTransaction();
				} else {
					throw new ServiceInvocationException("The data object no longer exists in db");
				}
			}

			// add the entry to cache after commit
			addToCache(ip);
		
		} catch (Exception e) {
			// Every failure, including a null ip, goes through rollback and is rethrown wrapped.
			EcoPersistenceManager.getInstance().rollbackTransaction();
		throw new ServiceInvocationException(e);
		}

		return true;
	}
	
	
		
	public IPersistable findById(Class objectClassName, long objectId)
	throws ServiceInvocationException {
	
	
	try {
	
			// Always queries the blueprint table. objectClassName only picks the class to
			// instantiate, which needs a public no-argument constructor.
			Class mappedClass = EcoDbBlueprint.class;
	
			EcoPersistenceManager epm = EcoPersistenceManager.getInstance();
	
			EcoBase base = null;
	
			EcoPersistenceManager.getInstance().beginTransaction();
			// get the database entity for this id
			base = (EcoBase) epm.findById( mappedClass, objectId);
			EcoPersistenceManager.getInstance().commitTransaction();
	
			// can't find db entity so just return null
			if (base == null)
				return null;
	
			IPersistable pi = null;
	
			// create a new persistable object of the right type
			pi = (IPersistable) objectClassName.newInstance();
	
			// update the new persistable with the db object information
			// this will both init the data for the new instance and the meta data (this happens inside readFromDataBean)
			// the meta copy reads the query params, so it runs in a transaction of its own
			EcoPersistenceManager.getInstance().beginTransaction();
			updateIPersistableMetaProperties(base, pi);
			EcoPersistenceManager.getInstance().commitTransaction();
			pi = readFromDataBean(pi, base);
			
			// next do any postload operations...
			pi.postLoad(); 
			
			return pi;
		} catch (Exception e) {
			EcoPersistenceManager.getInstance().rollbackTransaction();
			throw new ServiceInvocationException(e);
	}
}
	

/**
 * Caches only when a cache named after Snapshot exists; otherwise it only logs at debug level.
 */
protected void addToCache(IPersistable ip) {
	//get our cache service
	if( getCacheService().cacheExists(Snapshot.class.getName()) )	//if our cache exists, then cache
		super.addToCache(ip);
	else {
		if (log.isDebugEnabled())
			log.debug( this.getClass().getName() + ":addToCache() - not caching since no cache exits for this class");
	}
	
	
}

/**
* Adds the entry to the cache if a snapshot cache exists.
* @param URI - key of the entry.
* @param ip - <code>IPersistable</code> to cache.
*/
protected void addToCacheByURI(String URI, IPersistable ip) {
	//get our cache service
	if( getCacheService().cacheExists(Snapshot.class.getName()) )	//if our cache exists, then cache
		super.addToCacheByURI(URI, ip);
	else {
		if (log.isDebugEnabled())
			log.debug( this.getClass().getName() + ":addToCacheByURI() - not caching since no cache exits for this class");
	}
}
	
}
