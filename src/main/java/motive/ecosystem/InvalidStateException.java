package motive.ecosystem;

/**
 * thrown when an instance has an invalid state, and hence can't complete the requested operation
 */
public class InvalidStateException extends ServiceInvocationException {
	
	/**
	 * Only a message constructor exists, so no cause can be attached.
	 */
	public InvalidStateException(String msg) {
		super(msg);
	}

}
