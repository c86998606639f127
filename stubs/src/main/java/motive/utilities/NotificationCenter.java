/* Stand-in for the maker's motive.utilities.NotificationCenter (not available); written from its callers in this repository.
   Keeps the observers registered for each notification key. */
package motive.utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationCenter {

    private static final NotificationCenter defaultCenter = new NotificationCenter();

    private final Map observers = new HashMap();   // key -> List of NotificationObserver

    public static NotificationCenter defaultCenter() {
        return defaultCenter;
    }

    public synchronized void addObserverForKey(NotificationObserver observer, String key) {
        List list = (List) observers.get(key);
        if (list == null) {
            list = new ArrayList();
            observers.put(key, list);
        }
        if (!list.contains(observer))
            list.add(observer);
    }
}
