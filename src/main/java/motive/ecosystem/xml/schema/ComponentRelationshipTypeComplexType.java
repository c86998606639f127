/*
 * Serializes a ComponentRelationshipType as a relationshipType element. The element holds the
 * shared glossary base group first, then an impliesCapabilities flag, then the model attributes
 * written by the inherited helper. extract creates a new type and delegates to extractInto, which
 * reads the same three parts in the same order into any existing instance.
 */
package motive.ecosystem.xml.schema;

import motive.ecosystem.ComponentRelationshipType;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ComponentRelationshipTypeComplexType extends AbstractSchemaComplexType
{
  /**
   * Attribute(s)
   * - id
   * Element(s)
   * - base element group
   * - multiplicityType
   * - impliesCapabilities
   * <pre>
   *   &lt;xs:complexType name="ComponentRelationshipType"&gt;
   *     &lt;Xs:sequence&gt;
   *       &lt;xs:group ref="BaseGlossaryElementGroup" minOccurs="0" maxOccurs="1"/&gt;
   *       &lt;xs:element name="multiplicityType" type="xs:int" nillable="true"&gt;
   *       &lt;xs:element name="impliesCapabilities" type="xs:boolean" nillable="true" minOccurs="0" maxOccurs="1"/&gt;
   *     &lt;/Xs:sequence&gt;
   *   &lt;/xs:complexType&gt;       
   * </pre>   
   */
  protected BaseGlossaryElementGroup baseElementGroup = new BaseGlossaryElementGroup();

  /**
   * One state per instance, passed to every lookup in extractInto.
   */
  private DOMHelper.State state = new DOMHelper.State();

  /**
   * @see motive.ecosystem.xml.schema.AbstractSchemaComplexType#insert(org.w3c.dom.Document, org.w3c.dom.Node, java.lang.Object)
   */
  public Element insert(Document doc, Node context, Object theObject)
  {
    if (theObject == null) return null;
    
    ComponentRelationshipType data = (ComponentRelationshipType)theObject;

    //parent element
    Element elem = DOMUtilities.insertElement(doc, context, "relationshipType");

    // base
    baseElementGroup.insert(doc, elem, theObject);
    
    //impliesCapabilities
    boolean implies = data.isImpliesCapabilities();
    // The boolean is written as the text "true" or "false".
    DOMUtilities.insertElement(doc, elem, "impliesCapabilities", String.valueOf(implies));
    
    // Model attributes are written after the flag, and extractInto reads them last as well.
    this.insertModelAttributes(doc, elem, data);
    
    
    return elem;
  }
  
  /**
   * @see motive.ecosystem.xml.schema.AbstractSchemaComplexType#extractInto(org.w3c.dom.Document, org.w3c.dom.Node, java.lang.Object)
   */
  public void extractInto(Document doc, Node context, Object data)
  {
    String str = null;    
    ComponentRelationshipType ctype = (ComponentRelationshipType)data;
    
    // The base group fills the shared glossary fields directly on the passed type.
    baseElementGroup.extractInto(doc, context, ctype, this.state);
    
    str = DOMHelper.extractElementValue(doc, context, "impliesCapabilities", this.state);
    // Boolean.valueOf maps a missing value, or any text other than "true" in any letter case, to
    // false.
    ctype.setImpliesCapabilities(Boolean.valueOf(str));

    this.extractModelAttributes(doc, context, ctype, this.state);
  }

  public Object extract(Document doc, Node context)
  {
    ComponentRelationshipType ctype = new ComponentRelationshipType();
    // Delegating lets callers fill an existing object through extractInto, while extract covers
    // the new-object case.
    this.extractInto(doc, context, (Object)ctype);
    return ctype;
  }
}
