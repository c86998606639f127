/*
 * Moves objects between their in-memory IPersistable form and Hibernate-mapped EcoBase rows
 * through EcoPersistenceManager, and keeps a shared "domain.ecosystem" cache in step. Every public
 * save, delete and find opens a transaction, maps the IPersistable class to its row class with
 * findMappedObject, and commits, or rolls back and wraps any exception in
 * ServiceInvocationException. Shared fields (id, version, dates, creator, business attributes,
 * query params) are copied here, while type-specific fields go through the subclass hooks
 * readFromDataBean and updateDataBean. Loaded objects are cached by class name and dbId, or by
 * URI, and a cached instance is reused only when its dbVersion matches the row. Query params live
 * as EcoDbParam rows keyed by the owner's id and row class name.
 */
package motive.ecosystem.persistence.hibernate.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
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
import motive.ecosystem.ModelElement;
import motive.ecosystem.Overlay;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.Snapshot;
import motive.ecosystem.persistence.hibernate.EcoHibernatePersistenceServiceImpl;
import motive.ecosystem.persistence.hibernate.EcoPersistenceManager;
import motive.ecosystem.persistence.obj.EcoBase;
import motive.ecosystem.persistence.obj.EcoDbBlueprint;
import motive.ecosystem.persistence.obj.EcoDbGlossary;
import motive.ecosystem.persistence.obj.EcoDbModel;
import motive.ecosystem.persistence.obj.EcoDbParam;
import motive.ecosystem.persistence.obj.EcoUriBase;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.servicemgmt.EcoCacheService;
import motive.logging.Log;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Expression;
import org.hibernate.criterion.Order;

public abstract class HnPersister {
    private static final Log log = Log.getLog(HnPersister.class);

    /**
     * Stays null until the first getCacheService call, which fills it once per persister instance.
     */
    private EcoCacheService cacheService = null;

    /**
     * Replaces the object's query parameters with the EcoDbParam rows whose referenceId and
     * referenceClass match; the key uses the row class name, so an EcoModel and an Overlay with
     * the same id would share params.
     */
    protected void readQueryParams(IPersistable pi, Class dbObjClass, Long objectId)
            throws ServiceInvocationException {

        HashMap map = new HashMap();
        map.put("referenceId", objectId);
        map.put("referenceClass", dbObjClass.getName());

        List dbList =
                EcoPersistenceManager.getInstance().findAll(EcoDbParam.class,
                        map, null, true, -1);

        // First, remove all params currently held by the object
        List qps = pi.getQueryParamNames();
        // Clearing runs before the null check below, so the object ends up with no params even
        // when the lookup returns nothing.
        for (int i = 0; i < qps.size(); i++) {
            pi.removeQueryParameter((String) qps.get(i));
        }

        if (dbList == null) {
            return;
        }

        Iterator it = dbList.iterator();
        while (it.hasNext()) {
            EcoDbParam param = (EcoDbParam) it.next();
            pi.addQueryParameter(param.getQueryKey(), param.getQueryValue());

        }

    }

    /**
     * Delete-then-insert: all rows for this id and class are removed, then one EcoDbParam is
     * written per current name, so saving twice leaves one row per param rather than duplicates.
     */
    protected void saveQueryParams(IPersistable pi, Class dbObjClass, Long objectId)
            throws ServiceInvocationException {

        // First, delete all
        HashMap map = new HashMap();
        map.put("referenceId", objectId);
        map.put("referenceClass", dbObjClass.getName());
        EcoPersistenceManager.getInstance().delete(EcoDbParam.class, map);

        List paramNames = pi.getQueryParamNames();
        EcoDbParam dbParam = null;
        for (int i = 0; i < paramNames.size(); i++) {
            String piParamName = (String) paramNames.get(i);
            String piParamValue = pi.getQueryParameter(piParamName);

            dbParam = new EcoDbParam();
            dbParam.setReferenceId(objectId);
            dbParam.setReferenceClass(dbObjClass.getName());
            dbParam.setQueryKey(piParamName);
            dbParam.setQueryValue(piParamValue);

            EcoPersistenceManager.getInstance().save(dbParam);
        }
    }

