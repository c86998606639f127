package motive.instrumentation.cache;

import java.io.IOException;

import motive.instrumentation.exceptions.CacheNotFoundException;
import motive.instrumentation.exceptions.InvalidCacheKeyException;

import org.xml.sax.SAXException;

/**
 * An interface for storable caches
 */
public interface IStorableCache {
    /**
     * Load the cache from disk
     * @throws IOException throw If unable to open one of the resources
     * @throws SAXException Thrown if the XML is not valid XML, or is
     *         not able to be parsed
     */
    public void load()
        throws IOException,
               SAXException,
               CacheNotFoundException,
               InvalidCacheKeyException;
    
    /**
     * Stores the cache to disk
     */
    public void store() throws IOException, SAXException;
    
    
    /**
     * Deletes the disk cache location
     * for this model
     */
    public void delete();
}
