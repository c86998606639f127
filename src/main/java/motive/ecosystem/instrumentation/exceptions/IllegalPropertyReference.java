package motive.ecosystem.instrumentation.exceptions;

/**
 * Exceptions that are thrown by the instumentation layer.
 */
public class IllegalPropertyReference extends  RuntimeException
{
    /**
     * Default Constructor.
     */
    public IllegalPropertyReference()
    {
        super();
    }

    /**
     * Constructor.
     * @param aMsg error message
     */
    public IllegalPropertyReference(String aMsg)
    {
        super(aMsg);
    }

    /**
     * Constructor.
     * @param aMsg error message
     * @param aThrowable embedded exception
     */
    public IllegalPropertyReference(String aMsg, Throwable aThrowable)
    {
        // Unchecked, so it needs no throws clause. The cause constructor keeps the original
        // exception and its stack trace with the message.
        super(aMsg, aThrowable);
    }
}
