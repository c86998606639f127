/*
 * Unchecked exception that carries a LocalizableMessage, with an optional cause, so
 * LocalizedRuntimeException can localize its text later.
 */
package motive.ecosystem.exceptions;

import motive.java.lang.LocalizableMessage;

public class InvalidEcosystemStateException extends LocalizedRuntimeException
{

    public InvalidEcosystemStateException( LocalizableMessage msg, Throwable cause )
    {
        super( msg, cause );
    }


    public InvalidEcosystemStateException( LocalizableMessage msg )
    {
        super( msg );
    }
}
