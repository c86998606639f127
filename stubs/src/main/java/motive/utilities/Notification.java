/* Stand-in for the maker's motive.utilities.Notification (not available); written from its callers in this repository.
   An event posted through the NotificationCenter; the code only receives it. */
package motive.utilities;

public class Notification {
}
