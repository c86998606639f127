package motive.instrumentation.cache;

import java.io.File;
import java.io.IOException;

import motive.ecosystem.ParameterSet;
import motive.instrumentation.Config;
import motive.instrumentation.exceptions.CacheNotFoundException;
import motive.instrumentation.exceptions.InvalidCacheKeyException;
import motive.logging.Log;

import org.xml.sax.SAXException;

/**
 * A cache for prompt values
 */
public class PromptValuesCache
	extends AbstractStorablePromptCache {
	
	/**
	 * Creates a new cache instance for the given model
	 * @param modelId The model id to cache
	 * @return Returns a new instance of the cache
	 */
	public static PromptValuesCache getInstance( String modelId ) {
		// Each call builds a new instance; nothing is reused between calls with the same modelId.
		return new PromptValuesCache( modelId );
	}
	
	/*
	 * Overridden methods
	 */

	/* (non-Javadoc)
	 * @see motive.instrumentation.cache.IStorableCache#load()
	 */
	public void load() 
		throws IOException, 
		       SAXException,
                CacheNotFoundException,
                InvalidCacheKeyException {
	    // Replaces the in-memory values wholesale; if read returns null, pmSet becomes null and
	    // get throws IllegalStateException until a later load succeeds.
	    pmSet = (ParameterSet) cache.read( ParameterSet.class );
	}
	

	/**
	 * Stores the cache to disk
	 */
	public void store() throws IOException, SAXException {
	    if ( pmSet != null ) {
			if ( log.isDebugEnabled() ) {
				log.debug("PromptValuesCache.store() - writing values to cache");
			}
	        cache.write(pmSet);
	    }
	}
	
	
	/**
	 * Deletes the disk cache location
	 * for this model
	 */
	public void delete() {
		cache.delete();
	}

	/**
	 * Protected constructor, use getInstance()
	 */
	protected PromptValuesCache(String modelId) {
		super( modelId );

		/*
		 * Secure encryption key
		 */
		File dir = CacheLocator.getCacheDir();
		String keyStr = Config.getInstance().getProperty( "motive.instrumentation.prompt.PromptValuesCache.key" );
		// An empty key property counts as unset. A non-empty key also becomes the static key that
		// later SecureFileCache instances use.
		if ( keyStr != null && keyStr.length() > 0 ) {
			cache = new SecureFileCache( dir, modelId, keyStr.toCharArray() );
		}
		else {
			cache = new SecureFileCache( dir, modelId );
		}
	}


	/*
	 * Attributes
	 */
	protected SecureFileCache cache;
	

	private static Log log 
		= Log.getLog( PromptValuesCache.class );
	
}
