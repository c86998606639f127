/*
 * Routes each persistence call to an HnPersister chosen by the object's class, and runs raw HQL,
 * named and delete queries through the EcoPersistenceManager singleton, each inside its own
 * begin/commit transaction that is rolled back on ServiceInvocationException. Persisters come from
 * a static map keyed by class name, with fallbacks for glossary terms and EcoBase subclasses.
 * Saves call the object's preSave hook and then fill in missing dates before the persister sees
 * the object. batchProcess deletes and then saves a group of objects in one transaction and keeps
 * the cache service, obtained lazily from EcoServicesManager, in step with the outcome.
 */
package motive.ecosystem.persistence.hibernate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import motive.ecosystem.EcoGlossaryTerm;
import motive.ecosystem.EcoModel;
import motive.ecosystem.EcoResourceModel;
import motive.ecosystem.IPersistable;
import motive.ecosystem.Overlay;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.Snapshot;
import motive.ecosystem.discovery.DirectiveSet;
import motive.ecosystem.javascript.functions.SharedFunction;
import motive.ecosystem.persistence.hibernate.util.HnBlueprintPersister;
import motive.ecosystem.persistence.hibernate.util.HnDbObjectPersister;
import motive.ecosystem.persistence.hibernate.util.HnDirectiveSetPersister;
import motive.ecosystem.persistence.hibernate.util.HnGlossaryPersister;
import motive.ecosystem.persistence.hibernate.util.HnModelPersister;
import motive.ecosystem.persistence.hibernate.util.HnOverlayPersister;
import motive.ecosystem.persistence.hibernate.util.HnPersister;
import motive.ecosystem.persistence.hibernate.util.HnRevisionHistoryPersister;
import motive.ecosystem.persistence.hibernate.util.HnSecurityCertInfoPersister;
import motive.ecosystem.persistence.hibernate.util.HnSharedFunctionPersister;
import motive.ecosystem.persistence.obj.EcoBase;
import motive.ecosystem.persistence.obj.EcoDbModelOverlay;
import motive.ecosystem.persistence.obj.EcoDbRevisionHistory;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.servicemgmt.EcoCacheService;
import motive.ecosystem.servicemgmt.EcoPersistenceService;
import motive.ecosystem.servicemgmt.SecurityCertInfo;
import motive.logging.Log;

import org.hibernate.criterion.Criterion;

/**
 * 
 * Implementation of the persistence service that uses Hibernate as
 * the ORM for persisting the business domain objects to
 * the storage area.
 * 
 */
public class EcoHibernatePersistenceServiceImpl implements EcoPersistenceService {

	/** logging facility */
	private static final Log	log	= Log.getLog(EcoHibernatePersistenceServiceImpl.class);
	/** Helper classes that contain the ORM knowledge */
	private static HashMap		helperHash = new HashMap();
	
	/**
	 * Stays null until getCacheService first runs; the batch and cache helpers read it only
	 * through that getter, so they always get a filled value.
	 */
	private EcoCacheService 	cacheService = null;

	static {
		// Lookup is by exact class name, so a subclass of a listed type does not match its
		// parent's entry. Each put creates its own persister, so EcoModel and EcoResourceModel get
		// two separate HnModelPersister instances.
		helperHash.put(EcoModel.class.getName(), new HnModelPersister());
		helperHash.put(Overlay.class.getName(), new HnOverlayPersister());
		// EcoDbModelOverlay and EcoDbRevisionHistory are both handled by revision history
		// persisters, each a separate instance.
		helperHash.put(EcoDbModelOverlay.class.getName(), new HnRevisionHistoryPersister());
		helperHash.put(EcoResourceModel.class.getName(), new HnModelPersister());
		helperHash.put(Snapshot.class.getName(), new HnBlueprintPersister());
		helperHash.put(SharedFunction.class.getName(), new HnSharedFunctionPersister());
		helperHash.put(EcoDbRevisionHistory.class.getName(), new HnRevisionHistoryPersister());
		helperHash.put(SecurityCertInfo.class.getName(), new HnSecurityCertInfoPersister());
		helperHash.put(DirectiveSet.class.getName(), new HnDirectiveSetPersister());

		// Besides serving EcoBase itself, this entry is the shared fallback that getHelperClass
		// returns for any unregistered subclass of EcoBase.
		helperHash.put(EcoBase.class.getName(), new HnDbObjectPersister());
	}

