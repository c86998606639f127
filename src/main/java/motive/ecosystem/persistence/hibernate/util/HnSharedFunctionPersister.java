/*
 * Loads glossary terms from glossary database rows and keeps a class-wide cache in step with
 * writes. A read parses the row's XML content into a shell object supplied by the caller, copies
 * the row's default flag onto it, and caches it under the row's URI. Updates and saves run the
 * parent persister first and then clear the cache for the object's class name. findAll answers
 * unfiltered requests from the cache when allowed and otherwise runs the parent query. Converting
 * query rows is serialized on the class's cache object when one exists.
 */
package motive.ecosystem.persistence.hibernate.util;

import java.io.Reader;
import java.io.StringReader;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import motive.ecosystem.EcoGlossaryTerm;
import motive.ecosystem.IPersistable;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.persistence.obj.EcoBase;
import motive.ecosystem.persistence.obj.EcoDbGlossary;
import motive.logging.Log;

public class HnSharedFunctionPersister extends HnGlossaryPersister
{    
    private static final Log log = Log.getLog(HnSharedFunctionPersister.class);
    
    
    /**
     * Casts without a check, so any IPersistable that is not an EcoGlossaryTerm fails with a
     * ClassCastException.
     */
    private String getKey(IPersistable pi)
    {
        EcoGlossaryTerm term = (EcoGlossaryTerm) pi;
        return term.getKey();
    }
    
    /**
     * Fills the shell in place and returns that same instance. Any failure, such as a row that is
     * not an EcoDbGlossary or XML that does not parse, is rethrown as a
     * ServiceInvocationException.
     */
    public IPersistable readFromDataBean(IPersistable objectShell, EcoBase dbObj)
                                                    throws ServiceInvocationException
    {
        try
        {
            
            EcoDbGlossary doc = (EcoDbGlossary) dbObj;
            IPersistable pi = null;
         
            String xmlStream = doc.getXmlContent();
            // StringReader rejects a null string with a NullPointerException, so a row with no XML
            // content ends in the wrapped exception below.
            Reader rd = new StringReader(xmlStream);
            
            pi = objectShell;
            pi.init(rd);
            ((EcoGlossaryTerm)pi).setIsDefault(doc.getIsDefault());
            // The object is cached only after init and the flag copy, so the cache entry is
            // already fully populated.
            addToCacheByURI(doc.getURI(), pi);
            
            return pi;
        }
        catch (Exception e)
        {
            throw new ServiceInvocationException("Failed to initialize the object from the database", e);
        }        
    }
    
    
    public void updateDataBean(IPersistable ip, EcoBase dbObject) throws ServiceInvocationException
    {
        super.updateDataBean(ip, dbObject);
        // The cache is cleared only after the parent update returns, so a write that throws leaves
        // the cache untouched.
        clearCache(ip);
    }
    
    public boolean save(IPersistable ip) throws ServiceInvocationException
    {
        boolean result = super.save(ip);
        
        clearCache(ip);
        return result;
    }
    
    
    /**
     * Entries are removed by class name rather than by term key, so every cached object of that
     * class is dropped, not only the one written.
     */
    protected void clearCache(IPersistable ip)
    {
        getCacheService().removeAll(ip.getClass().getName());
    }
    
    
    public Collection findAll(Class objectClassName, Map propertyMap, String sortParam,
                              boolean ascending, int size, boolean useCache) throws ServiceInvocationException
    {            
        Collection result = null;
        // The cache is consulted only for unfiltered requests, because a cached full list would
        // not match a property filter. On a cache hit, sortParam, ascending and size are not
        // applied.
        if (useCache && (propertyMap == null || propertyMap.isEmpty()))
        {
            result = getCacheService().findAll(objectClassName.getName());             
        }
        
        // A null result comes either from a cache miss or from the cache being skipped, and both
        // cases fall through to the parent query.
        if (result == null)
        {
            result = super.findAll(objectClassName, propertyMap, sortParam, ascending, size, useCache);
        }
        
        return result;
    }
    
    protected List convertToIPersistableObjects(Class objectClassName, List docList, boolean useCache)
                                                                throws ServiceInvocationException
    {
        Object cache = getCacheService().getCacheType(objectClassName.getName());
        if (cache != null)
        {
            // Holding the per-class cache object as a lock means conversions for the same class
            // run one at a time, while conversions for other classes can run in parallel.
            synchronized (cache)
            {
                return super.convertToIPersistableObjects(objectClassName, docList, useCache);
            }
        }
        else
        {
            return super.convertToIPersistableObjects(objectClassName, docList, useCache);
        }
    }
}
