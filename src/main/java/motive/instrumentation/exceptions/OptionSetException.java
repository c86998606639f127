/*
 * Snapshot exception for option set failures.
 */
package motive.instrumentation.exceptions;

public class OptionSetException extends SnapshotException {
  /**
   * Uses the same error type string as OptionSelectorException, so a SnapshotError recorded by
   * ErrorCache.put cannot tell the two apart by type.
   */
  protected void setErrorType() {
    errorType_ = "OptionSelectorError";
  }

  public OptionSetException(String id, String msg)  {
    super(id, msg);
  }

  public OptionSetException(String id, String msg, Throwable cause) {
    super(id, msg, cause);
  }

  public OptionSetException(String id, String contextID, String clusterID, String msg) {
    super(id, contextID, clusterID, msg);

  }

  public OptionSetException(String id, String contextID, String clusterID, String msg,
                           Throwable cause) {
    super(id, contextID, clusterID, msg, cause);
  }
}