    /**
     * Uses the same referenceId/referenceClass key as readQueryParams and saveQueryParams, so
     * every param row of the object is removed.
     */
    protected void deleteQueryParams(Class dbObjClass, Long objectId)
            throws ServiceInvocationException {
        HashMap map = new HashMap();
        map.put("referenceId", objectId);
        map.put("referenceClass", dbObjClass.getName());
        EcoPersistenceManager.getInstance().delete(EcoDbParam.class, map);
    }

    /**
     * Linear scan that returns the first param whose key equals paramName, or null when none
     * matches.
     */
    private EcoDbParam findDbParam(List paramList, String paramName) {
        Iterator iterator = paramList.iterator();
        while (iterator.hasNext()) {
            EcoDbParam param = (EcoDbParam) iterator.next();

            if (param.getQueryKey().equals(paramName)) {
                return param;
            }
        }

        return null;
    }

    /**
     * The cache key is the object's runtime class name plus its dbId boxed as a Long, which is the
     * same key that findById, findByDbObject and convertToIPersistableObjects look up.
     */
    protected void addToCache(IPersistable ip) {

        getCacheService().addEntry(ip.getClass().getName(), new Long(ip.getDbId()), ip);
    }

    /**
     * Adds a second cache entry under the URI string in the same class namespace, alongside any
     * dbId entry.
     */
    protected void addToCacheByURI(String URI, IPersistable ip) {
        getCacheService().addEntry(ip.getClass().getName(), URI, ip);
    }

    /**
     * Removes every cache key of the object
     *  - Remove the entry keyed by dbId
     *  - Check if IPersistable is a ModelElement
     *     - remove instance cache
     *  - Verify if IPersistable is an EcoGlossaryTerm
     *     - remove entry cache using a String URI key
     */
    protected void removeFromCache(IPersistable ip) {
        EcoCacheService cache = getCacheService();
        String className = ip.getClass().getName();
        long dbId = ip.getDbId();
        cache.removeEntry(className, new Long(dbId));
        if (ip instanceof ModelElement) {
            ModelElement me = (ModelElement) ip;
            // The ModelElement ID is a separate key in the same class-name namespace as the dbId
            // entry.
            cache.removeEntry(className, me.getID());
        }
        if (ip instanceof EcoGlossaryTerm) {
            String URI = ((EcoGlossaryTerm) ip).getKey();
            cache.removeEntry(className, URI);
        }
    }

    protected EcoCacheService getCacheService() {
        // The cache service is fetched from EcoServicesManager only on first use and then reused.
        if (cacheService == null) {
            cacheService =
                EcoServicesManager.getInstance().getCacheService("domain.ecosystem");
        }
        return cacheService;
    }

    /**
     * Echoes every line of the reader to standard output until end of stream; the reader is not
     * closed here.
     */
    protected void printReader(Reader rd) throws IOException {
        BufferedReader br = new BufferedReader(rd);
        String line = null;
        while ((line = br.readLine()) != null) {
            System.out.println(line);
        }
    }

    /**
     * Returns an array of exactly arraySize bytes; readNBytes blocks until that many bytes are
     * read or the stream ends, so any bytes past the end stay zero. A negative arraySize fails
     * when the array is created.
     */
    protected byte[] readBytesFromStream(InputStream is, int arraySize)
            throws IOException {
        byte[] array = new byte[arraySize];
        BufferedInputStream bi = new BufferedInputStream(is);
        bi.readNBytes(array, 0, arraySize);

        return array;
    }

    /**
     * Picks the row class for a domain class: the first four checks use exact equality, glossary
     * terms match by subtype, and any EcoBase class is already a row class. Any other class yields
     * null, and callers then fail inside their try block, which rolls back.
     */
    protected Class findMappedObject(Class object) {
        if (object.equals(EcoModel.class)) {
            return EcoDbModel.class;
        }
        else if (object.equals(Overlay.class)) {
            return EcoDbModel.class;
        }
        else if (object.equals(EcoResourceModel.class)) {
            return EcoDbModel.class;
        }
        else if (object.equals(Snapshot.class)) {
            return EcoDbBlueprint.class;
        }else if (EcoGlossaryTerm.class.isAssignableFrom(object)) {
            // Used this approach so we can use children classes and don't have
            // to explicitly list every EcoGlossaryTerm.getType type
            return EcoDbGlossary.class;
        }
        else if (EcoBase.class.isAssignableFrom(object)) {
            // An EcoBase subclass is already the Hibernate-mapped class, so it maps to itself.
            return object;
        }

        return null;
    }

