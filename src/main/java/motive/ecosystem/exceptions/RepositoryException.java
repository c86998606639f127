package motive.ecosystem.exceptions;

import motive.java.lang.LocalizableMessage;

/**
 * The capability data model throws a RepositoryException at errors that occur
 * during the existence of an Ecosystem. An Ecosystem that was configured in 
 * error will throw RepositoryExceptions during type checking and persistence. 
 * The capability data model will also throw RepositoryExceptions if an Ecosystem 
 * has been corrupted after a restart.
 * For example, if the Repository is unable to retrieve data persisted in the 
 * HDB for an Ecosystem because the HDB is unavailable, a RepositoryException 
 * will be thrown.<br/><br/><br/>
 * 
 * <i>
 * Example:
 * <br/>
 * <code>
 * <b>If the HDB is unavailable.</b><br/>
 * Ecosystem beta = new Ecosystem("beta");<br/>
 * => motive.ecosystem.exceptions.RepositoryException <br/>
 * => The HDB is in an unexpected state. Cannot boot Ecosystem beta
 * </code>
 * </i>
 */
public class RepositoryException extends LocalizedException
{
    /**
     * Checked, because LocalizedException extends Exception. Callers must catch or declare it. The
     * cause carries the underlying storage failure.
     */
    public RepositoryException( LocalizableMessage msg, Throwable cause ) {
        super( msg, cause );
    }

    /**
     * Used when no underlying exception exists.
     */
    public RepositoryException( LocalizableMessage msg ) {
        super( msg );
    }
}
