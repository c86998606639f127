package motive.ecosystem;

/**
 * The core notification keys regarding ecosystem model management.
 */
public interface CoreNotificationKeys {

      /** A cached element */
    public static final String  DATA = "Data";  
}