	/**
	 * Reads the repository key and name from the stored parameters
	 */
	@Override
	public Map initRepository() throws ServiceInvocationException {

		// Both values stay null when no matching EcoDbParam row exists, and the returned map then
		// holds null for that key.
		String repositoryKey = null;
		String repositoryName = null;

		// The key is a literal in the HQL, so empty value and type lists are passed; only the
		// first returned row is used if several match.
		Collection list = findScalarProperties("select param.queryValue from EcoDbParam param where param.queryKey = 'repository.key'",
				new ArrayList(), new ArrayList());
		if (list.size() != 0) {
			String value = (String) list.iterator().next();
			repositoryKey = value;
		}

		list = findScalarProperties("select param.queryValue from EcoDbParam param where param.queryKey = 'repository.name'",
				new ArrayList(), new ArrayList());
		if (list.size() != 0) {
			String value = (String) list.iterator().next();
			repositoryName = value;
		}

		// Callers read the values under the fixed keys "repositoryName" and "repositoryKey".
		Map result = new HashMap();
		result.put("repositoryName", repositoryName);
		result.put("repositoryKey", repositoryKey);
		return result;
	}
	
	/**
	 * Default constructor
	 */
	public EcoHibernatePersistenceServiceImpl() {

		if (log.isDebugEnabled()) {
			log.debug("EcoHibernatePersistenceServiceImpl constructor called");
		}
	}

	/**
	 * Returns the appropriate HnPersister instance for the class that is
	 * passed in, or null if there is none.
	 * 
	 */
	public static HnPersister getHelperClass(Class implementation) {

		// Get explicit persister
		HnPersister result = (HnPersister) helperHash.get(implementation.getName());
		// An exact registration always wins, so a registered class that also extends EcoBase never
		// reaches the fallbacks below.
		if(result != null) {
			return result;
		}

		// Check for subsystem persisters
		if(EcoGlossaryTerm.class.isAssignableFrom(implementation)) {
			// Checked before EcoBase, so a glossary term that also extends EcoBase still gets a
			// glossary persister; a new instance is made on each call and is not stored in the
			// map.
			result = new HnGlossaryPersister();
		}
		else if(EcoBase.class.isAssignableFrom(implementation)) {
			result = (HnPersister) helperHash.get(EcoBase.class.getName());
		}
		// Null when no rule matches; the callers in this class use the result directly, so a class
		// with no persister ends in a NullPointerException at the helper call.
		return result;
	}

	/**
	 * This method persists a new persistable application object to the store
	 * 
	 */
	@Override
	public boolean save(IPersistable pi)  throws ServiceInvocationException {
		// Plain saves are treated as modifications; the flag goes unchanged to the persister.
		return save(pi, true);
	}

	/**
	 * This method persists a new persistable application object to the store
	 * 
	 */
	@Override
	public boolean save(IPersistable pi, boolean isModification)  throws ServiceInvocationException {

		if (pi == null)
			throw new ServiceInvocationException("IPersistable can not be null");

		if (log.isDebugEnabled())
			log.debug("EcoHibernatePersistenceServiceImpl:save(" + pi.getClass().getName() + ")");
		
		// The object's own preSave hook runs first, so dates it sets are kept and preProcess only
		// fills what is still null.
		pi.preSave();
		preProcess(pi);
		
		// The runtime class of the object selects the persister, not the declared interface type.
		HnPersister helper = getHelperClass(pi.getClass());		
		helper.save(pi, isModification);
		
		return true;
	}

	@Override
	public void close(IPersistable pi) throws ServiceInvocationException {

		// The check and message concern the object passed in, although the message names
		// objectClass.
		if (pi == null)
			throw new ServiceInvocationException("objectClass can not be null");

		if (log.isDebugEnabled())
			log.debug("EcoHibernatePersistenceServiceImpl:close(" + pi.getClass().getName() + ")");

		HnPersister helper = getHelperClass(pi.getClass());
		helper.close(pi);
	}

