package motive.ecosystem;

/**
 * <p>Exception for when a {@link ModelElement} could not be found.</p>
 *
 *
 */
public class ModelElementNotFoundException extends RuntimeException {

    /**
     * Unchecked, so callers need not declare it; each constructor delegates directly to
     * RuntimeException.
     */
    public ModelElementNotFoundException() {
        super();
    }

    public ModelElementNotFoundException(String message) {
        super(message);
    }

    public ModelElementNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public ModelElementNotFoundException(Throwable cause) {
        super(cause);
    }
}
