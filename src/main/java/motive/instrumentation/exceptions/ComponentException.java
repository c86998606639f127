/*
 * General component failure with error type ComponentError. Unlike most siblings, it also offers
 * constructors without a message and a protected no-argument one.
 */
package motive.instrumentation.exceptions;

public class ComponentException extends SnapshotException {
  /**
   * getLocalizedMessage looks msgKey up as a resource key through ResourceMgr and falls back to
   * the raw text when no resource is found.
   */
  public ComponentException(String id, String contextStr, String clusterId, String msgKey, Throwable cause) {
    super(id, contextStr, clusterId, msgKey, cause);
  }

  public ComponentException(String id, String contextStr, String clusterId, String msgKey) {
    super(id, contextStr, clusterId, msgKey);
  }

  public ComponentException(String id, String msgKey, Throwable cause) {
    super(id, msgKey, cause);
  }

  public ComponentException(String id, String msgKey) {
    super(id, msgKey);
  }

  /**
   * Without a message, SnapshotException does not call addTraceInfo, so no trace elements are
   * recorded.
   */
  public ComponentException(String id, Throwable cause) {
    super(id, cause);
  }

  public ComponentException(Throwable cause) {
    super(cause);
  }

  protected ComponentException() {
  }

  protected void setErrorType() {
    errorType_ = "ComponentError";
  }
}
