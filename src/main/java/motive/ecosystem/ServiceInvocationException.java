/*
 * Checked exception for failures while invoking a service, carrying an integer reason code.
 */
package motive.ecosystem;

/**
 * Encapsulates an exceptional case when actually invoking a service.
 */
public class ServiceInvocationException extends Exception {
	public static int UNKNOWN_REASON = 0;
	public static int NEVER_PERSISTED = 1;

	/**
	 * Only the (int, String) constructor changes this; every other constructor leaves
	 * UNKNOWN_REASON, which getReason then returns.
	 */
	private int reason = UNKNOWN_REASON;

	public ServiceInvocationException() {
		super();
	}

	public ServiceInvocationException(String msg) {
		super(msg);
	}

	public ServiceInvocationException(int reason, String msg) {
		super(msg);
		this.reason = reason;
	}

	public ServiceInvocationException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public ServiceInvocationException(Throwable cause) {
		super(cause);
	}
	
	public int getReason() {
		return this.reason;
	}
}
