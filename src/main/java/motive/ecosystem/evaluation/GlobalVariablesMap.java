package motive.ecosystem.evaluation;

import java.util.Collection;
import java.util.Iterator;

import motive.ecosystem.GlobalVariable;
import motive.logging.Log;

/**
 * Instance of a Map used by the ConstraintEngine to set global variable values.
 */
public class GlobalVariablesMap extends ConstraintEngineMap {
  private static final Log log = Log.getLog(GlobalVariablesMap.class);
  private static final boolean debugging = log.isDebugEnabled();

  /**
   * Get the value of a GlobalVariable.
   *
   * @param key the name ("keyword") of the global variable.
   * @return the value currently assigned to the global variable.
   */
  public Object getValue(String key) throws ConstraintVariableException {
    return super.get(key);
  }

  /**
   * Set the value of a GlobalVariable.
   *
   * @param key the name ("keyword") of the global variable.
   * @param value the value to assign to the global variable .
   */
  public void setValue(String key, Object value) throws ConstraintVariableException {
    super.put(key, value);
  }

  /**
   * Set the list of ConstraintEngine-manged global variables.
   */
  public void setAllowedKeyList(Collection allowedKeys) {
    allowedKeyList.clear();
    for (Iterator it = allowedKeys.iterator(); it.hasNext(); ) {
      Object o = it.next();
      if (o instanceof GlobalVariable) {
        addAllowedKey((GlobalVariable)o);
      } else {
        addAllowedKey(o.toString());
      }
    }
  }

  private void addAllowedKey(GlobalVariable gv) {
    String key = gv.getName();
    if (debugging) {
      log.debug("adding GlobalVariable key: " + key);
    }
    Object defaultValue = gv.getDefaultValue();
    addAllowedKey(key);

    // if no value is set yet, put the default value in there
    try {
      if (getValue(key) == null) {
        setValue(key, defaultValue);
      }
    } catch (ConstraintVariableException cve) {
      log.warn("attempt to set default value on: " + key + " " +
               "failed: " + cve.getMessage());
    }
  }
}
