package motive.ecosystem.exceptions;

import motive.java.lang.LocalizableMessage;

/**
 * The capability data model throws a ServiceException at errors that occur during 
 * the normal operation of an Ecosystem. An Ecosystem who has been corrupted during 
 * execution will throw a ServiceException.
 */
public class ServiceException extends LocalizedException
{
    /**
     * Checked, because LocalizedException extends Exception, so callers must catch or declare it.
     */
    public ServiceException( LocalizableMessage msg, Throwable cause ) {
        super( msg, cause );
    }

    public ServiceException( LocalizableMessage msg ) {
        super( msg );
    }
}
