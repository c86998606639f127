package motive.ecosystem.xml.schema;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import motive.ecosystem.ModelProperty;
import motive.ecosystem.PropertySet;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Inserter/extractor for property sets.
 */
public class PropertySetComplexType extends AbstractSchemaComplexType
{
   // Base element group inserters
   protected BaseGlossaryElementGroup baseElementGroup;
   
   // Property complex type schema type
   protected ModelPropertyComplexType propertyComplexType = new ModelPropertyComplexType();
   
   /**
    * Shared by every extractInto call on this instance and re-captured from each new context
    * before use.
    */
   private DOMHelper.State state;
   
   /**
    * Constructor
    */
   public PropertySetComplexType()
   {
      super();
      this.baseElementGroup = new BaseGlossaryElementGroup();
      this.state = new DOMHelper.State();
   }

   @Override
   public Element insert(Document doc, Node context, Object theObject)
   {
      // A null set writes nothing and returns null, so callers must allow for a null element.
      if (theObject == null)
      {
         return null;
      }
      
      // Cast the incoming data
      PropertySet data = (PropertySet) theObject;
      
      // Insert the property set element
      Element elem = DOMUtilities.insertElement(doc, context, 
            "propertySet");
      
      // Base element group
      this.baseElementGroup.insert(doc, elem, theObject);
      
      // Insert the description if one exists
      if (data.getDescription() != null)
      {
         DOMUtilities.insertElement(doc, elem, 
               "description", data.getDescription(), true);
      }

      // Insert the category path
      DOMUtilities.insertElement(doc, elem, 
            "categoryPath", data.getCategoryPath());
      
      // Get the collection of properties
      // and insert all of them
      Collection templates = data.getProperties();
      
      // Add in the properties to the property set element
      if (templates != null && templates.size() > 0)
      {
         // Each property becomes a child of propertySet, in the collection's iteration order.
         for (Iterator it = templates.iterator(); it.hasNext();)
         {
            // Get the next property
            ModelProperty tmpl = (ModelProperty) it.next();
            
            // Insert the property
            this.propertyComplexType.insert(doc, elem, tmpl);
         }
      }
      
      // Insert capability keys
      Vector caps = data.getCapabilityKeys();
      // A null or empty capability list writes no requiredCapability elements.
      if (caps != null && caps.size() > 0)
      {
         for (Iterator it = caps.iterator(); it.hasNext();)
         {
            String capName = (String) it.next();
            
            DOMUtilities.insertElement(doc, elem, 
                  "requiredCapability",  capName);
         }
      }
      
      return elem;
   }
   
   /**
    * Reads the parts in the same order insert writes them: base group, description, category path,
    * properties, then capabilities.
    */
   @Override
   public void extractInto(Document doc, Node context, Object data)
   {
      PropertySet set = (PropertySet) data;
      
      String text = null;
      String[] texts = null;
      Element[] elems = null;
      Element elem = null;
      
      // Capture the state from context
      this.state.capture(context);
      
      // Get the base element info
      this.baseElementGroup.extractInto(doc, context, set, this.state);
      
      // Get the description
      text = DOMHelper.extractElementValue(doc, context, 
            "description", this.state);
      // The description is assigned unconditionally, so whatever the lookup yields replaces the
      // set's current description.
      set.setDescription(text);

      // Get the category path
      text = DOMHelper.extractElementValue(doc, context, 
            "categoryPath", this.state);
      set.setCategoryPath ( text );
      
      // Get the properties
      elems = DOMHelper.extractElements(doc, context, 
            "modelProperty", this.state);
      if (elems != null && elems.length > 0)
      {
         for (int i=0; i < elems.length; i++)
         {
            elem = elems[i];
            ModelProperty prop = (ModelProperty) this.propertyComplexType.extract(doc, elem);
            // Properties that extract to null are dropped instead of added.
            if (prop != null)
            {
               set.addProperty(prop);
            }
         }
      }
      
      // Get the required capability keys
      String[] capKeys = DOMHelper.extractElementValues(doc, context,
            "requiredCapability", this.state);
      // Each call builds a fresh Vector, so the set never shares its key list with a previous
      // extraction.
      Vector caps = new Vector();
      if (capKeys != null && capKeys.length > 0)
      {
         for (int i=0; i < capKeys.length; i++)
         {
            String capKey = capKeys[i];
            caps.add(capKey);
         }
         // Keys are only assigned when at least one requiredCapability was found. Otherwise the
         // set keeps its existing capability keys.
         set.setCapabilityKeys(caps);
      }
   }
   
   @Override
   public Object extract(Document doc, Node context)
   {
      PropertySet set = new PropertySet();
      this.extractInto(doc, context, set);
      return set;
   }
}
