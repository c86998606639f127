package motive.ecosystem;

/**
 * One problem found when a glossary term checks its own data.
 */
public class ValidationError
{
	private String message;

	public ValidationError(String message)
	{
		this.message = message;
	}

	public String getMessage()
	{
		return message;
	}

	public String toString()
	{
		return message;
	}
}
