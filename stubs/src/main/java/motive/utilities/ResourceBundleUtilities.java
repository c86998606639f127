/* Stand-in for the maker's motive.utilities.ResourceBundleUtilities (not available); written from its callers in this repository.
   Resource bundles loaded once and then looked up by an alias. */
package motive.utilities;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import motive.logging.Log;

public class ResourceBundleUtilities {

    private static final Log log = Log.getLog(ResourceBundleUtilities.class);
    private static final Map bundles = new Hashtable();   // alias -> ResourceBundle

    /**
     * Loads the bundle bundleName (default locale) through the class loader of anchor and keeps it
     * under alias. An alias already loaded is kept unless reload is set. A bundle that cannot be
     * found is logged and skipped.
     */
    public static void loadResourceBundle(Class anchor, String bundleName, String alias, boolean reload) {
        if (bundleName == null || alias == null || (!reload && bundles.containsKey(alias)))
            return;
        try {
            bundles.put(alias, ResourceBundle.getBundle(bundleName, Locale.getDefault(),
                    anchor.getClassLoader()));
        } catch (MissingResourceException e) {
            log.debug("Resource bundle not found: " + bundleName);
        }
    }

    /** The value of key in the bundle loaded under alias, or defaultValue when either is missing. */
    public static String getString(String key, String alias, String defaultValue) {
        ResourceBundle bundle = (alias == null) ? null : (ResourceBundle) bundles.get(alias);
        if (bundle == null || key == null)
            return defaultValue;
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            return defaultValue;
        }
    }
}
