/*
 * Checked exception for datasource errors that carries at most a message and never a cause.
 */
package motive.ecosystem.instrumentation.exception;

public class DatasourceException extends Exception
{
	public DatasourceException() 
    { 
        super(); 
    }
    
	public DatasourceException(String strMessage) 
    {
        super(strMessage);
    }
}
