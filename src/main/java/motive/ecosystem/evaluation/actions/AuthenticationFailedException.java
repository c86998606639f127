package motive.ecosystem.evaluation.actions;

/**
 * Thrown when the mail server refuses the credentials of a send mail action.
 */
public class AuthenticationFailedException extends HandlerExecutionException
{
  public AuthenticationFailedException(String message)
  {
    super(message);
  }
} // end class
