package motive.ecosystem.evaluation.actions;

/**
 * Indicates an error during the execution of an action handler that results in
 * an inability to perform its task.
 *
 */
public class MissingActionParameterException extends RuntimeException
{
  
  protected String _missingParameterName = "";

  public MissingActionParameterException()
  {
    super();
  }


  public MissingActionParameterException(String message)
  {
    super(message);
  }
  
  public MissingActionParameterException(String message, String missingParameterName)
  {
    super(message);
    _missingParameterName = missingParameterName;
  }
  
  public void setMissingParameterName( String missingParameterName )
  {
    _missingParameterName = missingParameterName;
  }
  
  public String getMissingParameterName()
  {
    return _missingParameterName;
  }
  
} // end class
