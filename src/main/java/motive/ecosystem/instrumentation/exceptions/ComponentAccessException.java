package motive.ecosystem.instrumentation.exceptions;

/**
 * Exceptions that are thrown by the instumentation layer.
 */
public class ComponentAccessException extends RuntimeException
{
    /**
     * Default Constructor.
     */
    public ComponentAccessException()
    {
        super();
    }

    /**
     * Constructor.
     * @param aMsg error message
     */
    public ComponentAccessException(String aMsg)
    {
        super(aMsg);
    }

    /**
     * Constructor.
     * @param aMsg error message
     * @param aThrowable embedded exception
     */
    public ComponentAccessException(String aMsg, Throwable aThrowable)
    {
        // Unchecked, so it passes through methods with no throws clause. The cause is kept so its
        // stack trace stays reachable.
        super(aMsg, aThrowable);
    }
}