    /**
     * Copies shared fields from a row into a fresh object: id, version and creation date, plus the
     * creator when the row is an EcoUriBase. Query params are then read, and business attributes
     * are added one by one on top of any the object already holds.
     */
    protected void updateIPersistableMetaProperties(EcoBase from, IPersistable to)
            throws ServiceInvocationException {
        to.setDbId(from.getDbId());
        to.setDbVersion(from.getDbVersion());
        to.setCreationDate(from.getCreationDate());
        if (from instanceof EcoUriBase){
            EcoUriBase uriFrom = (EcoUriBase)from;
            to.setCreatorId(uriFrom.getCreatorId());
        }

        // Get QueryParams
        if (to.supportsQueryParams()) {
            // The params key uses the row's runtime class, which matches the mappedClass passed by
            // save when findMappedObject returns that same class.
            readQueryParams(to, from.getClass(), new Long(from.getDbId()));
        }

        // BUSINESS ATTRIBUTES
        Map biMap = from.getBusinessAttributes();
        // A null or empty map adds nothing.
        if (biMap != null && biMap.size() > 0) {
            Iterator entryIterator = biMap.entrySet().iterator();

            while (entryIterator.hasNext()) {
                Map.Entry entry = (Map.Entry) entryIterator.next();
                to.addBusinessAttribute((String) entry.getKey(), entry.getValue());
            }
        }

    }

    /**
     * Reverse copy from object to row. It sets lastModifiedDate but not creationDate, and replaces
     * the row's business attribute map only when the object has at least one name; with none, the
     * row's existing map is left unchanged.
     */
    protected void updateDataBeanMetaProperties(IPersistable from, EcoBase to) {
        to.setDbId(from.getDbId());
        to.setDbVersion(from.getDbVersion());
        to.setLastModifiedDate(from.getLastModifiedDate());
        if (to instanceof EcoUriBase){
            EcoUriBase uriTo = (EcoUriBase)to;
            uriTo.setCreatorId(from.getCreatorId());
        }

        // BUSINESS ATTRIBUTES

        List bi = from.getBusinessAttributeNames();

        if (bi != null && bi.size() > 0) {
            HashMap toMap = new HashMap();

            for (int i = 0; i < bi.size(); i++) {
                String biName = (String) bi.get(i);
                toMap.put(biName, from.getBusinessAttribute(biName));
            }
            to.setBusinessAttributes(toMap);
        }
    }

    public boolean save(IPersistable ip) throws ServiceInvocationException {

        // Treats every call as a modification, so lastModifiedDate is stamped with the current
        // time.
        return save(ip, true);
    }

