/* Stand-in for the maker's motive.utilities.I18NResourceUtil (not available); written from its callers in this repository. */
package motive.utilities;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class I18NResourceUtil {

    /**
     * Looks key up in the bundle for the locale and fills its {0}, {1}... with args. When the bundle
     * or the key is missing, the key itself is returned, followed by the arguments if there are any.
     */
    public static String generateMessage(String key, String bundleName, Locale locale, List args) {
        Object[] values = (args == null) ? new Object[0] : args.toArray();
        try {
            String pattern = ResourceBundle.getBundle(bundleName, locale).getString(key);
            return (values.length == 0) ? pattern : MessageFormat.format(pattern, values);
        } catch (MissingResourceException e) {
            StringBuffer sb = new StringBuffer(String.valueOf(key));
            for (int i = 0; i < values.length; i++)
                sb.append(i == 0 ? ": " : ", ").append(values[i]);
            return sb.toString();
        }
    }
}