	/**
	 * Delete a persisted business domain object from the data store
	 */
	@Override
	public boolean delete(IPersistable pi)  throws ServiceInvocationException {

		if (pi == null)
			throw new ServiceInvocationException("IPersistable can not be null");

		if (log.isDebugEnabled())
			log.debug("EcoHibernatePersistenceServiceImpl:delete(" + pi.getClass().getName() + ")");
		
		// Unlike batchProcess, this single delete does not touch the cache service here.
		HnPersister helper = getHelperClass(pi.getClass());
		helper.delete(pi);
		
		return true;
	}

	/**
	 * Delete a persisted business domain object from the data store
	 */
	@Override
	public boolean delete(Class objectClass, long dbId)  throws ServiceInvocationException {
		
		if (objectClass == null)
			throw new ServiceInvocationException("objectClass can not be null");
			
		if (log.isDebugEnabled())
		log.debug("EcoHibernatePersistenceServiceImpl:delete(" + objectClass.getName() + ")");
			
		HnPersister helper = getHelperClass(objectClass);
		// Deletes by database id alone; the class only selects the persister and is passed on to
		// it.
		helper.delete(objectClass, dbId);
		
		return true;
	}

	@Override
	public void delete(Class classObj, Map propertyMap) throws ServiceInvocationException {

		if (classObj == null) {
			throw new ServiceInvocationException("classObj can not be null");
		}

		if (log.isDebugEnabled()) {
			log.debug("EcoHibernatePersistenceServiceImpl:delete(" + classObj.getName() + ")");
		}

		HnPersister helper = getHelperClass(classObj);
		// The property map is passed as given, including null; unlike the find methods, no empty
		// map is substituted.
		helper.delete(classObj, propertyMap);
	}

	/**
	 * Returns a persisted domain object by its URI.  If no domain object has the specified URI,
	 * Null is returned.
	 */
	@Override
	public IPersistable findByURI(Class objectClassName, String objectId)  throws ServiceInvocationException {

		if (objectClassName == null)
			throw new ServiceInvocationException("objectClassName can not be null");

		if (log.isDebugEnabled())
			log.debug("EcoHibernatePersistenceServiceImpl:findById("+objectClassName + objectId+")");

		HnPersister helper = getHelperClass(objectClassName);
		IPersistable pi = helper.findByURI(objectClassName, objectId);
		
		return pi;
	}
	
	/**
	 * Returns a persisted domain object by its URI.  If no domain object has the specified URI,
	 * Null is returned.
	 */
	@Override
	public IPersistable findByURINoCache(Class objectClassName, String objectId)  throws ServiceInvocationException {

		// There is no null check here, so a null class fails inside getHelperClass with a
		// NullPointerException instead of a ServiceInvocationException.
		if (log.isDebugEnabled()) {
			log.debug("EcoHibernatePersistenceServiceImpl:findById("+objectClassName + objectId+")");
		}
		
		IPersistable pi = null;
			
		HnPersister helper = getHelperClass(objectClassName);
		// The extra false argument is the only difference from findByURI.
		pi = helper.findByURI(objectClassName, objectId, false);

		return pi;
	}
		
	
	/**
	 * Returns a persisted domain object by its database ID.  If no domain object has the specified ID,
	 * Null is returned.
	 */
	@Override
	public IPersistable findById(Class objectClassName, long objectId)  throws ServiceInvocationException {

		if (log.isDebugEnabled())
			log.debug("EcoHibernatePersistenceServiceImpl:findById("+objectClassName + objectId+")");

		IPersistable pi = null;
 
		HnPersister helper = getHelperClass(objectClassName);
		pi = helper.findById(objectClassName, objectId);
			
		return pi;
	}

	
	/**
	 * Returns a collection of persisted domain object using a list of search criteria and sort criteria.
	 */
	@Override
	public Collection findAll(Class objectClassName, Map propertyMap, String sortParam, boolean order, int size)  throws ServiceInvocationException {
		// Cache use defaults to true for this overload.
		return findAll(objectClassName, propertyMap, sortParam, order, size, true);
	}
	

