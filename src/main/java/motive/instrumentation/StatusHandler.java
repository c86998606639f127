package motive.instrumentation;

import java.util.Locale;

/**
 * Receives status strings and provides information about the current user.
 */

public interface StatusHandler {
	
    /**
     * Status is reported by id; the handler decides how to present it.
     */
    public void sendStatus(String statusId);

	public String[] getUserRoles();
	
	public Locale getLocale();
	
	public String getUserName();
}
