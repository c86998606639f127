/*
 * Reads and writes the attributes of a snapshot value XML element. extract builds a SnapshotValue
 * from the modelRefId, contextId, clusterId, parentClusterId, isEncrypted and discoveryState
 * attributes, then lets the superclass's extractInto fill in the rest of the element.
 * insertTopElement writes the same attributes onto a new element, named by topElementName when it
 * is set and "blueprintValue" otherwise.
 */
package motive.ecosystem.xml.schema;

import java.util.HashMap;
import java.util.Map;

import motive.ecosystem.SnapshotValue;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/*****************************************************************
 * Declarations for the schema element SnapshotValue complex type.
 */

public class SnapshotValueComplexType extends PropertyValueComplexType {
  static final String E_BLUEPRINT_VALUE         = "blueprintValue";
  static final String E_BLUEPRINT_UNCONVERTED_TYPE = "unconvertedType";

  /**
   * Captured from the node being read at the start of each extract call.
   */
  private DOMHelper.State state = new DOMHelper.State();

  /**
   * Null until setTopElementName is called, and insertTopElement falls back to E_BLUEPRINT_VALUE
   * while it stays null.
   */
  private String topElementName;
  
  
  /**
   * Extract a snapshot value
   */

  public Object extract (Document doc, Node context) {
    state.capture (context);
    String attributeValue = null;
    attributeValue = DOMHelper.extractAttributeValue (context, "modelRefId");
    SnapshotValue value = new SnapshotValue (attributeValue);
    
    attributeValue = DOMHelper.extractAttributeValue (context, "contextId");
    value.setContextId (attributeValue);
    attributeValue = DOMHelper.extractAttributeValue (context, "clusterId");
    value.setClusterId (attributeValue);
    attributeValue = DOMHelper.extractAttributeValue (context, "parentClusterId");
    value.setParentClusterId (attributeValue);
    attributeValue = DOMHelper.extractAttributeValue (context, "isEncrypted");
    // Boolean.valueOf gives false for a missing attribute or any text other than "true" in any
    // case, so an absent isEncrypted reads as not encrypted.
    value.setIsEncrypted (Boolean.valueOf(attributeValue));
    attributeValue = DOMHelper.extractAttributeValue (context, "discoveryState");
    // discoveryState is applied only when present, so the value keeps its default otherwise;
    // non-numeric text makes parseInt throw NumberFormatException.
    if (attributeValue != null) {
      value.setDiscoveryState (Integer.parseInt(attributeValue));
    }
    
    // Attributes are read first, then the superclass fills the remaining content into the same
    // object.
    super.extractInto (doc, context, value);

    return value;
  }
  

  /**
   * Insert the appropriate snapshot value Element for the Object
   * that was passed in.
   */
  public Element insertTopElement (Document doc,  Node context, Object theObject) {
    SnapshotValue data = (SnapshotValue) theObject;
    Map params = new HashMap();
    params.put ("modelRefId", data.getModelReferenceId());
    // isEncrypted and discoveryState are always written, while the three id attributes below are
    // added only when the value reports having them.
    params.put ("isEncrypted", Boolean.toString(data.isEncrypted()));
    params.put ("discoveryState", new Integer(data.getDiscoveryState()).toString());
    if (data.hasContextId()) params.put ("contextId", data.getContextId());
    if (data.hasClusterId()) params.put ("clusterId", data.getClusterId());
    if (data.hasParentClusterId()) params.put ("parentClusterId", data.getParentClusterId());

    String topElemName = getTopElementName() != null ? getTopElementName() : E_BLUEPRINT_VALUE;
    Element elem = DOMUtilities.insertElement (doc, context, topElemName, params);
    return elem;
  }

  public String getTopElementName() {
    return topElementName;
  }

  public void setTopElementName(String topElementName) {
    this.topElementName = topElementName;
  }
}
