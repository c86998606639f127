/*
 * Checked exception raised when a directive set cannot be built, for example for a null model or a
 * failed data source lookup.
 */
package motive.ecosystem.discovery;

public class DirectiveGenerationException extends Exception{

	public DirectiveGenerationException(){}

	public DirectiveGenerationException(String message) {
		super(message);
	}

	public DirectiveGenerationException(String message, Throwable cause) {
		super(message, cause);
	}

	public DirectiveGenerationException(Throwable cause) {
		super(cause);
	}
	
	

}
