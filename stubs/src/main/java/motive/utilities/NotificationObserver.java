/* Stand-in for the maker's motive.utilities.NotificationObserver (not available); written from its callers in this repository. */
package motive.utilities;

public interface NotificationObserver {

    void notificationReceived(Notification notification);
}
