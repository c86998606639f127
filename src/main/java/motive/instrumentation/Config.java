package motive.instrumentation;

import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import motive.logging.Log;

/**
 * Config allows for the passing of values to various instrumentation classes
 */
public class Config {

    /**
     * Constants used to tell the Instrumentation where the PromptValuesCache, should reads its configuration properties.
     */
    public static final String INSTR_PROMPT_VALUES_CACHE_DIR = "motive.instrumentation.prompt.PromptValuesCache.directory";
    public static final String INSTR_PROMPT_VALUES_CACHE_KEY = "motive.instrumentation.prompt.PromptValuesCache.key";

    /**
     * Constant used to allow a IPromptHandler to be passed to Discoverable classes used for prompting.
     **/
    public static final String INSTR_PROMPT_HANDLER = "motive.instrumentation.prompt.handler";

    /**
     * Constant used to allow a different StorableCache class
     */
    public static final String INSTR_STORABLE_PROMPT_CACHE_CLASS = "motive.instrumentation.cache.promptCacheClass";

    /**
     * Constant used to set an AppContext on the PropertyCache
     */
    public static final String INSTR_APP_CONTEXT = "motive.instrumentation.appContext";

    /**
     * Property naming the time to wait for resources to be discovered before timing out.
     */
    public static final String DISCOVERY_WAIT_INTERVAL  = "motive.instrumentation.waitInterval";

    /**
     * Property naming the parent directory under which instrumentation related files are created and stored.
     */
    public static final String INSTR_DIR = "motive.ecosystem.instrumentation.dir";

    /**
     * Older property naming the instrumentation working directory.
     */
    public static final String INSTR_WORKING_DIR_OLD = "motive.ecosystem.instrumentation.workingDir";

	/**
	 * Base name of the resource bundle. If the bundle is missing, getBundle throws, so the class
	 * cannot initialize.
	 */
	protected static final String CONFIG_PROPERTIES = "motive.instrumentation.InstrumentationExecutive";

	/**
	 * Contains the System properties and the values put through putProperty
	 */
	protected Properties props = new Properties();

	/**
	 * A ResourceBundle, loaded from properties file
	 */
	protected ResourceBundle rbconfig;

    /**
     * Looks first in the copied system properties plus values added by putProperty, then in the
     * resource bundle. Returns null if neither has the name.
     */
    public String getProperty(String name) {
       String prop = null;

       //first look into System propeties
       synchronized (props) {
	       // Properties.getProperty returns null for non-String values, so such values added
	       // through putProperty fall through to the bundle.
	       prop = props.getProperty(name);

	       if (log.isDebugEnabled() &&
	    	  (prop != null)) {
	   	       log.debug("Property '" + name + "' found in System properties, value=" + prop);
	       }
       }
       //if null look into properties file
       if (prop == null) {
    	   prop = getPropertyFromResourceBundle(name, null);
           if (log.isDebugEnabled() &&
    	      (prop != null)) {
              log.debug("Property '" + name + "' found in ResourceBundle, value=" + prop);
           }
	   }

	   return prop;
    }

    public void putProperty(String name, Object value) {
        synchronized (props) {
            // Properties rejects a null name or value with a NullPointerException.
            props.put(name, value);
        }
    }

    public static Config getInstance(){
        return config;
    }

    //methods

    protected Config(){
       // System properties are copied once, so later changes to them are not seen.
       props.putAll(System.getProperties());
	   if (log.isDebugEnabled()) {
           log.debug("Config properties=" + props);
       }

	   rbconfig = ResourceBundle.getBundle(CONFIG_PROPERTIES);
    }

	/**
	 * Loads properties and their values from resource bundle.
	 * @param key - key
	 * @param defaultValue - default value
	 * @return  Returns the value of the key from resource bundle.
	 *          If the key is not found, defaultValue.
	 */
	protected String getPropertyFromResourceBundle(String key, String defaultValue) {
		String returnValue = defaultValue;
		if(  rbconfig != null) {
			try {
				returnValue = rbconfig.getString(key);
			}
			catch(MissingResourceException msre) {
			  //ignore this exception and return the default value
			}
		}
		return returnValue;
	}
     /**
      * Declared before config because static fields are initialized in order and the constructor
      * uses log.
      */
     private static Log log = Log.getLog(Config.class);
     // static member vars...
     private static Config config = new Config();
}
