package motive.instrumentation.exceptions;

/**
 * The SkipException may be thrown while running a component
 */
public class SkipException extends Exception {

  /**
   * Plain checked exception carrying only a message and cause, with no model or cluster ids.
   */
  public SkipException() {
  }

  public SkipException(String message, Throwable cause) {
    super(message, cause);
  }

  public SkipException(String message) {
    super(message);
  }

  public SkipException(Throwable cause) {
    super(cause);
  }
}
