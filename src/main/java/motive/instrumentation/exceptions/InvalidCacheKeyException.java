/*
 * Checked exception raised when a model's cache cannot be read with a given key. The message
 * includes modelId but not envId.
 */
package motive.instrumentation.exceptions;

public class InvalidCacheKeyException extends Exception {
  public InvalidCacheKeyException(String modelId, String envId)  {
    super("Unable to read cache for modelId=" + modelId + " using the key specified");
  }

  public InvalidCacheKeyException(String modelId, Throwable cause)  {
    super("Unable to read cache for modelId=" + modelId + " using the key specified", cause);
  }
}
