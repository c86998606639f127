package motive.ecosystem.exceptions;

import motive.java.lang.LocalizableMessage;

/**
 * A ResourceNotFoundException is thrown if the Repository cannot retrieve 
 * a persisted object (EcoResource, WfResource, ProcResource)
 */
public class ResourceNotFoundException extends LocalizedException
{
    /**
     * Checked, because LocalizedException extends Exception, so retrieval callers must catch or
     * declare it.
     */
    public ResourceNotFoundException( LocalizableMessage msg, Throwable cause ) {
        super( msg, cause );
    }

    public ResourceNotFoundException( LocalizableMessage msg ) {
        super( msg );
    }
}
