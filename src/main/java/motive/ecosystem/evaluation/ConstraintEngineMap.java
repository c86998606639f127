package motive.ecosystem.evaluation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * Abstract class to control access to a map of javascript objects using a
 * list of valid keynames.
 * 
 */
public abstract class ConstraintEngineMap {

  /** Map of keys to values */
  private HashMap map = new HashMap();

  /** List of allowed keys */
  protected List allowedKeyList = new ArrayList();

  /** Flag indicating that keys are required to be declared */
  private boolean requireDeclaredKeys = true;

  /**
   * Places the value into the hashMap provided the key is in
   * the allowedKeyList
   * @param key
   * @param value
   * @see java.util.HashMap
   * @return previous value associated with the key
   * @throws ConstraintVariableException
   */
  public Object put(Object key, Object value)
      throws ConstraintVariableException {
    // When declared keys are not required, any key is stored. Otherwise an undeclared key throws
    // ConstraintVariableException, which ConstraintEngine records as a constraint error.
    if (this.requireDeclaredKeys == true
        && !allowedKeyList.contains(key)) {
      throw generateConstraintVariableException(key);
    }
    return map.put(key, value);
  }

  /**
   * Get the value associated with the key provided the key is in the
   * allowedKeyList
   * @param key
   * @see java.util.HashMap
   * @return value associated with the key
   * @throws ConstraintVariableException
   */
  public Object get(Object key) 
    throws ConstraintVariableException {
    // Reads follow the same rule. A declared key that was never put returns null.
    if (this.requireDeclaredKeys == true &&
        !allowedKeyList.contains(key)) {
      throw generateConstraintVariableException(key);
    }
    Object returnValue = map.get(key);
    return returnValue;
        
  }

  /**
   * Returns whether or not keys should be required
   * @return
   */
  public boolean isRequireDeclaredKeys() {
    return requireDeclaredKeys;
  }

  /**
   * Set whether this map should require keys to be declared
   * @param requireDeclaredKeys
   */
  public void setRequireDeclaredKeys(boolean requireDeclaredKeys) {
    this.requireDeclaredKeys = requireDeclaredKeys;
  }

  /**
   * Sets the list of keys that are allowed to be keys in
   * the map
   * @param allowed
   */
  public void setAllowedKeyList(Collection allowed) {
    // Replaces the whole list rather than merging with it. The collection must be non-null for
    // addAll.
    allowedKeyList.clear();
    allowedKeyList.addAll(allowed);
  }

  /**
   * Add a key to the list of allowed keys.
   * @param key
   */
  public void addAllowedKey(String key) {
    // Duplicates are kept, and List.remove drops only the first match, so a key added twice needs
    // two removals.
    allowedKeyList.add(key);
  }

  /**
   * @param key
   */
  public void removeAllowedKey(String key) {
    allowedKeyList.remove(key);
  }
  
  public ConstraintVariableException generateConstraintVariableException
    (Object key) {
    ConstraintVariableException ex = new ConstraintVariableException();
    // The key must be non-null, since its string form becomes the message argument.
    ex.addErrorMessageArguments(key.toString());
    return ex;
  }

  private static final long serialVersionUID = 1L;
}