    /**
     * Inserts when dbId equals EcoBase.NEW_OBJECT_ID and updates otherwise; in both cases it
     * copies meta fields, then subclass fields, writes the row, refreshes the cache and commits.
     * It returns true on success and throws otherwise.
     */
    public boolean save(IPersistable ip, boolean isModification)
            throws ServiceInvocationException {
        if (log.isDebugEnabled()) {
            log.debug(getClass().getName() + ":save()");
        }

        try {
            EcoPersistenceManager.getInstance().beginTransaction();
            // The null check runs after beginTransaction so that the catch block's rollback closes
            // the transaction.
            if (ip == null) {
                throw new ServiceInvocationException(" Cannot save a null object");
            }

            // We can assume a modification because a creation will do
            // nothing but make the lastModifiedDate = creationDate
            if (isModification) {
                ip.setLastModifiedDate(new Date());
            }

            Class mappedClass = findMappedObject(ip.getClass());

            EcoBase dbObject = null;
            EcoPersistenceManager epm = EcoPersistenceManager.getInstance();

            if (ip.getDbId() == EcoBase.NEW_OBJECT_ID) {
                // Needs a public no-arg constructor on the mapped class; a null mappedClass fails
                // here and is wrapped.
                dbObject = (EcoBase) mappedClass.newInstance();
                // Update common stuff
                updateDataBeanMetaProperties(ip, dbObject);
                // Update specific stuff
                updateDataBean(ip, dbObject);
        		// The generated id comes back from save and is used as the reference id for the
        		// param rows.
        		Long id =
                (Long)EcoPersistenceManager.getInstance().save(dbObject);
        		// On insert, params are written only when supported; the update branch below
        		// writes them unconditionally.
        		if(ip.supportsQueryParams()) {
                saveQueryParams(ip, mappedClass, id);
        		}
        		// The object gets its new id only after the params are stored, so addToCache below
        		// keys it by the generated id rather than NEW_OBJECT_ID.
        		ip.setDbId(id);
        		ip.setDbVersion(dbObject.getDbVersion());
            }
            else {
                // Loads the current row so that unmapped columns keep their stored values and only
                // the fields copied in are changed.
                dbObject = (EcoBase)epm.findById(mappedClass, ip.getDbId());

                if (dbObject == null) {
                    // The object claims an id that has no row, so the update is refused and the
                    // transaction rolled back.
                    throw new ServiceInvocationException("The data object no longer exists in db");
                }

                updateDataBeanMetaProperties(ip, dbObject);
                updateDataBean(ip, dbObject);
                EcoPersistenceManager.getInstance().update(dbObject);
                saveQueryParams(ip, mappedClass, new Long(dbObject.getDbId()));
        		// Stores the version read before update plus one; for example, a row read at
        		// version 3 leaves the object at 4, and that is the value later version
        		// comparisons in findById, findByDbObject and convertToIPersistableObjects use.
        		ip.setDbVersion(dbObject.getDbVersion() + 1);
            }

            // Caching happens before commit, so an entry is already added if the commit then
            // fails.
            addToCache(ip);
            EcoPersistenceManager.getInstance().commitTransaction();
            return true;
        }
    	catch (Exception e) {
    		EcoPersistenceManager.getInstance().rollbackTransaction();
            throw new ServiceInvocationException(e);
    	}

    }

    /**
     * Validation happens before any transaction opens; a missing row is not an error: it commits
     * without deleting anything and leaves the cache entries in place.
     */
    public void delete(IPersistable ip) throws ServiceInvocationException {

        if (ip == null) {
            throw new ServiceInvocationException("Cannot delete a null object");
        }
        if (ip.getDbId() == EcoBase.NEW_OBJECT_ID) {
            throw new ServiceInvocationException(ServiceInvocationException.NEVER_PERSISTED,
                    "This object was never persisted");
        }

        try {
            EcoPersistenceManager.getInstance().beginTransaction();
            EcoPersistenceManager epm = EcoPersistenceManager.getInstance();
            Class mappedClass = findMappedObject(ip.getClass());

            EcoBase dbObject = (EcoBase)epm.findById(mappedClass, ip.getDbId());
            if (dbObject != null) {
                epm.delete(dbObject);
                deleteQueryParams(mappedClass, new Long(ip.getDbId()));
                // Cache entries are dropped only after the row and params are deleted within the
                // same transaction.
                removeFromCache(ip);
            }
            EcoPersistenceManager.getInstance().commitTransaction();
        }
        catch (Exception e) {
            EcoPersistenceManager.getInstance().rollbackTransaction();
            throw new ServiceInvocationException(e);
        }
    }

    /**
     * Deletes by a dbId property query with no existence check first, so an unknown id simply
     * deletes nothing. Only the dbId cache entry under classObj's name is removed, not the URI or
     * ModelElement ID entries that removeFromCache handles.
     */
    public void delete(Class classObj, long dbId)
            throws ServiceInvocationException {

        if (dbId == EcoBase.NEW_OBJECT_ID) {
            throw new ServiceInvocationException(ServiceInvocationException.NEVER_PERSISTED,
                    "This object was never persisted");
        }

        try {
            EcoPersistenceManager.getInstance().beginTransaction();
            EcoPersistenceManager epm = EcoPersistenceManager.getInstance();
            Class mappedClass = findMappedObject(classObj);

            // Get all objects with this dbId (should only be 1)
            HashMap props = new HashMap();
            props.put("dbId", new Long(dbId));
            epm.delete(mappedClass, props);

            // Delete any query params
            deleteQueryParams(mappedClass, new Long(dbId));

            // remove from cache
            getCacheService().removeEntry(classObj.getName(), new Long(dbId));
            EcoPersistenceManager.getInstance().commitTransaction();

        }
        catch (Exception e) {
            EcoPersistenceManager.getInstance().rollbackTransaction();
            throw new ServiceInvocationException(e);
        }


    }

