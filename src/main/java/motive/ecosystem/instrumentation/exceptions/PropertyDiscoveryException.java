package motive.ecosystem.instrumentation.exceptions;

/**
 * Exceptions that are thrown by the instumentation layer.
 */
public class PropertyDiscoveryException extends RuntimeException
{
    /**
     * Default Constructor.
     */
    public PropertyDiscoveryException()
    {
        super();
    }

    /**
     * Constructor.
     * @param aMsg error message
     */
    public PropertyDiscoveryException(String aMsg)
    {
        super(aMsg);
    }

    /**
     * Constructor.
     * @param aMsg error message
     * @param aThrowable embedded exception
     */
    public PropertyDiscoveryException(String aMsg, Throwable aThrowable)
    {
        // Unchecked like its siblings, so callers are not forced to handle it. The wrapped cause
        // keeps the first stack trace.
        super(aMsg, aThrowable);
    }
}
