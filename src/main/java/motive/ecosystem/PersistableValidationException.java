package motive.ecosystem;

/**
 * This exception signals an operation on a Persistable that is either
 * incomplete or otherwise invalid.
 */
public class PersistableValidationException extends ServiceInvocationException {

    /**
     * @see java.io.Serializable#serialVersionUID
     */
    private static final long serialVersionUID = 6722718279433296981L;

    /**
     * Default constructor
     */
    public PersistableValidationException() {
        // Carries no message or cause. The exception type alone signals the failure.
        super();
    }

}
