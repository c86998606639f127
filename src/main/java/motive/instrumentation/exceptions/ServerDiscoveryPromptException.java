/*
 * Property discovery exception specialised for server discovery prompts. Code that catches
 * PropertyDiscoveryException also catches it.
 */
package motive.instrumentation.exceptions;

public class ServerDiscoveryPromptException extends PropertyDiscoveryException {

  public static final String errorKey = "SERVER_DISCOVERY_PROMPT_ERROR";
  /**
   * Overrides the parent's setErrorType. Because the base constructors call it dynamically, the
   * error type is ServerDiscoveryPromptError, not PropertyDiscoveryError.
   */
  protected void setErrorType() {
    errorType_ = "ServerDiscoveryPromptError";
  }

  public ServerDiscoveryPromptException(String id, String msg)  {
    super(id, msg);
  }

  public ServerDiscoveryPromptException(String id, String msg, Throwable cause) {
    super(id, msg, cause);
  }

  public ServerDiscoveryPromptException(String id, String contextID, String clusterID, String msg) {
    super(id, contextID, clusterID, msg);
  }

  public ServerDiscoveryPromptException(String id, String contextID, String clusterID, String msg,
                                    Throwable cause) {
    super(id, contextID, clusterID, msg, cause);
  }

}
