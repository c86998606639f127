package motive.ecosystem.servicemgmt.impl;

import com.motive.smp.appserveradapter.ApplicationServerAdapterFactory;

import java.io.InputStream;
import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Filter;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.management.MBeanServer;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import motive.ecosystem.servicemgmt.EcoCacheService;
import motive.logging.Log;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheException;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;
import net.sf.ehcache.management.ManagementService;

/**  
 * Caching Service based on EhCache.
 */
public class EhEcoCacheServiceImpl implements EcoCacheService {
    
    private static final String CACHE_CONFIG = "/ehcache.xml";
	private CacheManager manager;
    private static final Log log = Log.getLog(EhEcoCacheServiceImpl.class);	

    private ManagementService registry;

    /**
     * Creates a new instance of CacheService using the ehcache configuration
     * provided by the application server adapter.
     */
    public EhEcoCacheServiceImpl()
    {
    	super();
        try
        {
        	// The filter is installed before the manager is created, so messages logged while the
        	// caches are built are filtered too.
        	silenceNuisanceLogging();
           // CacheManager.create hands back the shared singleton if one already exists. In that
           // case the given configuration is not applied.
           manager = CacheManager.create(ApplicationServerAdapterFactory.getAdapter().getEhCacheConfiguration());
           // The flags register cache configurations and statistics with the MBean server, but not
           // the cache manager or the caches themselves.
           registry = new ManagementService(
        		   manager,
        		   getCanonicalMBeanServer(),
				false, false, true, true);
		registry.init();           			
	        }
        catch (CacheException ex)
        {
            throw new RuntimeException(ex);
        }

    }

    /**
     * Creates a new instance configured from the given ehcache configuration stream.
     */
    public EhEcoCacheServiceImpl(InputStream cacheConfigStream)
    {
    	super();
        try
        {
            silenceNuisanceLogging();
            manager = CacheManager.create(cacheConfigStream);
            registry = new ManagementService(
           		   manager,
           		   getCanonicalMBeanServer(),
				false, false, true, true);
            registry.init();           			
	        }
        catch (CacheException ex)
        {
            throw new RuntimeException(ex);
        }
    }
    
    public void resetEhCache(InputStream cacheConfigStream)
    {
    	//When re-configuring ehcache:
    	//1. all existing caches must be closed
    	//2. the cache manager must be re-created
    	//3. finally the management service registry must be re-initialized otherwise stats/management will consume heap
    	
    	//close all existing caches
    	List<CacheManager> cacheManagerList = CacheManager.ALL_CACHE_MANAGERS;
    	// This shuts down every CacheManager in the JVM, not only this one. Because of that, the
    	// create call below builds a fresh singleton from the new stream.
    	for (CacheManager cacheManager : cacheManagerList) cacheManager.shutdown();
    	
    	//dispose management service registry
    	registry.dispose();
    	    	
    	//create NEW cache manager
        manager = CacheManager.create(cacheConfigStream);
    	
        //create NEW management service registry only after NEW cache manager is created
        registry = new ManagementService(
        		   manager,
        		   getCanonicalMBeanServer(),
				false, false, true, true);

        //re-init New management service registry
		registry.init();           			
    }
    

    /**
     * Suppress the "has a maxElementsInMemory of 0" messages logged by the cache.
     */
    private static void silenceNuisanceLogging()
    {
        Logger logger = Logger.getLogger(Cache.class.getName());
        logger.setFilter
        (
            new Filter()
            {
                @Override
                public boolean isLoggable(LogRecord record)
                {
                    // Returning false drops the record. The match is against the message text
                    // before any parameters are filled in.
                    return record.getMessage().indexOf("has a maxElementsInMemory of 0") == -1;
                }
            }
        );
    }
    
    /**
     * Tries the two JNDI names in order. If no context or name can be found, it uses the platform
     * MBean server.
     */
    private static MBeanServer getCanonicalMBeanServer() {
        InitialContext ctx = null;
        MBeanServer server = null;

        try {
            ctx = new InitialContext();
            try {
               server = 
            	   (MBeanServer)ctx.lookup("java:comp/env/jmx/runtime");
            }
            catch (NamingException e) {
                // fall back to the alternative JNDI name
               server = (MBeanServer)
                ctx.lookup("java:comp/jmx/runtime");
            }
        }
        catch (NamingException e1) {
            // no JNDI lookup succeeded, so use the platform MBean server
            server = ManagementFactory.getPlatformMBeanServer();
        }
        finally {
            if (ctx != null) {
                // A failure to close the context is ignored; the server already found is still
                // returned.
                try { ctx.close(); } catch (NamingException e) {}
            }
        }
        return server;
    }    

   
    /**
     * @see EcoCacheService#getCacheType(String) 
     */
    @Override
    public Object getCacheType(String cacheId)
    {
        return manager.getCache(cacheId);
    }



    /**
     * @see EcoCacheService#addEntry(String,Serializable, Object)
     */
    @Override
    public void addEntry(String cacheId, Serializable key, Object object)
    {
        storeEntry(cacheId, key, object);
    }



