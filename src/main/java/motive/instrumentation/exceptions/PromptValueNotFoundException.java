/*
 * Unchecked exception, so callers need no throws clause. It reports that no cached prompt value
 * exists for a property id and cluster id, and names both in the message.
 */
package motive.instrumentation.exceptions;

public class PromptValueNotFoundException extends RuntimeException {
  public PromptValueNotFoundException(String modelRefId, String clusterId)  {
    super("Unable to find cached prompt value for propertyId=" + modelRefId + " and clusterId=" + clusterId);
  }

  public PromptValueNotFoundException(String modelRefId, String clusterId, Throwable cause)  {
    super("Unable to find cached prompt value for propertyId=" + modelRefId + " and clusterId=" + clusterId, cause);
  }

}
