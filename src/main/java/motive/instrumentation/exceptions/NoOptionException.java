/*
 * Snapshot exception for an option set in which no option meets the selection criteria.
 */
package motive.instrumentation.exceptions;

public class NoOptionException extends SnapshotException {
  /**
   * The error type here is a readable sentence rather than an identifier, and ErrorCache.put
   * stores it as the SnapshotError's error type.
   */
  protected void setErrorType() {
    errorType_ = "No options in option set satisfy selection criteria";
  }

  public NoOptionException(String id, String msg)  {
    super(id, msg);
  }

  public NoOptionException(String id, String msg, Throwable cause) {
    super(id, msg, cause);
  }

  public NoOptionException(String id, String contextID, String clusterID, String msg) {
    super(id, contextID, clusterID, msg);
  }

  public NoOptionException(String id, String contextID, String clusterID, String msg,
                           Throwable cause) {
    super(id, contextID, clusterID, msg, cause);
  }
}
