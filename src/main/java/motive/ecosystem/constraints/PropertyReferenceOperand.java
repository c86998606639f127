/*
 * Operand that names a model property by ID and looks the property up each time its value or
 * datatype is needed, optionally narrowed to one array index or one map key; setting either one
 * clears the other.
 */
package motive.ecosystem.constraints;

import motive.ecosystem.EcoModel;
import motive.ecosystem.ModelProperty;
import motive.ecosystem.PropertyDatatype;

/**
 * A property operand which <em>references</em> a property using its unique ID. Note
 * that using this type of operand requires a model be available from
 * {@link CompoundConstraintExpression#getModel()}.
 * 
 */
public class PropertyReferenceOperand extends PropertyOperand {

  public static final int NOT_INDEXED = -1;

  /**
   * -1 (NOT_INDEXED) means no index; any value above -1, including 0, makes isIndexedArray return
   * true.
   */
  private int index = -1;
  private String key = null;
  private String propertyID = null;

  private PropertyDatatype datatype = null; // If there are no index or key values, the
                                              // datatype should be the same as
                                              // the referenced property

  public PropertyReferenceOperand() {}

  public PropertyReferenceOperand(String propertyID) {
    this.propertyID = propertyID;
  }

  public PropertyReferenceOperand(String propertyID, int index) {
    this(propertyID);
    this.index = index;
  }

  public PropertyReferenceOperand(String propertyID, String key) {
    this(propertyID);
    this.key = key;
  }

  /**
   * Pointing at a new property drops any index and key, so a re-pointed reference is never left
   * indexed or keyed.
   */
  public void setPropertyID(String propertyID) {
    this.propertyID = propertyID;
    index = -1;
    key = null;
  }

  public String getPropertyID() {
    return propertyID;
  }

  public Object getValue() {
    return getProperty();
  }

  public ModelProperty getProperty() {
    // Relies on the static model from CompoundConstraintExpression.getModel() being set; the
    // lookup runs on every call, so getValue and getDatatype reflect the current model.
    EcoModel model = CompoundConstraintExpression.getModel();
    ModelProperty prop = (ModelProperty) model.getElementWithID(propertyID);
    return prop;
  }

  public boolean isIndexedArray() {
    return index > -1;
  }

  public boolean isKeyedMap() {
    return key != null;
  }

  public void setIndex(int index) {
    key = null;
    this.index = index;
  }

  public int getIndex() {
    return index;
  }

  public void setKey(String key) {
    index = -1;
    this.key = key;
  }

  public String getKey() {
    return key;
  }

  public void setDatatype(PropertyDatatype datatype) {
    this.datatype = datatype;
  }

  /**
   * An explicitly set datatype wins; otherwise an indexed or keyed reference, such as index 0,
   * takes the property's getSubDatatype(), and a plain reference takes the property's own
   * datatype.
   */
  public PropertyDatatype getDatatype() {
    if (datatype != null) {
      return datatype;
    } else if (isIndexedArray() || isKeyedMap()) {
      return getProperty().getSubDatatype();
    } else {
      return getProperty().getDatatype();
    }
  }
  
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }  
}
