/*
 * Extends the component schema so that a Compound is written as a compound element holding its
 * nested components, and read back with them. The inherited insert and extractInto handle the
 * compound's own component data first. The nested children then go through a
 * ComponentGroupComplexType, which sends each child to the option-set, compound or component
 * schema, so compounds can nest inside compounds.
 */
package motive.ecosystem.xml.schema;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import motive.ecosystem.Component;
import motive.ecosystem.Compound;
import motive.ecosystem.xml.EcosystemXML;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CompoundComplexType extends ComponentComplexType
{
  private DOMHelper.State state = new DOMHelper.State();
  
  public Element insert(Document doc, Node context, Object theObject)
  {
    Element elem = super.insert(doc, context, theObject);

    // A new group schema is made per call. It builds its own CompoundComplexType, so each nesting
    // level works with separate instances and state.
    ComponentGroupComplexType componentGroupSchema = new ComponentGroupComplexType();
    Compound cp = (Compound)theObject;
    
    Vector subComponents = cp.getComponents();
    Iterator it = subComponents.iterator();
    while (it.hasNext())
    {
      Component comp = (Component)it.next();
      componentGroupSchema.insert(doc, elem, comp);
    }
    
    return elem;  
  }
  
  public Object extract(Document doc, Node context)
  {
    Compound cp = new Compound();

    this.extractInto(doc, context, cp);
    
    return cp;
  }
  
  public void extractInto(Document doc, Node context, Object theObject)
  {
    super.extractInto(doc, context, theObject);

    Element[] elems = null;
    Element elem = null;
    
    ComponentGroupComplexType componentGroupSchema = new ComponentGroupComplexType();
    Compound cp = (Compound)theObject;
    
    // Captured after the inherited fields are read and before the lookup of nested component
    // elements.
    this.state.capture(context);
    
    elems = DOMHelper.extractElements(doc, context, EcosystemXML.POSSIBLE_COMPONENTS, this.state);
    for (int i = 0; i < elems.length; i++)
    {
      elem = elems[i];
      Component c = (Component)componentGroupSchema.extract(doc, elem);
      // Null results from unrecognised element names are skipped rather than added.
      if (c != null)
        cp.addComponent(c);
    }
  }

  /**
   * Supplies the outer element, named compound and carrying the given attributes, to the inherited
   * insertion.
   */
  protected Element insertTopElement(Document doc, Node context, Map attrs)
  {
    return DOMUtilities.insertElement(doc, context, "compound", attrs);
  }
  
  
}
