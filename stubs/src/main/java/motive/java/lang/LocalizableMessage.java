/* Stand-in for the maker's motive.java.lang.LocalizableMessage (not available); written from its callers in this repository.
   A message key in a resource bundle with a default text and arguments, rendered for a locale on demand. */
package motive.java.lang;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class LocalizableMessage implements Serializable {
    private final String bundleName;
    private final String key;
    private final String defaultMessage;
    private final transient ClassLoader loader;
    private final Object[] args;

    public LocalizableMessage(String bundleName, String key, String defaultMessage) {
        this(bundleName, key, defaultMessage, null, new Object[0]);
    }

    public LocalizableMessage(String bundleName, String key, String defaultMessage, Object arg0) {
        this(bundleName, key, defaultMessage, null, new Object[] { arg0 });
    }

    public LocalizableMessage(String bundleName, String key, String defaultMessage, Object[] args) {
        this(bundleName, key, defaultMessage, null, args);
    }

    public LocalizableMessage(String bundleName, String key, String defaultMessage, ClassLoader loader, Object arg0) {
        this(bundleName, key, defaultMessage, loader, new Object[] { arg0 });
    }

    private LocalizableMessage(String bundleName, String key, String defaultMessage, ClassLoader loader, Object[] args) {
        this.bundleName = bundleName;
        this.key = key;
        this.defaultMessage = defaultMessage;
        this.loader = loader;
        this.args = args == null ? new Object[0] : args;
    }

    public String getLocalizedMessage(Locale locale) {
        String template = defaultMessage;
        try {
            Locale l = locale == null ? Locale.getDefault() : locale;
            ClassLoader cl = loader != null ? loader : LocalizableMessage.class.getClassLoader();
            template = ResourceBundle.getBundle(bundleName, l, cl).getString(key);
        } catch (MissingResourceException e) {
            // no bundle or no key: the default text is used
        }
        return format(template);
    }

    public String getDefaultMessage() {
        return format(defaultMessage);
    }

    private String format(String template) {
        if (template == null || args.length == 0) {
            return template;
        }
        return MessageFormat.format(template, args);
    }

    public String toString() {
        return getDefaultMessage();
    }
}
