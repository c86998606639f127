package motive.ecosystem.exceptions;

import java.util.Locale;

import motive.java.lang.LocalizableMessage;
import motive.java.util.Locales;

/**
 * This class is similar a Checked Exception, but is Locale independent.
 * <p>
 * Implmeneted for exception resource bundles;
 * the exception retains template type information so that
 * it can be localized at a later time later by getLocalizedMessage( locale )
 *
 */
public class LocalizedException extends Exception
{
    /**
     * Holds the template that every message getter reads. The protected constructors leave it
     * null, so setLocalizableMessage must be called before any getter.
     */
    private LocalizableMessage message;

    public LocalizedException( LocalizableMessage msg )
    {
        message = msg;
    }
    public LocalizedException( LocalizableMessage msg, Throwable cause )
    {
        // The cause is kept for chaining, but getMessage still comes from the LocalizableMessage,
        // not from the cause.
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
        // With no requester locale, the default (unlocalized) message is returned.
        if ( locale != null ) {
            return getLocalizedMessage( locale );
        } else {
            return getMessage();
        }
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
    protected LocalizedException()
    {
    }

    protected LocalizedException( String message, Throwable cause )
    {
        super( message, cause );
    }

    protected LocalizedException( String message )
    {
        super( message );
    }

    protected LocalizedException( Throwable cause )
    {
        super( cause );
    }
}
