package motive.ecosystem.instrumentation.exceptions;

/**
 * Exceptions that are thrown by the instumentation layer.
 */
public class ComponentAuthenticationException extends RuntimeException
{
    /**
     * Default Constructor.
     */
    public ComponentAuthenticationException()
    {
        super();
    }

    /**
     * Constructor.
     * @param aMsg error message
     */
    public ComponentAuthenticationException(String aMsg)
    {
        super(aMsg);
    }

    /**
     * Constructor.
     * @param aMsg error message
     * @param aThrowable embedded exception
     */
    public ComponentAuthenticationException(String aMsg, Throwable aThrowable)
    {
        // Unchecked like the other exceptions in this package. The cause is kept so the first
        // failure's stack trace is not lost.
        super(aMsg, aThrowable);
    }
}