	/**
	 * 
	 * Return a collection of persisted objects using standard QBE.
	 * 
	 */
	@Override
	public Collection findAll(Class objectClassName, Map propertyMap, String sortParam, boolean order, int size, boolean useCache)  throws ServiceInvocationException {

		// The class name is read only when debug logging is on, so a null class fails later, in
		// getHelperClass.
		if (log.isDebugEnabled())
			log.debug("EcoHibernatePersistenceServiceImpl:findAll(" + objectClassName.getName() +")");
		
		Collection collection = null;

		HnPersister helper = getHelperClass(objectClassName);

		// The helper always receives a map; an empty one means no property filter.
		if (propertyMap == null) {
			propertyMap = new HashMap();
		}

		collection = helper.findAll(objectClassName, propertyMap, sortParam,  order, size, useCache);
		
		return collection;
	}

	
	@Override
	public Collection findAll(Class objectClassName, Map propertyMap) throws ServiceInvocationException {
		
		if (propertyMap == null) {
			propertyMap = new HashMap();
		}
		// Uses no sort property, ascending order and size -1, which reaches the helper unchanged
		// rather than being mapped to a limit as findByQueryString does.
		return findAll(objectClassName, propertyMap, null, true, -1);
	}


	@Override
	public Collection findByCriteria(Class objectClassName, Object eObj, String sortParam, boolean asc, int maxResults) throws ServiceInvocationException {

		if (log.isDebugEnabled()) {
			log.debug("EcoHibernatePersistenceServiceImpl:findByCriteria(" + objectClassName.getName() +")");
		}
		
		// The untyped argument must be a Hibernate Criterion, or the cast throws
		// ClassCastException before any query runs.
		Criterion exp = (Criterion) eObj;
		Collection collection = null;

		HnPersister helper = getHelperClass(objectClassName);
			
		collection = helper.findByCriteria(objectClassName, exp, sortParam, asc, maxResults);
		
		return collection;
	}

	/**	
	 * Return a collection of persisted objects using standard QBE and selecting the specified scalar
	 * property.
	 * 
	 */
	@Override
	public Collection findScalarProperty(Class objectClassName, Object propertyName, Map queryPropertyMap, String sortingParam, boolean order,	int size) throws ServiceInvocationException {

		if (log.isDebugEnabled()) {
			log.debug("EcoHibernatePersistenceServiceImpl:findScalarProperty(" + objectClassName.getName() +")");
		}

		Collection collection = null;

		HnPersister helper = getHelperClass(objectClassName);

		if (queryPropertyMap == null) {
			queryPropertyMap = new HashMap();
		}

		// Null query maps were replaced above, so the helper always gets a map even when the
		// caller passed none.
		collection = helper.findScalarProperty(objectClassName, propertyName, queryPropertyMap,	sortingParam, order, size);
		
		if (log.isDebugEnabled())
			log.debug("EcoHibernatePersistenceServiceImpl:findScalarProperty" + collection.size());
		
    	return collection;
	}

	/**	
	 * Return a collection of persisted objects using standard QBE and selecting the specified scalar
	 * properties.
	 * 
	 */
	@Override
	public Collection findScalarProperties(Class objectClassName, List scalarProperties, Map queryPropertyMap, String sortingParam, boolean order,	int size) throws ServiceInvocationException {

		if (log.isDebugEnabled()) {
			log.debug("EcoHibernatePersistenceServiceImpl:findScalarProperties(" + objectClassName.getName() +")");
		}

		Collection collection = null;

		HnPersister helper = getHelperClass(objectClassName);

		if (queryPropertyMap == null) {
			queryPropertyMap = new HashMap();
		}

		collection = helper.findScalarProperties(objectClassName, scalarProperties, queryPropertyMap, sortingParam, order, size);
		
    	return collection;
	}

