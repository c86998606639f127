package motive.instrumentation.exceptions;

/**
 * The SkipComponentException may be thrown while running a component
 */
public class SkipComponentException extends Exception {

  /**
   * Checked and outside the SnapshotException tree, so it carries no model id and cannot go into
   * ErrorCache.put.
   */
  public SkipComponentException() {
  }

  public SkipComponentException(String message, Throwable cause) {
    super(message, cause);
  }

  public SkipComponentException(String message) {
    super(message);
  }

  public SkipComponentException(Throwable cause) {
    super(cause);
  }
}
