/*
 * Maps a ConditionalAction to a conditionalAction element and back. The element carries an id
 * attribute, four text children (name, layerKey, description, modelConstraintRefId) and one
 * modelAction child per action, written and read by a ModelActionComplexType. extract creates a
 * new action and delegates to extractInto, which recaptures the instance's state from the context
 * before any lookup.
 */
package motive.ecosystem.xml.schema;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import motive.ecosystem.ConditionalAction;
import motive.ecosystem.ModelAction;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ConditionalActionComplexType extends AbstractSchemaComplexType
{
  /**
   * Handles each nested modelAction in both directions.
   */
  protected ModelActionComplexType actionSchema = new ModelActionComplexType();
  
  private DOMHelper.State state = new DOMHelper.State();

  /**
   * @see motive.ecosystem.xml.schema.AbstractSchemaComplexType#insert(org.w3c.dom.Document, org.w3c.dom.Node, java.lang.Object)
   */
  public Element insert(Document doc, Node context, Object theObject)
  {
    // A null input yields no element.
    if (theObject == null) return null;
    
    ConditionalAction data = (ConditionalAction)theObject;

    Map params = new HashMap();
    params.put("id", data.getID());

    //parent element
    Element elem =  DOMUtilities.insertElement(doc, context, "conditionalAction", params);
    

    // children
    DOMUtilities.insertElement(doc, elem, "name", data.getName());
    DOMUtilities.insertElement(doc, elem, "layerKey", data.getLayerKey());
    DOMUtilities.insertElement(doc, elem, "description", data.getDescription());
    // The constraint is stored only as its reference id, as a text child rather than a nested
    // element.
    DOMUtilities.insertElement(doc, elem, "modelConstraintRefId", data.getModelConstraintRefId());

    //action list
    Vector actions = data.getActions();
    // A null or empty action list writes no modelAction children.
    if (actions != null && actions.size() > 0)
    {
      Iterator it = actions.iterator();
      while (it.hasNext())
      {
        ModelAction act = (ModelAction)it.next();
        this.actionSchema.insert(doc, elem, act);
      }
    }
    
    return elem;
  }
  
  /**
   * @see motive.ecosystem.xml.schema.AbstractSchemaComplexType#extract(org.w3c.dom.Document, org.w3c.dom.Node)
   */
  public Object extract(Document doc, Node context)
  {
    ConditionalAction tmpl = new ConditionalAction();
    this.extractInto(doc, context, (Object)tmpl);
    return tmpl;
  }



  /**
   * @see motive.ecosystem.xml.schema.AbstractSchemaComplexType#extractInto(org.w3c.dom.Document, org.w3c.dom.Node, java.lang.Object)
   */
  public void extractInto(Document doc, Node context, Object data)
  {
    ConditionalAction ca = (ConditionalAction)data;
    Element[] elems = null;
    Element elem = null;
    String str = null;
    
    // This must come before every lookup below, since each one passes this state.
    this.state.capture(context);

    // attributes
    str = DOMHelper.extractAttributeValue(context, "id");
    // Copied unconditionally, whatever extractAttributeValue returns.
    ca.setID(str);

     str = DOMHelper.extractElementValue(doc, context, "name", this.state);
    ca.setName(str);
    
    str = DOMHelper.extractElementValue(doc, context, "layerKey", this.state);
    ca.setLayerKey(str);

    str = DOMHelper.extractElementValue(doc, context, "description", this.state);
    ca.setDescription(str);    
    
    str = DOMHelper.extractElementValue(doc, context, "modelConstraintRefId", this.state);
    ca.setModelConstraintRefId(str);
    
    elems = DOMHelper.extractElements(doc, context, "modelAction", this.state);
    // A null or empty result adds no actions; otherwise actions are appended in the order the
    // lookup returns them.
    if (elems != null && elems.length > 0)
    {
      for (int i = 0; i < elems.length; i++)
      {
        elem = elems[i];
        ModelAction act = (ModelAction)this.actionSchema.extract(doc, elem);
        ca.addAction(act);
      }
    }    
  }

}
