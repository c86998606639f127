/*
 * Snapshot exception with error type ComponentAccessError, the value that ErrorCache.put copies
 * into each SnapshotError it records.
 */
package motive.instrumentation.exceptions;

public class ComponentAccessException extends SnapshotException {
  private static final long serialVersionUID = 1L;

  protected void setErrorType() {
    errorType_ = "ComponentAccessError";
  }

  public ComponentAccessException(String id, String msg)  {
    super(id, msg);
  }

  public ComponentAccessException(String id, String msg, Throwable cause) {
    super(id, msg, cause);
  }

  /**
   * contextID tells apart instances of the same model element and clusterID names the cluster
   * being run. ErrorCache.put copies both into the SnapshotError it builds.
   */
  public ComponentAccessException(String id, String contextID,
                                  String clusterID, String msg) {
    super(id, contextID, clusterID, msg);
  }

  public ComponentAccessException(String id, String contextID,
                                  String clusterID, String msg,
                                  Throwable cause) {
    super(id, contextID, clusterID, msg, cause);
  }
}
