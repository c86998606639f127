package motive.instrumentation.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import motive.ecosystem.IPersistable;
import motive.instrumentation.exceptions.CacheNotFoundException;
import motive.instrumentation.exceptions.InvalidCacheKeyException;
import motive.logging.Log;
import motive.utilities.PBECrypt;
import motive.xmlutilities.XMLValidationException;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * A simple secure file cache for cache IO
 */
public class SecureFileCache  {
	/*
	 * Public methods
	 */

	/**
	 * Creates a secure file cache using the default key
	 */
	public SecureFileCache(File dir, String modelBaseId) {
		this(dir, modelBaseId, secret );
	}

    /**
     * Creates a secure file cache
     * @param dir The cache directory
     * @param key The secret key to use
     */
    public SecureFileCache(File dir, String modelId, char[] key) {
        this.modelId = modelId;
        
        // munge the filename to remove any colons or slashes
        String mungedModelBaseId = modelId.replace('/', '_').replace( ':', '-' );
        
        // Example: model id "a/b:c" becomes directory "a_b-c"; other characters pass through
        // unchanged.
        modelDir = new File( dir, mungedModelBaseId );
        if (!modelDir.exists() ) {
            modelDir.mkdirs();
        }
        
        /*
         * Acutally, we don't want to have the cache
         * directory be easy to find within the file system from the context where we are caching from
         * so munge this as well
         */
        String munged = "MOTVCSH";
        // Every model uses the same fixed file name, kept apart only by its model directory.
        fileCache = new File( modelDir, munged );
        // The key is static, so a custom key also applies to every instance created later,
        // including those built with the default-key constructor.
        if ( key != secret && key != null ) {
        	secret = key;
        }
        cacheKey = ( key != null ) ? key : secret;
    }
    
    /**
     * Reads and decrypts the cached object
     */
    public IPersistable read(Class persistableClazz)
		throws IOException, 
			   SAXException, 
               CacheNotFoundException,
               InvalidCacheKeyException {
		
    	FileLock flock = null;
    	FileInputStream fis = null;
		try {
			fis 
				= new FileInputStream( fileCache );
			FileChannel fchn = fis.getChannel();
			// A shared lock over the whole file lets readers run together while keeping out
			// write's exclusive lock.
			flock = fchn.lock( 0, Long.MAX_VALUE, true );	// shared lock
			if ( flock == null ) {	// couldn't get the lock
				return null;
			}
			PBECrypt pbecrypt = new PBECrypt( cacheKey );
			InputStream is = pbecrypt.decrypt( fis );
			IPersistable obj = (IPersistable)persistableClazz.newInstance();
			obj.init( is );
			return obj;
		} catch (FileNotFoundException ex) {
		    throw new CacheNotFoundException( modelId, ex );
		} catch (IOException ex) {
			throw ex;
		} catch (XMLValidationException ex) {
			// A SAXParseException cause is reported as InvalidCacheKeyException; other validation
			// errors propagate unchanged.
			Throwable cause = ex.getCause();
			if ( cause instanceof SAXParseException ) {
				throw new InvalidCacheKeyException( modelId, ex );
			}
			throw ex;
		} catch (InstantiationException ex) { // bad class 
			log.debug( "Got exception: " + ex );
			throw new IllegalArgumentException( "Class " + persistableClazz + " is not a valid IPersistable class" );
		} catch (IllegalAccessException ex) { // wrong constructor
			log.debug( "Got exception: " + ex );
			throw new IllegalArgumentException( "Class " + persistableClazz + " does not have the right constructor" );
		} finally {
			// Closing the channel releases the lock and closes the underlying stream.
			if ( flock != null && flock.channel() != null 
				 && flock.channel().isOpen() ) {
				flock.channel().close();
			} else if ( flock == null && fis != null ) {
				fis.close();
			}
		}
	}
	
	/**
	 * Encrypts and writes the object to the cache file
	 */
	public void write(IPersistable obj)
		throws IOException, 
			   SAXException {
		FileLock flock = null;
		try {
			if ( !fileCache.exists() ) {
				fileCache.createNewFile();
			}
			FileOutputStream fos 
				= new FileOutputStream( fileCache, true );
			
			FileChannel fchn = fos.getChannel();
			flock = fchn.lock();	// exclusive lock
			if ( flock != null ) {
				fchn.truncate( 0 );
				PBECrypt pbecrypt = new PBECrypt( cacheKey );
				OutputStream os = pbecrypt.encrypt( fos );
				obj.write( os );
				// The encrypting stream is closed before the finally block closes the channel, so
				// its buffered output gets written out.
				os.close();
			}
		} catch (IOException ex) {
			throw ex;
		} finally {
			if ( flock != null && flock.channel() != null 
				 && flock.channel().isOpen()		) {
				flock.channel().close();
			}
		}
	}
		
	/**
	 * Deletes this cache location
	 */
	public void delete() {
		File parentDir = fileCache.getParentFile();
		fileCache.delete();
		String[] contents = parentDir.list();
		// The model directory is deleted only when nothing else is left in it.
		if ( contents != null && contents.length == 0 ) {
			parentDir.delete();
		}
	}
	
	/*
	 * Attributes
	 */
	protected File modelDir;
	protected File fileCache;
	protected String modelId;
	private char[] cacheKey;
	
	private static char[] secret 
		= new String( "DEFAULT_CACHE_PASSWORD_PLACEHOLDER" ).toCharArray();

	private static Log log 
		= Log.getLog( PromptValuesCache.class );

}
