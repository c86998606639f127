/*
 * Snapshot exception tagged CacheValueNotFoundError. Each constructor forwards to the matching
 * SnapshotException constructor, and that constructor calls setErrorType, so every overload sets
 * the tag.
 */
package motive.instrumentation.exceptions;

public class CacheValueNotFoundException extends SnapshotException {
  protected void setErrorType() {
    errorType_ = "CacheValueNotFoundError";
  }

  public CacheValueNotFoundException(String id, String msg)  {
    super(id, msg);
  }

  /**
   * Overloads that take a cause also record the message and stack frames of the cause chain as
   * trace elements.
   */
  public CacheValueNotFoundException(String id, String msg, Throwable cause) {
    super(id, msg, cause);
  }

  public CacheValueNotFoundException(String id, String contextID,
                                     String clusterID, String msg) {
    super(id, contextID, clusterID, msg);
  }

  public CacheValueNotFoundException(String id, String contextID,
                                     String clusterID, String msg,
                                     Throwable cause) {
    super(id, contextID, clusterID, msg, cause);
  }
}
