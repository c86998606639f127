package motive.ecosystem.discovery;

/**
 * A ChangeRequestGenerationException is thrown when unresolvable conflicts are
 * encountered during generation of a ChangeRequest.
 */
public class ChangeRequestGenerationException extends Exception {

	/**
	 * Initializes a new instance of a ChangeRequestGenerationException.
	 */
	public ChangeRequestGenerationException() {}

	/**
	 * Initializes a new instance of a ChangeRequestGenerationException.
	 * 
	 * @param message
	 * @param cause
	 */
	public ChangeRequestGenerationException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Initializes a new instance of a ChangeRequestGenerationException.
	 * 
	 * @param message
	 */
	public ChangeRequestGenerationException(String message) {
		super(message);
	}

	/**
	 * Initializes a new instance of a ChangeRequestGenerationException.
	 * 
	 * @param cause
	 */
	public ChangeRequestGenerationException(Throwable cause) {
		// As with Throwable(Throwable), the message becomes the cause's toString, or null when the
		// cause is null.
		super(cause);
	}

}