	/**
	 * Executes an HQL query and returns a list of POJOs or scalar values resulting from the query.
	 */
	@Override
	public List findByQueryString(String queryString, Map criteriaMap, int firstRecord, int size) throws ServiceInvocationException {

		if(log.isDebugEnabled()) {
			log.debug("EcoHibernatePersistenceServiceImpl:findByQueryString("+queryString+")");
		}

		List collection = null;

		// The manager is a shared singleton, so the transaction opened here goes through the same
		// instance that every other method in this class uses.
		EcoPersistenceManager epm = EcoPersistenceManager.getInstance();

		try {
	
			epm.beginTransaction();
			collection = epm.findByQueryString(queryString, criteriaMap, firstRecord, size);
			epm.commitTransaction();
		}
		catch(ServiceInvocationException e) {
			epm.rollbackTransaction();
			throw e;
		}
		
		if(collection!= null ) {
			if (log.isDebugEnabled()) {
				log.debug("EcoHibernatePersistenceServiceImpl:findAll --> found "+collection.size());
			}
		}

		return collection;
	}

	
	@Override
	public List findByQueryString(String queryString, Map criteriaMap, int size) throws ServiceInvocationException {

		// A size of -1 means no limit: for example, size -1 reads records from 0 up to
		// Integer.MAX_VALUE, and size 20 reads records 0 to 19.
		if (size == -1) {
			return findByQueryString(queryString, criteriaMap, 0, Integer.MAX_VALUE);
		}
		else {
			return findByQueryString(queryString, criteriaMap, 0, size);
		}
	}

	
	/**
	 * Executes an HQL query and returns a list of POJOs or scalar values resulting from the query.
	 * 
	 */
	@Override
	public Collection findScalarProperties(String queryString, List valueList, List typeList) throws ServiceInvocationException {

		Collection collection = null;

		EcoPersistenceManager epm = EcoPersistenceManager.getInstance();

		try {
	
			epm.beginTransaction();
			// The value and type lists are passed unchanged to the manager; initRepository calls
			// this with two empty lists.
			collection = epm.findScalarProperties(queryString, valueList, typeList);
			epm.commitTransaction();
		}
		catch(ServiceInvocationException e) {
			epm.rollbackTransaction();
			// Unlike findByQueryString, failures are logged at fatal level before being rethrown.
			log.fatal(e);
			throw e;
		}
		
		return collection;
	}

	
	/**
	 * Executes an HQL delete query with the given values and types.
	 * 
	 */
	@Override
	public void deleteUsingQuery(String queryString, List valueList, List typeList) throws ServiceInvocationException {

		Collection collection = null;

		EcoPersistenceManager epm = EcoPersistenceManager.getInstance();

		try {
	
			epm.beginTransaction();
			// The delete runs in its own transaction and is rolled back if the manager throws
			// ServiceInvocationException.
			epm.deleteUsingQuery(queryString, valueList, typeList);
			epm.commitTransaction();
		}
		catch(ServiceInvocationException e) {
			epm.rollbackTransaction();
			log.fatal(e);
			throw e;
		}
	}

	
	/**
	 * Fills in missing creation and modification dates prior to saving the object to the database
	 */
	private void preProcess(IPersistable pi) {

		// Example: with both dates null, creation gets the current time and last-modified gets the
		// same Date instance; with only last-modified null, it copies the existing creation date.
		if (pi.getCreationDate() == null) {
			pi.setCreationDate(new Date());
		}

		if (pi.getLastModifiedDate() == null) {
			pi.setLastModifiedDate(pi.getCreationDate());
		}
	}
	
	public void setInitParameters(Map configParams) {
	}

	public EcoCacheService getCacheService() {
	
		if (cacheService == null) {
			// Created on first use for the "domain.ecosystem" domain and reused after that.
			cacheService = EcoServicesManager.getInstance().getCacheService("domain.ecosystem");
		}
		return cacheService;
	}

