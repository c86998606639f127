/*
 * Checked exception declared by checkDatasourceCall to stop a datasource call; each constructor
 * passes its message and cause, if any, straight to Exception.
 */
package motive.instrumentation.datasource.throttling;

public class DatasourceThrottlingException extends Exception {
	public DatasourceThrottlingException() {
		super();
	}

	/**
	 * @param message
	 */
	public DatasourceThrottlingException(String message) {
		super(message);
	}

	/**
	 * @param cause
	 */
	public DatasourceThrottlingException(Throwable cause) {
		super(cause);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public DatasourceThrottlingException(String message, Throwable cause) {
		super(message, cause);
	}

}
