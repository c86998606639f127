/*
 * Converts a PropertyValue to and from a "defaultValue" element that holds one "data" child, which
 * in turn holds a "value" payload and one "valueType" child per type depth. insert writes the
 * payload produced by the value itself and then a key and depth for each non-null entry of its
 * value-type list. extractInto walks the same layout back: it resolves each type key through
 * EcoServiceFacade and applies it at its depth. Only after all types are set does it read the
 * payload, using the element name the value itself reports.
 */
package motive.ecosystem.xml.schema;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import motive.ecosystem.EcoServiceFacade;
import motive.ecosystem.PropertyDatatype;
import motive.ecosystem.PropertyValue;
import motive.logging.Log;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PropertyValueComplexType extends AbstractSchemaComplexType
{

   /**
    * Used for per-call timing at info level and for warnings when a datatype key cannot be
    * resolved or the payload cannot be built.
    */
   private static final Log log = Log.getLog(PropertyValueComplexType.class);
   
   //choices
   private static final Set<String> E_DATA_CHOICES = new HashSet<String>(Arrays.asList(new String[]{"data"}));
   
   /**
    * Conversion element names, written and read only under the depth 0 valueType.
    */
   private static final String E_DATATYPE_CONVERTED =  "convertedType";
   private static final String E_DATATYPE_UNCONVERTED =  "unconvertedType";

   
   /**
    * Read position inside the context node; every extractInto call recaptures it, so it carries
    * nothing between calls.
    */
   protected DOMHelper.State state = new DOMHelper.State();
   
   @Override
   public void extractInto(Document doc, Node context, Object theObject)
   {
      PropertyValue value = (PropertyValue) theObject;
      long startTime = System.currentTimeMillis();
      state.capture(context);
      // The only accepted choice is "data"; if it is absent, the value is left untouched and only
      // the timing line is logged.
      Element choice = DOMHelper.extractElement(doc, context, E_DATA_CHOICES, state);
      
      if(choice != null && choice.getNodeName() != null && choice.getNodeName().equals("data"))
      {
         // Two separate states: subState walks the children of "data", while subSubState is
         // recaptured for each valueType and finally for the value node.
         DOMHelper.State subState =  new DOMHelper.State();
         DOMHelper.State subSubState =  new DOMHelper.State();
         
         //set state to data node
         subState.capture(choice);
         
         //get the value
         Element valueNode = DOMHelper.extractElement( doc,  choice, "value", subState);
         //get the valueTypes
         Element[] valueTypes =  DOMHelper.extractElements(doc, choice, "valueType", subState);
         
         //loop through the data types
         for(int i =0; i < valueTypes.length; i++)
         {
            subSubState.capture(valueTypes[i]);
            PropertyDatatype datatype = null;
            // Both come back as text; a missing "key" element skips the lookup and falls straight
            // to the default datatype.
            String valueType = DOMHelper.extractElementValue( doc, valueTypes[i], "key", subSubState);
            String valueTypeDepth = DOMHelper.extractElementValue( doc, valueTypes[i], "depth", subSubState);
            
            //get the type
            if(valueType !=  null)
               datatype = EcoServiceFacade.getInstance().findPropertyDatatypeByKey(valueType);
            
            //get the default type if the type is undefined and log a warning
            if(datatype == null)
            {
               // The fallback may itself be null, in which case a null datatype is still set at
               // this depth.
               datatype = EcoServiceFacade.getInstance().getDefaultPropertyDatatype();
               
               if(datatype != null)
                  log.warn("Data type " + valueType + " not found, using default type of " + datatype.getKey() +".");
               else
                  log.warn("Data type " + valueType + " not found and default type not available!");
               
            }
            
           // Depth must be present and numeric, otherwise Integer.parseInt throws
           // NumberFormatException and extraction stops; for example depth "1" places the resolved
           // type at index 1.
           value.setValueType(Integer.parseInt(valueTypeDepth), datatype);
           
           //datatypes unconverted and converted
           if(i == 0)
           {
              // Mirrors insert, which writes the conversion pair only for list index 0.
              Object text;
              text = DOMHelper.extractElementValue(doc, valueTypes[i], E_DATATYPE_UNCONVERTED, subSubState);
              if(text != null)
                 value.setUnconvertedType(text.toString());
              
              text = DOMHelper.extractElementValue(doc, valueTypes[i], E_DATATYPE_CONVERTED, subSubState);
              if(text != null)
                 value.setConvertedType(text.toString());
              

           }
           
         }
         
         //extract the value data node
         subSubState.capture(valueNode);
         // The payload element name is asked of the value itself, so the types above are already
         // applied when it is looked up.
         Node valueDataNode = DOMHelper.extractElement(doc, valueNode, value.getXMLNodeName(), subSubState);
         value.setValueFromXML(valueDataNode);
         
      }
      if(log.isInfoEnabled() == true)
      {
         long elapsedTime = System.currentTimeMillis() - startTime;
         log.info("Time to extractInto PropertyValueComplexType: " + elapsedTime);
      }
   }
   
   /**
    * Builds an empty PropertyValue and fills it through extractInto.
    */
   @Override
   public Object extract(Document doc, Node context)
   {
      PropertyValue value = new PropertyValue();
      this.extractInto(doc, context, value);
      return value;
   }

   /**
    * A null object writes nothing and returns null.
    */
   @Override
   public Element insert(Document doc, Node context, Object theObject)
   {
      long startTime = System.currentTimeMillis();
      PropertyValue data = (PropertyValue) theObject;
      
      if(data != null)
      {
         Element elem = this.insertTopElement(doc, context, theObject);
         Element subElem = null;
         
         //<data>
         subElem = DOMUtilities.insertElement(doc,elem, "data");
         
         //create the value node
         Node xmlNode = null;
         // A failure while building the payload is only logged; the "value" element is still
         // written, empty, and the types follow.
         try{
            xmlNode = data.getXML(doc);
         }catch(Exception e)
         {
            String logMessage = "Error creating value node for property value: " + data.getValue() + " type: " + data.getValueType() +".";
            log.warn(logMessage);
            
            if(log.isDebugEnabled() == true)
               log.debug("Exception: ", e);
         }
         //<value>
         Element valueElement = DOMUtilities.insertElement(doc,subElem, "value");
         
         //add the xml to the value node
         if(xmlNode != null)
            valueElement.appendChild(xmlNode);
         
         //<valueType>
         List valueTypeList = data.getValueTypes(); 
         if(valueTypeList != null)
         {
            int listSize = valueTypeList.size();
            // The list index becomes the depth, and null entries are skipped without renumbering,
            // so a list [A, null, C] writes depths 0 and 2.
            for(int i =0; i < listSize; i++)
            {
               if(valueTypeList.get(i) != null)
               {
                  Element valueTypeElement = DOMUtilities.insertElement(doc,subElem, "valueType");
                  //<key/>
                  DOMUtilities.insertElement(doc,valueTypeElement, "key", ((PropertyDatatype)valueTypeList.get(i)).getKey());
                  //<depth/>
                  DOMUtilities.insertElement(doc,valueTypeElement, "depth", i);
                  
                  //only do the this once for index 0
                  if(i == 0 && data.hasTypeConversion() == true)
                  {
                     //<unconvertedType>
                     DOMUtilities.insertElement(doc,valueTypeElement,  E_DATATYPE_UNCONVERTED, data.getUnconvertedType().toString());
                     //<convertedType>
                     DOMUtilities.insertElement(doc,valueTypeElement,   E_DATATYPE_CONVERTED, data.getConvertedType().toString());
                  }
                  
               }
            }   
         }
         
         if(log.isInfoEnabled() == true)
         {
            long elapsedTime = System.currentTimeMillis() - startTime;
            log.info("Time to insert PropertyValueComplexType: " + elapsedTime);
         }

         return elem;
      }
      
     return null;
   }
   
   /**
    * Writes the outer element; being public and non-final, a subclass can override it to use
    * another element name.
    */
   public Element insertTopElement(Document doc, Node context, Object theObject)
   {
      Element elem = DOMUtilities.insertElement(doc, context,"defaultValue");
      return elem;
   }
}
