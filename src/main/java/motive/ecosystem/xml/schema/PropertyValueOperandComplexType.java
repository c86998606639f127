package motive.ecosystem.xml.schema;

import motive.ecosystem.EcoServiceFacade;
import motive.ecosystem.PropertyDatatype;
import motive.ecosystem.constraints.PropertyValueOperand;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Inserter/extractor for property value operands, stored as datatypeKey, value and an optional
 * valueKey.
 */
public class PropertyValueOperandComplexType extends AbstractSchemaComplexType
{
   private DOMHelper.State state = new DOMHelper.State();
   
   /**
    * Constructor
    */
   public PropertyValueOperandComplexType()
   {
      super();
   }

   /**
    * The operand's datatype must be set; a null datatype makes getKey() throw
    * NullPointerException.
    */
   @Override
   public Element insert(Document doc, Node context, Object theObject)
   {
      // Cast the incoming object to a PropertyValueOperand
      PropertyValueOperand operand = (PropertyValueOperand) theObject;
      
      // Insert the property value operand element and add it to the doc
      Element operandElem = DOMUtilities.insertElement(doc, context,
            "propertyValueOperand");
      
      // Insert information specific to the value operand
      DOMUtilities.insertElement(doc, operandElem, "datatypeKey",
            operand.getDatatype().getKey());
      DOMUtilities.insertElement(doc, operandElem, "value",
            operand.getValueAsString());
            
      // valueKey is optional and omitted when null. Extraction sets it only when the element is
      // present.
      if (operand.getValueKey() != null)
      {
         // Add in the value key to the element
         DOMUtilities.insertElement(doc, operandElem, "valueKey",
               operand.getValueKey());
      }
      
      return operandElem;
   }

   @Override
   public Object extract(Document dom, Node context)
   {
      // Create a new PropertyValueOperand to store values
      PropertyValueOperand operand = new PropertyValueOperand();
      
      // Extract values into the operand
      this.extractInto(dom, context, operand);
      
      // Return the operand
      return operand;
   }

   @Override
   public void extractInto(Document dom, Node context, Object theObject)
   {
      // Cast the operand
      PropertyValueOperand operand = (PropertyValueOperand) theObject;
      
      // Capture the state from context
      this.state.capture(context);
      
      // Holds the extracted text
      String text = null;
      
      // Get the data type key and look up the datatype
      text = DOMHelper.extractElementValue(dom, context, 
            "datatypeKey", this.state);
      
      // The key is looked up through the service facade and the result is stored as returned.
      // There is no fallback to a default datatype here.
      PropertyDatatype datatype = 
         EcoServiceFacade.getInstance().findPropertyDatatypeByKey(text);
      operand.setDatatype(datatype);
      
      // Get the operand value
      text = DOMHelper.extractElementValue(dom, context, 
            "value", this.state);
      operand.setValueAsString(text);
      
      // Extract the value key
      text = DOMHelper.extractElementValue(dom, context, 
            "valueKey", this.state);
      // Without a valueKey element, the operand keeps whatever value key it already had.
      if (text != null)
      {
         operand.setValueKey(text);
      }
   }
}