    /**
     * Resolves the matching dbIds first, then deletes each through delete(Class, long), which also
     * calls beginTransaction and commitTransaction itself while this method's transaction is still
     * open.
     */
    public void delete(Class classObj, Map propertyMap)
            throws ServiceInvocationException {

        try {
            EcoPersistenceManager.getInstance().beginTransaction();
            EcoPersistenceManager epm = EcoPersistenceManager.getInstance();
            Class mappedClass = findMappedObject(classObj);

            // Rather than just deleting them in the EcoPersistenceManager directly
            // go through our delete method per object so that query params
            // and cache entries are removed as well
            ArrayList scalarProps = new ArrayList();
            scalarProps.add("dbId");
            List dbIds =
                    epm.findScalarProperties(mappedClass, scalarProps, propertyMap, null, true,
                            -1);
            Iterator it = dbIds.iterator();
            while (it.hasNext()) {
                Long oid = (Long) it.next();
                // delete objects
                delete(classObj, oid.longValue());
            }
            EcoPersistenceManager.getInstance().commitTransaction();
        }
        catch (Exception e) {
            EcoPersistenceManager.getInstance().rollbackTransaction();
            throw new ServiceInvocationException(e);
        }
    }

    /**
     * This method removes the object from the cache The object instance still
     * exists as it is in memory and can be worked with. To delete it permenently
     * call delete() on the object.
     */

    public void close(IPersistable ip) throws ServiceInvocationException {
        if (ip == null) {
            throw new ServiceInvocationException("Cannot close a null object");
        }
        removeFromCache(ip);
    }

    public IPersistable findByURI(Class objectClassName, String URI)
            throws ServiceInvocationException {
        return findByURI(objectClassName, URI, true);
    }

    /**
     * Queries by URI, sorted by URI and limited to one result, and also caches the hit under its
     * URI. Returns null when nothing matches. useCache=false only skips the cache lookup, because
     * convertToIPersistableObjects still adds new instances to the cache.
     */
    public IPersistable findByURI(Class objectClassName, String URI, boolean useCache)
            throws ServiceInvocationException {
        try {
            EcoPersistenceManager.getInstance().beginTransaction();
            IPersistable ip = null;
            HashMap map = new HashMap();
            map.put("URI", URI);
            Collection coll = findAll(objectClassName, map, "URI", true, 1, useCache);
            if (coll != null && coll.size() > 0) {
                ip = (IPersistable) coll.iterator().next();
                addToCacheByURI(URI, ip);
            }
            EcoPersistenceManager.getInstance().commitTransaction();
            return ip;
        }
        catch (Exception e) {
            EcoPersistenceManager.getInstance().rollbackTransaction();
            throw new ServiceInvocationException(e);
        }
    }

    /**
     * The default hook contributes no extra criterion.
     */
    public Criterion preFindExpression(Class objectClassName) {

        return null;
    }

