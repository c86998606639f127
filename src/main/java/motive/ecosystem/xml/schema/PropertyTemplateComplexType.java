package motive.ecosystem.xml.schema;

import java.util.Iterator;
import java.util.Vector;

import motive.ecosystem.ModelConstraint;
import motive.ecosystem.PropertyTemplate;
import motive.logging.Log;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Inserter/extractor for property templates. It writes a propertyTemplate element holding base
 * glossary info, property group info and one modelConstraint child per constraint.
 */
public class PropertyTemplateComplexType extends AbstractSchemaComplexType
{
   private static final Log log = Log.getLog(PropertyTemplateComplexType.class);
   
   // Model constraint schema type
   protected ModelConstraintComplexType modelConstraintSchema = new ModelConstraintComplexType();
   
   // Base element group
   protected BaseGlossaryElementGroup baseElementGroup = new BaseGlossaryElementGroup();
   
   // Property group
   protected PropertyGroupComplexType propertyGroupSchema = new PropertyGroupComplexType();
   
   /**
    * Reused across extractions and re-captured from each context at the start of extractInto.
    */
   private DOMHelper.State state = new DOMHelper.State();
   
   /**
    * Constructor
    */
   public PropertyTemplateComplexType()
   {
      super();
   }
   
   @Override
   public Element insert(Document doc, Node context, Object theObject)
   {
      // A null template writes nothing and returns null.
      if (theObject == null)
      {
         return null;
      }
      
      // Cast the incoming data
      PropertyTemplate data = (PropertyTemplate) theObject;
      
      // Insert the property template element
      Element elem = DOMUtilities.insertElement(doc, context, 
         "propertyTemplate");
      
      // Insert base glossary element information
      this.baseElementGroup.insert(doc, elem, theObject);
      
      // Insert property group information
      this.propertyGroupSchema.insert(doc, elem, theObject);
      
      // Get the constraints for insertion
      Vector cts = data.getConstraints();
      
      // Add in the constraints to the property template element
      if (cts != null && cts.size() > 0)
      {
         // Constraints are written in the vector's order, each as a child of propertyTemplate.
         for (Iterator it = cts.iterator(); it.hasNext();)
         {
            // Get the next constraint and insert the info
            ModelConstraint ct = (ModelConstraint) it.next();
            
            // Insert the property constraint
            this.modelConstraintSchema.insert(doc, elem, ct);
   
         }
      }
     
      return elem;
   }
   
   /**
    * Extraction follows the insert order: base group, property group, then constraints.
    */
   @Override
   public void extractInto(Document doc, Node context, Object data)
   {
      // Cast the data and declare local copies
      PropertyTemplate tmpl = (PropertyTemplate) data;
      String text = null;
      Element[] elems = null;
      Element elem = null;
      
      // Capture the state from context
      this.state.capture(context);
      
      // populate the base element group
      this.baseElementGroup.extractInto(doc, context, tmpl, this.state);
      
      // build the property group
      this.propertyGroupSchema.extractInto(doc, context, tmpl, this.state);
      
      // get the model constraints
      elems = DOMHelper.extractElements(doc, context,
            "modelConstraint", this.state);
      if (elems != null)
      {
         // Each modelConstraint element yields exactly one addConstraint call, in document order.
         for (int i=0; i < elems.length; i++)
         {
            // Get the next element and extract the constraint
            elem = elems[i];
            ModelConstraint info = (ModelConstraint) this.modelConstraintSchema.extract(doc, elem);
            tmpl.addConstraint(info);
         }
      }
   }
   
   @Override
   public Object extract(Document doc, Node context)
   {
      // Always fills a new PropertyTemplate, so no state carries over from earlier extractions.
      PropertyTemplate tmpl = new PropertyTemplate();
      this.extractInto(doc, context, tmpl);
      return tmpl;
   }
}
