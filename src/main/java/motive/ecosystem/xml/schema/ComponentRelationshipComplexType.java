/*
 * Maps a ComponentRelationship to a componentRelationship element and back. insert writes the id
 * and baseId attributes, then four text children (name, fromComponentId, toComponentId, type).
 * After those it writes one child per model property and one per model constraint, each handed to
 * its own schema. extract reads the same items in the same order into a new relationship. Each
 * instance keeps one DOMHelper.State, which is recaptured from the context at the start of every
 * extract, before any child lookup.
 */
package motive.ecosystem.xml.schema;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import motive.ecosystem.ComponentRelationship;
import motive.ecosystem.ModelConstraint;
import motive.ecosystem.ModelProperty;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ComponentRelationshipComplexType extends AbstractSchemaComplexType
{
  private ModelPropertyComplexType modelPropertySchema = new ModelPropertyComplexType();
  private ModelConstraintComplexType modelConstraintSchema = new ModelConstraintComplexType();

  /**
   * Only reachable through getIdContext and setIdContext; neither insert nor extract reads it.
   */
  private String idContext;
  private DOMHelper.State state = new DOMHelper.State();

  /**
   * This will return an element that uses the following schema:
   * <pre>
   * &lt;xs:group name="ComponentRelationship"&gt;
   *   &lt;Xs:sequence&gt;
   *     &lt;xs:element name="name" type="xs:string" nillable="true"/&gt;
   *     &lt;xs:element name="fromComponentId" type="xs:string" nillable="false"/&gt;      
   *     &lt;xs:element name="toComponentId" type="xs:string" nillable="false"/&gt;      
   *     &lt;xs:element name="type" type="xs:string" nillable="true"/&gt;      
   *     &lt;xs:element name="modelProperty" type="ModelProperty" minOccurs="0" maxOccurs="unbounded"/&gt;
   *   &lt;/Xs:sequence&gt;
   * &lt;/xs:group&gt; 
   * &lt;xs:complexType name="ComponentRelationship"&gt;
   *   &lt;xs:group ref="ComponentRelationship" minOccurs="1" maxOccurs="1"/&gt;
   *   &lt;xs:attribute name="id" type="xs:string"/&gt; 
   *   &lt;xs:attribute name="baseId" type="xs:string"/&gt;
   * &lt;/xs:complexType&gt;       
   * </pre>   
   * @see motive.ecosystem.xml.schema.AbstractSchemaComplexType#insert(org.w3c.dom.Document, org.w3c.dom.Node, java.lang.Object)
   */
  public Element insert(Document doc, Node context, Object theObject)
  {
    // A null input yields no element.
    if (theObject == null) return null;
    ComponentRelationship data = (ComponentRelationship)theObject;

    //parent element
    Map attrs = new HashMap();
    attrs.put("id", data.getID());
    // Both attributes go into one map that is passed with the element name, so they are placed on
    // the new element itself.
    attrs.put("baseId", data.getBaseID());
    Element elem = DOMUtilities.insertElement(doc, context, "componentRelationship", attrs);
    
    // The text children are written in the order extract reads them: name, fromComponentId,
    // toComponentId, type. The type element holds the relationship's type key.
    DOMUtilities.insertElement(doc, elem, "name", data.getName());
    DOMUtilities.insertElement(doc, elem, "fromComponentId", data.getFromComponentID());
    DOMUtilities.insertElement(doc, elem, "toComponentId", data.getToComponentID());
    DOMUtilities.insertElement(doc, elem, "type", data.getTypeKey());

    //model property list
    Vector templates = data.getProperties();
    // A null or empty property list writes no modelProperty children.
    if (templates != null && templates.size() > 0)
    {
      Iterator it = templates.iterator();
      while (it.hasNext())
      {
        ModelProperty mp = (ModelProperty)it.next();
        this.modelPropertySchema.insert(doc, elem, mp);
      }
    }

    // Constraints follow all properties, so in the output every modelProperty comes before the
    // first modelConstraint.
    Collection cts = data.getConstraints();
    if (cts != null && cts.size() > 0)
    {
      Iterator it = cts.iterator();
      while (it.hasNext())
      {
        ModelConstraint ct = (ModelConstraint)it.next();
        this.modelConstraintSchema.insert(doc, elem, ct);
      }
    }

    return elem;
  }
  
  /**
   * @see motive.ecosystem.xml.schema.AbstractSchemaComplexType#extract(org.w3c.dom.Document, org.w3c.dom.Node)
   */
  public Object extract(Document doc, Node context)
  {
    String str = null;
    Element elem = null;
    Element[] elems = null;
    
    // This must run first, because every extractElementValue and extractElements call below passes
    // this state.
    this.state.capture(context);
    
    ComponentRelationship rel = new ComponentRelationship();
    
    str = DOMHelper.extractAttributeValue(context, "id");
    // A missing id leaves whatever ID the new relationship already has. baseId, below, is set even
    // when it is absent.
    if (str != null) rel.setID(str);
    
    str = DOMHelper.extractAttributeValue(context, "baseId");
    rel.setBaseID(str);

    str = DOMHelper.extractElementValue(doc, context, "name", this.state);
    rel.setName(str);
    
    str = DOMHelper.extractElementValue(doc, context, "fromComponentId", this.state);
    rel.setFromComponentID(str);

    str = DOMHelper.extractElementValue(doc, context, "toComponentId", this.state);
    rel.setToComponentID(str);

    // The type element fills the type key, mirroring getTypeKey in insert.
    str = DOMHelper.extractElementValue(doc, context, "type", this.state);
    rel.setTypeKey(str);
    
    // Each modelProperty child becomes a ModelProperty, added in the order the lookup returns
    // them.
    elems = DOMHelper.extractElements(doc, context, "modelProperty", this.state);
    for (int i = 0; i < elems.length; i++)
    {
      elem = elems[i];
      ModelProperty mprop = (ModelProperty)this.modelPropertySchema.extract(doc, elem);
      rel.addProperty(mprop);
    }

    // Constraints are read after properties, matching the order used by insert.
    elems = DOMHelper.extractElements(doc, context, "modelConstraint", this.state);
    for (int i = 0; i < elems.length; i++)
    {
      elem = elems[i];
      ModelConstraint ct = (ModelConstraint)this.modelConstraintSchema.extract(doc, elem);
      rel.addConstraint(ct);
    }

    
    return rel;
  }

  public String getIdContext()
  {
    return this.idContext;
  }
  
  public void setIdContext(String string)
  {
    this.idContext = string;
  }
}
