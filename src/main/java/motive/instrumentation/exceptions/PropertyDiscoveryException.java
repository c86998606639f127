/*
 * Snapshot exception for failures while discovering properties, tagged PropertyDiscoveryError. It
 * is also the parent of ServerDiscoveryPromptException.
 */
package motive.instrumentation.exceptions;

public class PropertyDiscoveryException extends SnapshotException {
  protected void setErrorType() {
    errorType_ = "PropertyDiscoveryError";
  }

  public PropertyDiscoveryException(String id, String msg)  {
    super(id, msg);
  }

  public PropertyDiscoveryException(String id, String msg, Throwable cause) {
    super(id, msg, cause);
  }

  public PropertyDiscoveryException(String id, String contextID, String clusterID, String msg) {
    super(id, contextID, clusterID, msg);
  }

  /**
   * The cause form also adds the cause chain's messages and stack frames as trace elements.
   */
  public PropertyDiscoveryException(String id, String contextID, String clusterID, String msg,
                                    Throwable cause) {
    super(id, contextID, clusterID, msg, cause);
  }
}
