package motive.instrumentation.exceptions;

/**
 * The CancelException may be thrown while running a property to cancel the whole discovery
 */
public class CancelException extends Exception {

  /**
   * Plain checked exception carrying only a message and cause, with no model or cluster ids.
   */
  public CancelException() {
  }

  public CancelException(String message, Throwable cause) {
    super(message, cause);
  }

  public CancelException(String message) {
    super(message);
  }

  public CancelException(Throwable cause) {
    super(cause);
  }
}