    /**
     * With no cached copy, it loads the row by id and returns null if there is none. With a cached
     * copy, it queries by id and the cached dbVersion, returns the cached instance when that
     * lookup gives null, and otherwise rebuilds. A rebuild runs meta copy, readFromDataBean,
     * caching and postLoad, in that order.
     */
    public IPersistable findById(Class objectClassName, long objectId)
            throws ServiceInvocationException {
        try {
            EcoPersistenceManager.getInstance().beginTransaction();
            // Look this up first
            Class mappedClass = findMappedObject(objectClassName);
            EcoPersistenceManager epm = EcoPersistenceManager.getInstance();
            EcoBase base = null;

            IPersistable cachedObject =
                    (IPersistable) getCacheService().findEntry(objectClassName.getName(),
                            new Long(objectId));
            if (cachedObject == null) {
                base = (EcoBase) epm.findById(mappedClass, objectId);
                if (base == null) {
                    // No match on this id, so return null
                    EcoPersistenceManager.getInstance().commitTransaction();
                    return null;
                }
            }
            else {
                base = (EcoBase) epm.findById(mappedClass, objectId, cachedObject.getDbVersion());
                if (base == null) {
                    // No match on this id with this version
                    EcoPersistenceManager.getInstance().commitTransaction();
                    return cachedObject;
                }
            }

            // The requested class must have an accessible no-arg constructor; a failure here is
            // wrapped by the catch block below.
            IPersistable pi = (IPersistable) objectClassName.newInstance();
            // Set cross-object fields:
            updateIPersistableMetaProperties(base, pi);

            // Then read the fields for this object's level
            pi = readFromDataBean(pi, base);

            // postLoad runs after caching, so the new instance is already reachable through the
            // cache while postLoad executes.
            addToCache(pi);

            // Now let the new object do stuff
            pi.postLoad();

            EcoPersistenceManager.getInstance().commitTransaction();

            return pi;
        }
        catch (Exception ex) {
            EcoPersistenceManager.getInstance().rollbackTransaction();
            throw new ServiceInvocationException(ex);
        }

    }

    /**
     * Returns raw property values from the row class without converting them or using the cache.
     * preFind receives the caller's map itself, so any entries it adds become part of the query.
     */
    public Collection findScalarProperty(Class objectClassName, Object propertyName,
            Map queryPropertyMap, String sortingParam, boolean order, int size)
            throws ServiceInvocationException {

        try {
            EcoPersistenceManager.getInstance().beginTransaction();
            Class mappedClass = findMappedObject(objectClassName);
            preFind(objectClassName, queryPropertyMap, sortingParam, order, size);
            EcoPersistenceManager epm = EcoPersistenceManager.getInstance();

            List docList =
                    epm.findScalarProperty(mappedClass, propertyName, queryPropertyMap,
                            sortingParam, order, size);

            EcoPersistenceManager.getInstance().commitTransaction();
            return docList;
        }
        catch (Exception e) {
            EcoPersistenceManager.getInstance().rollbackTransaction();
            throw new ServiceInvocationException(e);
        }
    }

    /**
     * Same flow as findScalarProperty, but it returns several properties per row.
     */
    public Collection findScalarProperties(Class objectClassName, List scalarProps,
            Map queryPropertyMap, String sortingParam, boolean order, int size)
            throws ServiceInvocationException {

        try {
            EcoPersistenceManager.getInstance().beginTransaction();
            Class mappedClass = findMappedObject(objectClassName);
            preFind(objectClassName, queryPropertyMap, sortingParam, order, size);
            EcoPersistenceManager epm = EcoPersistenceManager.getInstance();

            List docList =
                    epm.findScalarProperties(mappedClass, scalarProps, queryPropertyMap,
                            sortingParam, order, size);

            EcoPersistenceManager.getInstance().commitTransaction();
            return docList;
        }
        catch (Exception e) {
            EcoPersistenceManager.getInstance().rollbackTransaction();
            throw new ServiceInvocationException(e);
        }
    }


    public Collection findAll(Class objectClassName, Map propertyMap)
            throws ServiceInvocationException {
        // Defaults: no sort, ascending, size -1, with cache lookup on.
        return findAll(objectClassName, propertyMap, null, true, -1, true);
    }

    /**
     * preFind may add entries to propertyMap before the query runs. The rows are then converted,
     * reusing cached instances whose versions match.
     */
    public Collection findAll(Class objectClassName, Map propertyMap,
            String sortParam, boolean ascending, int size, boolean useCache)
            throws ServiceInvocationException {

        try {
            EcoPersistenceManager.getInstance().beginTransaction();
            Class mappedClass = findMappedObject(objectClassName);
            preFind(objectClassName, propertyMap, sortParam, ascending, size);
            EcoPersistenceManager epm = EcoPersistenceManager.getInstance();

            List docList =
                    epm.findAll(mappedClass, propertyMap, sortParam, ascending, size);

            List ret = convertToIPersistableObjects(objectClassName, docList, useCache);
            EcoPersistenceManager.getInstance().commitTransaction();
            return ret;
        }
        catch (Exception e) {
            EcoPersistenceManager.getInstance().rollbackTransaction();
            throw new ServiceInvocationException(e);
        }

    }

