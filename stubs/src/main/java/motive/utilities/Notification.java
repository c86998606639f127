/* Stand-in for the maker's motive.utilities.Notification (not available); written from its callers in this repository.
   An event posted through the NotificationCenter. */
package motive.utilities;

public class Notification {

    private String key;
    private Object sender;

    public Notification(String key, Object sender) {
        this.key = key;
        this.sender = sender;
    }

    public String getKey() {
        return key;
    }

    public Object getSender() {
        return sender;
    }
}
