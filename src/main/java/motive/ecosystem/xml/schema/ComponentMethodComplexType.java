/*
 * Writes a component method as a componentMethod element with id and isAbstract attributes, the
 * inherited method elements and an optional command script. It reads the same parts back into an
 * existing ComponentMethod.
 */
package motive.ecosystem.xml.schema;

import java.util.HashMap;
import java.util.Map;

import motive.ecosystem.CommandScript;
import motive.ecosystem.ComponentMethod;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ComponentMethodComplexType extends MethodComplexType
{  
  protected CommandScriptComplexType commandScriptSchema = new CommandScriptComplexType();
  
  public ComponentMethodComplexType()
  {
  }
  
  public Element insert(Document doc, Node context, Object theObject)
  {
    ComponentMethod compMethod = (ComponentMethod)theObject;
    Map attrs = new HashMap();
    attrs.put("id", compMethod.getId());
    // Stored as the text "true" or "false", which extractInto turns back into a boolean.
    attrs.put("isAbstract", String.valueOf(compMethod.isAbstract()));

    Element elem = DOMUtilities.insertElement(doc, context, "componentMethod", attrs);

    // Method details go inside the componentMethod element, ahead of any commandScript child.
    insertMethodElements(doc, elem, compMethod.getMethod());
    
    if (compMethod.hasCommandScript())
    {
      commandScriptSchema.insert(doc, elem, compMethod.getCommandScript());
    }
    return elem;    
  }
  
  public void extractInto(Document doc, Node context, Object theObject)
  {
    ComponentMethod compMethod = (ComponentMethod)theObject;
    String str = DOMHelper.extractAttributeValue(context, "id");
    compMethod.setID(str);

    str = DOMHelper.extractAttributeValue(context, "isAbstract");
    // Boolean.valueOf gives true only for "true" in any letter case, so a missing attribute reads
    // as false.
    compMethod.setAbstract(Boolean.valueOf(str));
    
    super.extractInto(doc, context, compMethod.getMethod());
 
    // Uses the inherited state. A missing commandScript element leaves the method's script
    // unchanged.
    Element elem = DOMHelper.extractElement(doc, context, "commandScript", this.state);
    if (elem != null)
    {
      CommandScript cs = (CommandScript)commandScriptSchema.extract(doc, elem);
      compMethod.setCommandScript(cs);
    }
  }

}
