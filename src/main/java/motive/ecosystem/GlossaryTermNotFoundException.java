/*
 * Defines an unchecked exception whose four constructors pass message and cause straight to
 * RuntimeException, so callers need not declare it.
 */
package motive.ecosystem;

public class GlossaryTermNotFoundException extends RuntimeException {

	public GlossaryTermNotFoundException() {
		super();
	}

	public GlossaryTermNotFoundException(String message) {
		super(message);
	}

	public GlossaryTermNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public GlossaryTermNotFoundException(Throwable cause) {
		super(cause);
	}

}
