/*
 * Snapshot exception for an option set in which more than one option satisfies the selection
 * criteria; it is the counterpart of NoOptionException.
 */
package motive.instrumentation.exceptions;

public class TooManyOptionsException extends SnapshotException {
  protected void setErrorType() {
    errorType_ = "More than one option in option set satisfies selection criteria";
  }

  public TooManyOptionsException(String id, String msg)  {
    super(id, msg);
  }

  /**
   * Records this exception's message first, then one tab-prefixed entry per stack frame, then the
   * cause chain.
   */
  public TooManyOptionsException(String id, String msg, Throwable cause) {
    super(id, msg, cause);
  }

  public TooManyOptionsException(String id, String contextID, String clusterID, String msg) {
    super(id, contextID, clusterID, msg);
  }

  public TooManyOptionsException(String id, String contextID, String clusterID, String msg,
                           Throwable cause) {
    super(id, contextID, clusterID, msg, cause);
  }
}
