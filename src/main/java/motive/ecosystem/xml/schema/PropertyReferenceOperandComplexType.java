package motive.ecosystem.xml.schema;

import java.util.HashSet;
import java.util.Set;

import motive.ecosystem.constraints.PropertyOperand;
import motive.ecosystem.constraints.PropertyReferenceOperand;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Complex type extractor/inserter for property reference operands.
 */
public class PropertyReferenceOperandComplexType extends AbstractSchemaComplexType
{
   /**
    * Element names accepted for the operand's id. An operand carries at most one of them, either
    * an array index or a map key.
    */
   private static final Set ID_CHOICES = new HashSet(2);
   
   /**
    * Reused across calls. extractInto re-captures it from its own context before any lookup.
    */
   private DOMHelper.State state = new DOMHelper.State();
   
   /**
    * Constructor
    */
   public PropertyReferenceOperandComplexType()
   {
      super();
   }
   
   static
   {
      // Insert the choices for the ID (index/key) of the operand references
      ID_CHOICES.add("index");
      ID_CHOICES.add("key");
   }

   @Override
   public Element insert(Document doc, Node context, Object theObject)
   {
      // Cast the incoming object to a PropertyReferenceOperand
      PropertyReferenceOperand operand = (PropertyReferenceOperand) theObject;
      
      // Insert the property reference operand element and add it to the doc
      Element operandElem = DOMUtilities.insertElement(doc, context,
            "propertyReferenceOperand");
      
      DOMUtilities.insertElement(doc, operandElem,
            "propertyId", operand.getPropertyID());
      
      // Add the reference index or key to the element
      String type = null;
      String indexKey = null;
      // Index takes precedence. An operand that reports both indexed and keyed writes only
      // "index", and one that reports neither writes no id element.
      if (operand.isIndexedArray())
      {
         DOMUtilities.insertElement(doc, operandElem,
               "index", operand.getIndex());
      }
      else if (operand.isKeyedMap())
      {
         DOMUtilities.insertElement(doc, operandElem,
               "key", operand.getKey());
      }
      
      return operandElem;
   }

   @Override
   public Object extract(Document dom, Node context)
   {
      // Create a new PropertyReferenceOperand to store values
      PropertyOperand operand = new PropertyReferenceOperand();
      
      // Extract values into the operand
      this.extractInto(dom, context, operand);
      
      // Return the operand
      return operand;
   }

   @Override
   public void extractInto(Document dom, Node context, Object theObject)
   {
      // Cast the operand
      PropertyReferenceOperand operand = (PropertyReferenceOperand) theObject;
      
      // Capture the state from context
      this.state.capture(context);
      
      // Get the properties id
      operand.setPropertyID(
            DOMHelper.extractElementValue(dom, context, "propertyId", this.state));
      
      // Extract the index/key information from the element
      Element id = DOMHelper.extractElement(dom, context, ID_CHOICES, this.state);
      // With no index or key element, the operand's index and key are left as they were.
      if (id != null)
      {
         String value = DOMUtilities.readTextFromNode(dom, id);
         if ("index".equals(id.getNodeName()))
         {
            // Integer.parseInt throws NumberFormatException for non-numeric or out-of-range text,
            // e.g. "12a" or "3000000000".
            operand.setIndex(Integer.parseInt(value));
         }
         else if ("key".equals(id.getNodeName()))
         {
            operand.setKey(value);
         }
      }
   }
}
