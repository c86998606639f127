package motive.ecosystem.evaluation;

import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

import motive.ecosystem.OverlayResult;
import motive.logging.Log;

/**
 * Instance of a Map used by the ConstraintEngine to set the results of
 * expressions.
 */
public class ResultsMap extends ConstraintEngineMap {
  private static final Log log = Log.getLog(ResultsMap.class);
  private static final boolean debugging = log.isDebugEnabled();

  /**
   * Get the value of a declared Result.
   *
   * @param key the name ("keyword") of the declared Result
   * @return the value currently assigned to the Result. null for a Result with no value.
   * @throws ConstraintVariableException if the key supplied is not valid.
   */
  public Object getValue(String key) throws ConstraintVariableException {
    return super.get(key);
  }

  /**
   * Set a new value for a declared Result.
   *
   * @param key the name ("keyword") of the declared Result
   * @param value value to set for the declared Result.
   * @throws ConstraintVariableException if the key supplied is not valid.
   */
  public void setValue(String key, Object value) throws ConstraintVariableException {
    super.put(key, value);
  }

  /**
   * Sets the list of valid keys in the ResultsMap with the list supplied.
   */
  public void setAllowedKeyList(Collection ovResults) {
    if (ovResults == null) {
      return;
    }
    for( Iterator iter = ovResults.iterator(); iter.hasNext(); ) {
      OverlayResult ovRes = (OverlayResult) iter.next();
      if (debugging) {
        log.debug("Adding declared result:  " + ovRes.getName());
      }
      addAllowedKey(ovRes.getName());
      if (ovRes.getDefaultValue() != null) {
        try {
          setValue(ovRes.getName(), ovRes.getDefaultValue());
        } catch (ConstraintVariableException ex) {
          log.error(ex.getLocalizedMessage(Locale.getDefault()));
        }
      }
    }
  }
}
