/* Stand-in for the maker's motive.java.util.Locales (not available); written from its callers in this repository.
   Holds the requester's locale for the current thread. */
package motive.java.util;

import java.util.Locale;

public class Locales {
    private static final ThreadLocal requesterLocale = new InheritableThreadLocal();

    public static Locale getRequesterLocale() {
        return (Locale) requesterLocale.get();
    }

    public static void setRequesterLocale(Locale locale) {
        requesterLocale.set(locale);
    }
}