    /**
     * @see EcoCacheService#addEntry(String,Serializable, Serializable)
     */
    @Override
    public void addEntry(String cacheId, Serializable key, Serializable object)
    {
        storeEntry(cacheId, key, object);
    }

    private void storeEntry(String cacheId, Serializable key, Object object)
    {
        // Null values are rejected. Null keys are not checked here.
        if (object == null)
        {
            throw new IllegalArgumentException();
        }
        
        // An unknown cacheId is created with the default settings instead of failing. Only a
        // warning is logged. Checked and created under one lock, so two threads storing in the
        // same new cache do not both create it.
        synchronized(manager)
        {
        if(!manager.cacheExists(cacheId))
        {
        	//create a cache with the default settings
        	manager.addCache(cacheId);
        	
        	//warn to user
        	log.warn("Attempting to cache in cacheId " + cacheId + " that has not yet been configured");
        	log.warn("A cache based on the default settings will be created and used");
        }
        }
        
        Cache cache = manager.getCache(cacheId);

        // If getCache returns null, the entry is dropped without an error.
        if (cache != null) {
        	// Force synchronization - remove this if problems occur
			synchronized(cache){
			
				// Used only for the debug message; eviction itself is left to the cache.
				if (log.isDebugEnabled() &&
					cache.getCacheConfiguration().getMaxElementsInMemory() == cache.getSize()
				)
				{
		            log.debug("Cache " + cache.getName() + " is full.  An existing entry will be removed.");
				}
				Element e = new Element(key, object);
				cache.put(e);
			}
        }
    }





    /**
     * @see EcoCacheService#removeEntry(String,Serializable)
     */
    @Override
    public void removeEntry(String cacheId, Serializable key)
    {
        Cache cache = manager.getCache(cacheId);
        //returns null if not present
        if (cache != null) {
        	cache.remove(key);
        }
    }



    /**
     * @see EcoCacheService#findAll(String)
     */
    @Override
    public Collection findAll(String cacheId)
    {
        Cache cache = manager.getCache(cacheId);
        if (cache == null)
        {
            return null;
        }
		// Force synchronization - remove this if problems occur
		synchronized(cache){

			List cachedItemKeys = cache.getKeys();

			if (cachedItemKeys == null || cachedItemKeys.isEmpty())
			{
				// An empty cache gives null, not an empty collection, so callers must check for
				// null.
				return null;
			}

			Collection result = new ArrayList();
			for(Object key: cachedItemKeys)
			{
				// An entry that expired or was evicted between getKeys and get comes back null and
				// is skipped.
				Element e = cache.get(key);
				if(e != null)
				{
					// getObjectValue also returns values stored through the Object overload,
					// which need not be Serializable.
					result.add(e.getObjectValue());
				}
			}
			return result;
		}
    }


	/**
     * @see EcoCacheService#getKeys(String)
     */
    @Override
    public Collection getKeys(String cacheId)
	{
        Cache cache = manager.getCache(cacheId);
        if (cache == null)
        {
            return null;
        }
        List keys;
		// Force synchronization - remove this if problems occur
		synchronized(cache){
	        keys = cache.getKeys();
		}
        return keys;
    }



    /**
     * @see EcoCacheService#findEntry(String,Serializable)
     */
    @Override
    public Object findEntry(String cacheId, Serializable key)
    {
        try
        {
            Cache cache = manager.getCache(cacheId);
            if (cache == null)
            {
                return null;
            }
            Element e = cache.get(key);
            if (e == null)
            {
                return null;
            }
            Object ret = e.getObjectValue();
            return ret;
        }

        catch (IllegalStateException ex)
        {
            throw new RuntimeException(ex);
        }

        catch (CacheException ex)
        {
            throw new RuntimeException(ex);
        }
    }



    /**
     * @see EcoCacheService#removeAll(String)
     */
    @Override
    public void removeAll(String cacheType)
    {
        // getEhcache also finds caches that getCache would not return as a Cache.
        Ehcache cache = manager.getEhcache(cacheType);
        if (cache != null)
        {
			// Force synchronization - remove this if problems occur
			synchronized(cache){
            try
            {
                cache.removeAll();
            }

            catch (IllegalStateException ex)
            {
                throw new RuntimeException(ex);
            }
			}
        }
    }



    /**
     * @see EcoCacheService#removeAll()
     */
    @Override
    public void removeAll()
    {
        String[] cacheNames = manager.getCacheNames();
        for (int ii = 0; ii < cacheNames.length; ii++)
        {
            // The names are read once, so caches added during the loop are not cleared.
            removeAll(cacheNames[ii]);
        }
    }



    /**
     * Closes the connection to the ehcache repository. Consider this like
     * closing the database connection when closing the JVM.
     */
   	@Override
   	public void close()
    {
        if (manager != null)
        {
            manager.shutdown();
        }
    }



	@Override
	public boolean cacheExists(String cacheID)
	{
		return manager.cacheExists(cacheID);
	}
}
