/*
 * Converts an overlay's component extension to and from a componentExtension DOM element, handing
 * each nested model property, property extension and constraint to its own schema object. insert
 * writes the id attribute and then the children in a fixed order: model properties, then property
 * extensions, then constraints. extract reads the same three groups back into a new extension.
 * Both directions copy the current overlay into the property-extension schema before handling
 * extensions, so setCurrentOverlay must be called before either method; extract also needs that
 * overlay to create the inner ComponentExtension.
 */
package motive.ecosystem.xml.schema;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import motive.ecosystem.ModelConstraint;
import motive.ecosystem.ModelProperty;
import motive.ecosystem.Overlay;
import motive.logging.Log;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ComponentExtensionComplexType extends AbstractSchemaComplexType
{
  private static final Log log = Log.getLog(ComponentExtensionComplexType.class);
  
  private ModelPropertyComplexType modelPropertySchema = new ModelPropertyComplexType();
  /**
   * Built in the constructor. It is the only child schema that needs the current overlay, which
   * insert and extract pass to it before each use.
   */
  private ModelPropertyExtensionComplexType modelPropertyExtensionSchema;
  private ModelConstraintComplexType modelConstraintSchema = new ModelConstraintComplexType();
  private CommandScriptComplexType commandScriptSchema = new CommandScriptComplexType();
  
  /**
   * Reused across calls; extract recaptures it from each new context before any child lookup.
   */
  private DOMHelper.State state;

  /**
   * @return the currentOverlay
   */
  public Overlay getCurrentOverlay() {
    return currentOverlay;
  }

  /**
   * @param currentOverlay the currentOverlay to set
   */
  public void setCurrentOverlay(Overlay currentOverlay) {
    this.currentOverlay = currentOverlay;
  }

  /**
   * The Overlay that owns the extensions created by extract. It must be non-null before extract
   * runs because it serves as the outer instance for the inner-class construction.
   */
  private Overlay currentOverlay;
  
  public ComponentExtensionComplexType()
  {
    modelPropertyExtensionSchema = new ModelPropertyExtensionComplexType();
    state = new DOMHelper.State();
  }
  
  public Element insert(Document doc, Node context, Object theObject)
  {
    // A null object produces no element, and null is returned.
    if (theObject == null) return null;   

    Overlay.ComponentExtension ext = (Overlay.ComponentExtension)theObject;

    Map attrs = new HashMap();
    
    attrs.put("id", ext.getComponentId());
        
    Element elem = DOMUtilities.insertElement(doc, context, "componentExtension", attrs);

    Iterator it = ext.getProperties().iterator();
    while (it.hasNext()) {
      ModelProperty mp = (ModelProperty)it.next();
      modelPropertySchema.insert(doc, elem, mp);
    }
            
    // Refreshed on every insert, so a change of current overlay between calls reaches the nested
    // schema.
    modelPropertyExtensionSchema.setCurrentOverlay(getCurrentOverlay());

    it = ext.getPropertyExtensions().iterator();
    while (it.hasNext()) {
      Overlay.ModelPropertyExtension mpext = (Overlay.ModelPropertyExtension)it.next();
      modelPropertyExtensionSchema.insert(doc, elem, mpext);
    }
    
    it = ext.getConstraints().iterator();
    while (it.hasNext()) {
      ModelConstraint mp = (ModelConstraint)it.next();
      modelConstraintSchema.insert(doc, elem, mp);
    }
        
    return elem;
  }

  public Object extract(Document doc, Node context)
  {
    Element[] elems = null;
    Element elem = null;
    String str = null;
    
    this.state.capture(context);

    // ComponentExtension is an inner class of Overlay, so this line throws NullPointerException if
    // no current overlay has been set.
    Overlay.ComponentExtension ext = this.currentOverlay.new ComponentExtension();
    str = DOMHelper.extractAttributeValue(context, "id");
    ext.setComponentId(str);
    
    // A null or empty result skips the loop, so missing children leave the extension with no
    // properties of that kind.
    elems = DOMHelper.extractElements(doc, context, "modelProperty", this.state);
    if (elems != null && elems.length > 0)
    {
      for (int i = 0; i < elems.length; i++)
      {
        elem = elems[i];
        ModelProperty mprop = (ModelProperty)modelPropertySchema.extract(doc, elem);
        ext.addProperty(mprop);
      }
    }

    this.modelPropertyExtensionSchema.setCurrentOverlay(getCurrentOverlay());
    elems = DOMHelper.extractElements(doc, context, "modelPropertyExtension", this.state);
    if (elems != null && elems.length > 0)
    {
      for (int i = 0; i < elems.length; i++)
      {
        elem = elems[i];
        Overlay.ModelPropertyExtension pext = (Overlay.ModelPropertyExtension)modelPropertyExtensionSchema.extract(doc, elem);
        ext.addPropertyExtension(pext);
      }
    }

    elems = DOMHelper.extractElements(doc, context, "modelConstraint", this.state);
    if (elems != null && elems.length > 0)
    {
      for (int i = 0; i < elems.length; i++)
      {
        elem = elems[i];
        ModelConstraint ct = (ModelConstraint)modelConstraintSchema.extract(doc, elem);
        ext.addConstraint(ct);
      }
    }
    
    return ext;
  }


}
