package motive.ecosystem;

/**
 * Thrown when a script refers to a property that cannot be resolved. The reference, when set, is
 * the text that failed to resolve.
 */
public class InvalidPropertyReferenceException extends Exception
{
	private String reference;

	public InvalidPropertyReferenceException(String msg)
	{
		super(msg);
	}

	public String getReference()
	{
		return reference;
	}

	public void setReference(String reference)
	{
		this.reference = reference;
	}
}
