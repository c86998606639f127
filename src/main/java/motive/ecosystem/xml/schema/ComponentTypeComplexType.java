/*
 * Serializes a ComponentType as a componentType element. The element holds the shared glossary
 * base group followed by the model attributes from the inherited helper. extract builds a new
 * ComponentType and fills it through extractInto, which reads the two parts in the same order.
 */
package motive.ecosystem.xml.schema;

import motive.ecosystem.ComponentType;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ComponentTypeComplexType extends AbstractSchemaComplexType
{
  /**
   * Attribute(s)
   * - id
   * Element(s)
   * - base element group
   * - multiplicityType
   * <pre>
   *   &lt;xs:complexType name="ComponentType"&gt;
   *     &lt;Xs:sequence&gt;
   *       &lt;xs:group ref="BaseGlossaryElementGroup" minOccurs="0" maxOccurs="1"/&gt;
   *       &lt;xs:element name="multiplicityType" type="xs:int" nillable="true"&gt;
   *     &lt;/Xs:sequence&gt;
   *   &lt;/xs:complexType&gt;       
   * </pre>   
   */
  protected BaseGlossaryElementGroup baseElementGroup = new BaseGlossaryElementGroup();

  /**
   * Passed to both reads in extractInto.
   */
  private DOMHelper.State state = new DOMHelper.State();

  /**
   * @see motive.ecosystem.xml.schema.AbstractSchemaComplexType#insert(org.w3c.dom.Document, org.w3c.dom.Node, java.lang.Object)
   */
  public Element insert(Document doc, Node context, Object theObject)
  {
    if (theObject == null) return null;
    
    ComponentType data = (ComponentType)theObject;

    //parent element
    Element elem = DOMUtilities.insertElement(doc, context, "componentType");

    // base
    baseElementGroup.insert(doc, elem, theObject);
    
    // Model attributes follow the base group, which is the order extractInto reads them.
    this.insertModelAttributes(doc, elem, data);
    
    return elem;
  }
  
  /**
   * @see motive.ecosystem.xml.schema.AbstractSchemaComplexType#extractInto(org.w3c.dom.Document, org.w3c.dom.Node, java.lang.Object)
   */
  public void extractInto(Document doc, Node context, Object data)
  {
    ComponentType ctype = (ComponentType)data;
    String str = null;
    
    // Base fields are read into the passed object before the model attributes, with one state
    // shared by both calls.
    baseElementGroup.extractInto(doc, context, ctype, this.state);
    this.extractModelAttributes(doc, context, ctype, this.state);
  }

  public Object extract(Document doc, Node context)
  {
    ComponentType ctype = new ComponentType();
    // extractInto does the work, so an existing ComponentType can be filled the same way.
    this.extractInto(doc, context, (Object)ctype);
    return ctype;
  }
}