    /**
     * No-op hook that subclasses can override to add constraints to the query map before a find.
     */
    public void preFind(Class objectClassName, Map queryPropertyMap,
            String sortingParam, boolean order, int size) {}

    /**
     * Copies type-specific fields from the row into pi and returns the instance callers should
     * use; every caller replaces its reference with the returned value.
     */
    public abstract IPersistable readFromDataBean(IPersistable pi, EcoBase base)
            throws ServiceInvocationException;

    /**
     * Called after updateDataBeanMetaProperties, so it can overwrite shared fields as well as set
     * type-specific ones.
     */
    public abstract void updateDataBean(IPersistable ip, EcoBase dbObject)
            throws ServiceInvocationException;

    public List findByCriteria(Class objectClassName, Criterion exp, String sortParam,
            boolean asc, int maxResults) throws ServiceInvocationException {
        try {
            EcoPersistenceManager.getInstance().beginTransaction();

            Class mappedClass = findMappedObject(objectClassName);
            // Modify the criteria to make sure it works with this object
            Criterion newExp = exp;

            // preFind gets a fresh empty map here rather than a caller's map, so only its own
            // additions are used.
            HashMap queryPropertyMap = new HashMap();

            preFind(objectClassName, queryPropertyMap, sortParam, asc, maxResults);
            if (queryPropertyMap != null && queryPropertyMap.size() > 0) {
                Iterator it = queryPropertyMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    // Each preFind entry is ANDed onto the caller's criterion as an equality; for
                    // example, an entry type=X turns exp into and(exp, eq("type", X)).
                    newExp =
                            Expression.and(newExp, Expression.eq((String) entry.getKey(), entry
                                    .getValue()));
                }
            }

            EcoPersistenceManager epm = EcoPersistenceManager.getInstance();

            Order order = null;
            // Without a sort field no Order is built and null is passed through.
            if (sortParam != null) {
                if (asc) {
                    order = Order.asc(sortParam);
                }
                else {
                    order = Order.desc(sortParam);
                }
            }

            // maxResults is passed to the query unchanged, and the rows are then converted with
            // cache lookup on.
            List docList = epm.findByCriteria(mappedClass, newExp, order, maxResults);

            List ret = convertToIPersistableObjects(objectClassName, docList);
            EcoPersistenceManager.getInstance().commitTransaction();
            return ret;
        }
        catch (Exception e) {
            EcoPersistenceManager.getInstance().rollbackTransaction();
            throw new ServiceInvocationException(e);
        }
    }

    public List convertToIPersistableObjects(Class objectClassName, List docList)
            throws ServiceInvocationException {
        return convertToIPersistableObjects(objectClassName, docList, true);

    }

    /**
     * Use this method from your helper classes who are dealing with a list of
     * related objects and you need to create PIs. A cached object with the
     * same version is returned as is; otherwise a new one is loaded and
     * postLoad is called on it.
     *
     * @param objectClassName
     *            - The IPersistable Class
     * @param base
     *            - The specific db object class
     * @return the IPersistable for the db object, or null if base is null
     * @throws ServiceInvocationException
     */
    protected IPersistable findByDbObject(Class objectClassName, EcoBase base)
            throws ServiceInvocationException {

        // A null row yields null rather than an error.
        if (base == null) {
            return null;
        }

        try {
            IPersistable cachedObject =
                    (IPersistable) getCacheService().findEntry(objectClassName.getName(),
                            new Long(base.getDbId()));

            // If null continue to create the object and load it
            // if the IPersistable is not null compare the version against the
            // EcoBase
            if (cachedObject != null
                    && cachedObject.getDbVersion() == base.getDbVersion()) {
                // If version is equal return it since is up to date
                return cachedObject;
            }

            // Uses the persister registered for objectClassName, so that type's readFromDataBean
            // and cache hooks apply even when another persister calls this.
            HnPersister hnp =
                    EcoHibernatePersistenceServiceImpl.getHelperClass(objectClassName);

            IPersistable pi = (IPersistable) objectClassName.newInstance();

            // Update metaAttributes
            try {
                // Only the meta copy, including the query-param read, runs inside this
                // transaction; readFromDataBean and postLoad run after it commits.
                EcoPersistenceManager.getInstance().beginTransaction();
                hnp.updateIPersistableMetaProperties(base, pi);
                EcoPersistenceManager.getInstance().commitTransaction();
            }
            catch (Exception e) {
                EcoPersistenceManager.getInstance().rollbackTransaction();
                throw new ServiceInvocationException(e);
            }

            pi = hnp.readFromDataBean(pi, base);
            hnp.addToCache(pi);
            pi.postLoad();

            // Return object

            return pi;
        }
        catch (InstantiationException ex) {
            throw new ServiceInvocationException(ex);
        }
        catch (IllegalAccessException ex) {
            throw new ServiceInvocationException(ex);
        }
    }

    /**
     * Looks the row up by its URI property and returns the first of at most one result, or null
     * when none matches. No transaction is opened here.
     */
    protected EcoBase findDbObjectById(Class dbObjClassName, String URI)
            throws ServiceInvocationException {

        EcoBase dbObject = null;
        EcoPersistenceManager epm = EcoPersistenceManager.getInstance();
        HashMap qMap = new HashMap();

        qMap.put("URI", URI);

        List objList = epm.findAll(dbObjClassName, qMap, null, true, 1);
        if (objList == null || objList.size() == 0) {
            return null;
        }

        dbObject = (EcoBase) objList.get(0);

        return dbObject;

    }

    protected EcoBase findDbObject(Class dbObjectClass, IPersistable ip)
            throws ServiceInvocationException {
        EcoPersistenceManager epm = EcoPersistenceManager.getInstance();

        // A null object yields null; otherwise the row is looked up by the object's dbId, and no
        // transaction is opened here.
        if(ip == null) {
            return null;
        }

        return (EcoBase)epm.findById(dbObjectClass, ip.getDbId());
    }

    protected List convertToIPersistableObjects(Class objectClassName, List docList, boolean useCache)
            throws ServiceInvocationException{
        // docList must not be null; each row is either matched to a cached instance or rebuilt,
        // and rows keep their query order in the result.
        Iterator iterator = docList.iterator();
        ArrayList returnVec = new ArrayList();
        while (iterator.hasNext()) {
            EcoBase doc = (EcoBase) iterator.next();

            IPersistable cachedObject = null;
            // Turning useCache off skips only this lookup; rebuilt objects are still added to the
            // cache below.
            if(useCache) {
                cachedObject = (IPersistable)
                    getCacheService().findEntry(
                            objectClassName.getName(), new Long(doc.getDbId()));
            }

            // If the IPersistable version and dbId match the EcoBase
            // it is up to date so use it; otherwise create the object again
            if (cachedObject != null && cachedObject.getDbVersion() == doc.getDbVersion()
                    && cachedObject.getDbId() == doc.getDbId()) {
                // A cached instance is reused only when both dbVersion and dbId equal the row's.
                returnVec.add(cachedObject);
                continue;
            }

            try {
                IPersistable pi = (IPersistable) objectClassName.newInstance();
                updateIPersistableMetaProperties(doc, pi);
                // Caching early is important when querying for a list (report)
                // since an object may have a pointer to another and expect it
                // to have the same Java instance
                // We really should format all our queries in a join where we get all fields
                // from all joined tables so we can create all sub-PIs with only 1 DB query
                addToCache(pi);
                // readFromDataBean may return a different instance, so after postLoad the result
                // is cached again, which replaces the early entry under the same class and dbId
                // key.
                pi = readFromDataBean(pi, doc);
                pi.postLoad();

                addToCache(pi);
                if (pi != null) {
                    returnVec.add(pi);
                }
            }
            catch (InstantiationException ex) {
                throw new ServiceInvocationException(ex);
            }
            catch (IllegalAccessException ex) {
                throw new ServiceInvocationException(ex);
            }

        }
        return returnVec;
    }

}
