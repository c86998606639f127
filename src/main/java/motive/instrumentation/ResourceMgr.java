package motive.instrumentation;

import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import motive.logging.Log;

public class ResourceMgr
{

   public static final String RESOURCE_STRINGS = 
                                 "motive.instrumentation.InstrumentationStrings";

   protected ResourceBundle strings_;
   protected Locale locale;
   
   /**
    * One manager per locale, created on first request and kept for the life of the class. A null
    * locale is a valid key and selects the default-locale bundle.
    */
   private static HashMap localeResourceMgrMap = new HashMap();
   private static final Log log = Log.getLog( ResourceMgr.class );
   
   /**
    * Get the ResourceMgr for a locale
    * @param locale - the locale to get the ResourceMgr for
    * @return The ResourceMgr instance for this locale.  
    */
   public static ResourceMgr getInstance( Locale locale )
   {
      ResourceMgr result = null;
      // Lookup and insertion happen under the same lock, so two threads asking for a new locale
      // get the same instance.
      synchronized( localeResourceMgrMap )
      {
         result = (ResourceMgr)localeResourceMgrMap.get( locale );
         if( result == null )
         {
            result = new ResourceMgr(locale);
            localeResourceMgrMap.put(locale, result);
         }
      }
      return result;
   }

   /**
    * Releases this manager; does nothing.
    */
   public void release( )
   {
   }

   /**
    * Retrieve the translated value for a key.
    *
    * @param key The key of the value you are looking for.
    * @return The translated string, or null if the key is not found.
    */
   public String getResourceString( String key )
   {
      return getResourceString( key, null );
   }

   /**
    * Retrieve the translated value for a key.  If the
    * value is not found, the default value is returned.
    *
    * @param key The key of the value you are looking for.
    * @param defaultValue The default value to use. Note that
    *                     this value can have place holders from 
    *                     MessageFormat objects
    * @return The translated string
    */
   public String getResourceString( String key, String defaultValue )
   {
      // A missing key yields defaultValue, which is null for the one-argument overload.
      String returnValue = defaultValue;
      if( strings_ != null )
      {
         try
         {
            returnValue = strings_.getString( key );
         }
         catch( MissingResourceException msre )
         {
            // if property is not set, ignore!
         }
      }
      return returnValue;
   }

   public Locale getLocale( )
   {
       return locale;
   }

   /**
    * init - load the resource bundle for the locale 
    */
   protected void init( )
   {
      if( log.isDebugEnabled( ) )
      {
         log.debug( "ResourceMgr.init( " + locale + " )" );
      }
      if( locale == null )
      {
         // ResourceBundle.getBundle throws MissingResourceException when no bundle exists, and
         // that propagates out of the constructor and getInstance.
         strings_ = ResourceBundle.getBundle( RESOURCE_STRINGS );
      }
      else
      {
         strings_ = ResourceBundle.getBundle( RESOURCE_STRINGS,
                                              locale);
      }

   }

   
   /**
    * Creates the ResourceMgr for a locale and loads its resource bundle
    */
   private ResourceMgr( Locale locale )
   {
      if( log.isDebugEnabled( ) )
      {
         log.debug( "creating ResourceMgr instance for Locale " + locale );
      }
      this.locale = locale;
      init( );
   }
   
}
