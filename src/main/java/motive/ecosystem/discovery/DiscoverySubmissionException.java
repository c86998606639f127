package motive.ecosystem.discovery;

/**
 * Exception type that gets thrown by a {@link IDiscoverySubmissionHandler} when the submission is
 * handled.
 */
public class DiscoverySubmissionException extends Exception {

    /**
     * Checked, so every handler and adapter method must declare it. Use the cause constructors to
     * keep the underlying stack trace.
     */
    public DiscoverySubmissionException() {
        super();
    }

    /**
     * @param message detail message
     */
    public DiscoverySubmissionException(String message) {
        super(message);
    }

    /**
     * @param message detail message
     * @param cause underlying cause
     */
    public DiscoverySubmissionException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * @param cause underlying cause
     */
    public DiscoverySubmissionException(Throwable cause) {
        super(cause);
    }

}
