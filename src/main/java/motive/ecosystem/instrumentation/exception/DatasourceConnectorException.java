/*
 * Checked exception for datasource connector failures; callers must catch or declare it, and it
 * can carry a message, a cause, or both.
 */
package motive.ecosystem.instrumentation.exception;

public class DatasourceConnectorException extends Exception
{
	public DatasourceConnectorException() 
    { 
        super(); 
    }
    
	public DatasourceConnectorException(String strMessage) 
    {
        super(strMessage);
    }
	
	public DatasourceConnectorException(String aMessage, Throwable anException) 
	{
		super(aMessage, anException);
	}
	
	public DatasourceConnectorException(Throwable anException) 
	{
		super(anException);
	}
}
