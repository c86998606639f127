/*
 * Routes component-like objects and elements to the option-set, compound or plain component
 * schema. The choice uses the object's runtime type on insert and the element name on extract.
 */
package motive.ecosystem.xml.schema;

import motive.ecosystem.Component;
import motive.ecosystem.Compound;
import motive.ecosystem.OptionSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ComponentGroupComplexType extends AbstractSchemaComplexType
{
  private OptionSetComplexType optionSetSchema = new OptionSetComplexType();
  private CompoundComplexType compoundSchema = new CompoundComplexType();
  private ComponentComplexType componentSchema = new ComponentComplexType();
  
  public Element insert(Document doc, Node context, Object theObject)
  {
    // The specific types are tested first, so an OptionSet or Compound goes to its own schema even
    // if it is also a Component. Any other object yields null.
    if (theObject instanceof OptionSet)
      return optionSetSchema.insert(doc, context, theObject);
    else if (theObject instanceof Compound)
      return compoundSchema.insert(doc, context, theObject);
    else if (theObject instanceof Component)
      return componentSchema.insert(doc, context, theObject);
    
    return null;
  }
  
  public Object extract(Document doc, Node context)
  {
    Element[] elems = null;
    Element elem = null;
    Component comp = null;

    // An element named anything other than optionSet, compound or component yields null, which
    // CompoundComplexType skips.
    if (context.getNodeName().equals("optionSet"))
      return optionSetSchema.extract(doc, context);
    else if (context.getNodeName().equals("compound"))
      return compoundSchema.extract(doc, context);
    else if (context.getNodeName().equals("component"))
      return componentSchema.extract(doc, context);

    return null;
  }

}
