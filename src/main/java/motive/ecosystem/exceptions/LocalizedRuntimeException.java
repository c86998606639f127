package motive.ecosystem.exceptions;

import java.util.Locale;

import motive.java.lang.LocalizableMessage;
import motive.java.util.Locales;

/**
 * This class is similar a RuntimeException, but is Locale independent.
 * <p>
 * Implmeneted for exception resource bundles;
 * the exception retains template type information so that
 * it can be localized at a later time later by getLocalizedMessage( locale )
 *
 */
public class LocalizedRuntimeException extends RuntimeException
{
    /**
     * Holds the template that every message getter reads. The protected constructors leave it
     * null, so setLocalizableMessage must be called before any getter.
     */
    private LocalizableMessage message;

    public LocalizedRuntimeException( LocalizableMessage msg )
    {
        message = msg;
    }
    public LocalizedRuntimeException( LocalizableMessage msg, Throwable cause )
    {
        super( cause );
        message = msg;
    }
    public void setLocalizableMessage( LocalizableMessage msg )
    {
        message = msg;
    }
    public LocalizableMessage getLocalizableMessage()
    {
        return message;
    }

    public String getLocalizedMessage( Locale locale )
    {
        return message.getLocalizedMessage( locale );
    }

    public String getLocalizedMessage()
    {
        Locale locale = Locales.getRequesterLocale();
        // Unlike LocalizedException, this passes the requester locale through even when it is
        // null. Handling of a null locale is left to LocalizableMessage.
        String msg = getLocalizedMessage( locale );
        return msg;
    }

    public String getMessage()
    {
        // Overrides Throwable, so a message passed to a protected constructor is not what this
        // returns.
        return message.getDefaultMessage();
    }

    // -----------------------------------------------------------------------
    // keep others defined as protected
    // (without localization they do not preserve the template information
    // which is so valuable)
    // -----------------------------------------------------------------------
    protected LocalizedRuntimeException()
    {
    }

    protected LocalizedRuntimeException( String message, Throwable cause )
    {
        super( message, cause );
    }

    protected LocalizedRuntimeException( String message )
    {
        super( message );
    }

    protected LocalizedRuntimeException( Throwable cause )
    {
        super( cause );
    }
}
