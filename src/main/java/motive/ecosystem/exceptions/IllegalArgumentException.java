package motive.ecosystem.exceptions;

import motive.java.lang.LocalizableMessage;

/**
 * The capability datamodel will throw an IllegalArgumentException if an Object
 * contains data that is invalid or conflicting with the integrity of the
 * model. Errors that can throw an IllegalArgumentException during object
 * serialization are frequently caused by using an invalid identifier (e.g.
 * not conforming to the UUIDGenerator format), or reusing an identifier. The
 * capability data model will enforce the integrity of the model if any changes
 * are made.
 */
public class IllegalArgumentException extends LocalizedRuntimeException
{
    /**
     * Unchecked, because it extends LocalizedRuntimeException. It shares a simple name with
     * java.lang.IllegalArgumentException, so code that uses both must qualify one.
     */
    public IllegalArgumentException( LocalizableMessage msg, Throwable cause ) {
        super( msg, cause );
    }
    
    public IllegalArgumentException( LocalizableMessage msg ) {
        super( msg );
    }
}
