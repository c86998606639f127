package motive.ecosystem.evaluation.actions;

/**
 * Indicates an error during the execution of an action handler when performing
 * the task for which it has been designed.
 *
 */
public class HandlerExecutionException
    extends RuntimeException
{
  public HandlerExecutionException()
  {
    super();
  }


  public HandlerExecutionException(String message)
  {
    super(message);
  }


  public HandlerExecutionException(String message, Throwable cause)
  {
    super(message, cause);
  }


  public HandlerExecutionException(Throwable cause)
  {
    super(cause);
  }
} // end class
