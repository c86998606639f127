/*
 * Snapshot exception for component authentication failures, tagged ComponentAuthenticationError by
 * setErrorType, which the base constructors call after storing the message and ids.
 */
package motive.instrumentation.exceptions;

public class ComponentAuthException extends SnapshotException {
  protected void setErrorType() {
    errorType_ = "ComponentAuthenticationError";
  }

  public ComponentAuthException(String id, String msg)  {
    super(id, msg);
  }

  public ComponentAuthException(String id, String msg, Throwable cause) {
    super(id, msg, cause);
  }

  public ComponentAuthException(String id, String contextID,
                       String clusterID, String msg) {
    super(id, contextID, clusterID, msg);
  }

  /**
   * The cause variant also walks the cause chain and adds its messages and frames as trace
   * elements.
   */
  public ComponentAuthException(String id, String contextID,
                                String clusterID, String msg, Throwable cause) {
    super(id, contextID, clusterID, msg, cause);
  }
}
