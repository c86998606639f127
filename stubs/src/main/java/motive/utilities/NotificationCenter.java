/* Stand-in for the maker's motive.utilities.NotificationCenter (not available); written from its callers in this repository.
   Delivers each posted notification to the observers registered for its key. */
package motive.utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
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

    public void postNotification(Notification notification) {
        List list;
        synchronized (this) {
            list = (List) observers.get(notification.getKey());
            list = (list == null) ? new ArrayList() : new ArrayList(list);
        }
        for (Iterator it = list.iterator(); it.hasNext();)
            ((NotificationObserver) it.next()).notificationReceived(notification);
    }
}