	@Override
	public void batchProcess(Collection saveObjects, Collection deleteObjects) throws ServiceInvocationException {
		
		EcoPersistenceManager epm = EcoPersistenceManager.getInstance();
		
		try {

			// One transaction covers every delete and save, so a failure in any of them rolls back
			// the whole batch.
			epm.beginTransaction();
			
			// Deletes run before saves; either collection may be null, in which case that phase is
			// skipped.
			if(deleteObjects!= null) {
				
				Iterator deleteIterator = deleteObjects.iterator();
				
				while(deleteIterator.hasNext()) {
					
					IPersistable pi = (IPersistable) deleteIterator.next();
					
					HnPersister helper = getHelperClass(pi.getClass());
					helper.delete(pi);
					
					// The cache key is the class name plus the database id boxed as a Long, the
					// same key that addToCache and removeFromCache use.
					getCacheService().removeEntry(pi.getClass().getName(), new Long(pi.getDbId()));
				}	
			}
			
			if(saveObjects!= null) {
				
				Iterator saveIterator = saveObjects.iterator();
				
				while(saveIterator.hasNext()) {
					
					IPersistable pi = (IPersistable) saveIterator.next();
					
					// Same order as in save: the object's own hook first, then the missing dates
					// are filled.
					pi.preSave();
					preProcess(pi);
					
					HnPersister helper = getHelperClass(pi.getClass());	
					// Uses the single-argument save, unlike save(pi, isModification), which always
					// passes the flag.
					helper.save(pi);
				
					// The id is read after the persister's save, so the cache entry uses whatever
					// id the object holds at that point.
					getCacheService().addEntry(pi.getClass().getName(), new Long(pi.getDbId()), pi);
				}				
			}

			epm.commitTransaction();

			// Runs only after a successful commit and repeats the cache updates already made
			// inside the loops.
			removeFromCache(deleteObjects);
			addToCache(saveObjects);
		}
		
		catch(ServiceInvocationException e) {
			// On failure only saved objects are evicted; entries removed for deleted objects
			// before the failure are not restored.
			epm.rollbackTransaction();
			removeFromCache(saveObjects);
			throw e;
		}	
	}
	
	
	/**
	 * A null collection is ignored; every element must be an IPersistable, or the cast fails.
	 */
	private void addToCache(Collection collection) {
		
		EcoCacheService  cService = getCacheService();
		
		if(collection!= null) {
			
			Iterator iterator = collection.iterator();
			
			while(iterator.hasNext()) {
				
				IPersistable pi = (IPersistable) iterator.next();	
				cService.addEntry(pi.getClass().getName(), new Long(pi.getDbId()), pi);
			}
		}		
	}

	/**
	 * Mirrors addToCache with the same class-name and id key, so an entry added by one can be
	 * removed by the other.
	 */
	private void removeFromCache(Collection collection) {

		EcoCacheService  cService = getCacheService();
		
		if(collection != null) {
			
			Iterator iterator = collection.iterator();
			
			while(iterator.hasNext()) {
				
				IPersistable pi = (IPersistable) iterator.next();	
				cService.removeEntry(pi.getClass().getName(), new Long(pi.getDbId()));
			}
		}			
	}	

	@Override
	public void close(){	
		// Closes the shared manager singleton, which every instance of this service uses.
		EcoPersistenceManager epm = EcoPersistenceManager.getInstance();
		epm.close();	
	}

	public void setDomain(String string) {
	}

	@Override
	public boolean isServiceActive() {	
		// Active state comes entirely from the shared manager; this service keeps no state of its
		// own for it.
		EcoPersistenceManager epm = EcoPersistenceManager.getInstance();
		return epm.isServiceActive();
	}

	@Override
	public List findByNamedQuery(String queryName, Map criteriaMap) throws ServiceInvocationException {

		List result = null;
		// Follows the same pattern as findByQueryString: its own transaction, with a rollback and
		// rethrow on ServiceInvocationException.
		EcoPersistenceManager emp = EcoPersistenceManager.getInstance();

		try {
			emp.beginTransaction();
			result = emp.findByNamedQuery(queryName, criteriaMap);
			emp.commitTransaction();
		}
		catch(ServiceInvocationException e) {
			emp.rollbackTransaction();
			throw e;
		}

		return result;
	}
	
}
