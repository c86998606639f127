/*
 * Checked exception, outside the SnapshotException hierarchy, whose message names the model id for
 * which no cache could be found.
 */
package motive.instrumentation.exceptions;

public class CacheNotFoundException extends Exception {
  public CacheNotFoundException(String modelId)  {
    super("Unable to find cache for modelId=" + modelId);
  }

  public CacheNotFoundException(String modelId, Throwable cause)  {
    super("Unable to find cache for modelId=" + modelId, cause);
  }
}
