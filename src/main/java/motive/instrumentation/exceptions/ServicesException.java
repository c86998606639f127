/*
 * Snapshot exception for service failures, tagged ServicesError.
 */
package motive.instrumentation.exceptions;

public class ServicesException extends SnapshotException {
  private static final long serialVersionUID = 1L;

  public ServicesException(String id, String msg)  {
    super(id, msg);
  }

  public ServicesException(String id, String msg, Throwable cause) {
    super(id, msg, cause);
  }

  public ServicesException(String id, String contextID,
                          String clusterID, String msg) {
    super(id, contextID, clusterID, msg);
  }

  /**
   * For each cause, addCauseInfo adds causeDepth minus max(wrapperDepth − 1, 0) frames. For
   * example, a cause 10 frames deep under a wrapper 8 frames deep adds 10 − 7 = 3 frames.
   */
  public ServicesException(String id, String contextID,
                          String clusterID, String msg,
                          Throwable cause) {
    super(id, contextID, clusterID, msg, cause);
  }

  @Override
  protected void setErrorType() {
    errorType_ = "ServicesError";
  }
}
