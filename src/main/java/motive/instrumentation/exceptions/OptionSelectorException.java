/*
 * Snapshot exception for option selection failures that carries forward the datasource of a
 * SnapshotException cause, so the recorded error keeps the source where the failure began.
 */
package motive.instrumentation.exceptions;

public class OptionSelectorException extends SnapshotException {
  protected void setErrorType() {
    errorType_ = "OptionSelectorError";
  }

  public OptionSelectorException(String id, String msg)  {
    super(id, msg);
  }

  public OptionSelectorException(String id, String msg, Throwable cause) {
    super(id, msg, cause);
    setDatasource(cause);
  }

  public OptionSelectorException(String id, String contextID, String clusterID, String msg) {
    super(id, contextID, clusterID, msg);
  }

  public OptionSelectorException(String id, String contextID, String clusterID, String msg,
                           Throwable cause) {
    super(id, contextID, clusterID, msg, cause);
    setDatasource(cause);
  }

  /**
   * Copies the datasource only when the cause is a SnapshotException; a null or other cause leaves
   * it unset. The inner call resolves to the public String overload inherited from
   * SnapshotException.
   */
  private void setDatasource(Throwable cause) {
    if (cause instanceof SnapshotException) {
        SnapshotException s = (SnapshotException)cause;
        setDatasource(s.getDatasource());
    }
  }
}
