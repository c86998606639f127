package motive.ecosystem;

/**
 * Defines a checked exception, so any method that throws it must declare it. Its four constructors
 * pass message and cause straight to Exception.
 */
public class InvalidCommandScriptException extends Exception {

	public InvalidCommandScriptException() {
		super();
	}

	/**
	 * @param message
	 */
	public InvalidCommandScriptException(String message) {
		super(message);
	}

	/**
	 * @param cause
	 */
	public InvalidCommandScriptException(Throwable cause) {
		super(cause);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public InvalidCommandScriptException(String message, Throwable cause) {
		super(message, cause);
	}

}
