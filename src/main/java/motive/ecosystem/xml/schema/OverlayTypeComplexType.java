/*
 * Converts an OverlayType to and from an "overlayType" element. The element holds the base
 * glossary fields, an optional description, and one "overlayResult" per result with a name, an
 * optional description, one "type" child per non-null type key, and a "defaultValue" serialized
 * with IntrospectHandler. Writing and reading both turn a type key that does not start with "http"
 * into the key qualified with the default-context prefix, but only when the property datatype
 * service knows that qualified key; otherwise the bare key is kept. Reading trims names,
 * namespaces, descriptions, keys, depths and string default values.
 */
package motive.ecosystem.xml.schema;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import motive.ecosystem.OverlayResult;
import motive.ecosystem.OverlayType;
import motive.ecosystem.PropertyDatatype;
import motive.ecosystem.datatypes.IntrospectHandler;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Schema for the OverlayType class.
 * @see motive.ecosystem.OverlayType
 */
public class OverlayTypeComplexType extends AbstractSchemaComplexType
{
	// Internal Members
	////////////////////////////////////////////////////////////////////////////
   protected BaseGlossaryElementGroup baseElementGroup = new BaseGlossaryElementGroup();
   
   /**
    * Lookup state for the overlayType element, captured again at the start of each extractInto.
    */
   private DOMHelper.State state = new DOMHelper.State();
	// Constructors
	////////////////////////////////////////////////////////////////////////////
   public OverlayTypeComplexType()
   {
   }

   // Methods
	////////////////////////////////////////////////////////////////////////////
	// Insert/Extract Schema
	////////////////////////////////////////////////////////////////////////////
   public Element insert(Document doc, Node context, Object theObject)
   {
      if (theObject == null) {
         return null;
      }

      OverlayType data = (OverlayType) theObject;
      Element elem = DOMUtilities.insertElement(doc, context, "overlayType");
      baseElementGroup.insert(doc, elem, theObject);
      if (data.getDescription() != null) {
         DOMUtilities.insertElement(doc, elem, "description", data.getDescription());
      }
      insertOverlayResults(doc, elem, data.getOverlayResults());
      return elem;
   }
   
   public void extractInto(Document doc, Node context, Object data)
   {
      OverlayType overlayType = (OverlayType) data;
      String text = null;
      Element[] elems = null;
      Element elem = null;
      
      state.capture(context);
      
      baseElementGroup.extractInto(doc, context, overlayType, state);
      // Name and namespace must be present after the base group is read, since both are trimmed
      // without a null check.
      overlayType.setName(overlayType.getName().trim());
      overlayType.setNamespace(overlayType.getNamespace().trim());
      // Extract Child Elements
      text = DOMHelper.extractElementValue(doc, context, "description", state);
      if (text != null) {
         overlayType.setDescription(text.trim());
      }
      
      List overlayResults = new ArrayList();
      DOMHelper.State subState = new DOMHelper.State();
      
      elems = DOMHelper.extractElements(doc, context, "overlayResult", state);
      for (int i = 0; i < elems.length; i++) {
         Element overlayResultElem = elems[i];         
         subState.capture(overlayResultElem);
         OverlayResult overlayResult = new OverlayResult();
         text = DOMHelper.extractElementValue(doc, overlayResultElem, "name", subState);
         // Every overlayResult must have a name element, because the value is trimmed directly.
         overlayResult.setName(text.trim());
         text = DOMHelper.extractElementValue(doc, overlayResultElem, "description", subState);         
         // An empty description is not stored, but the trim comes after the length check, so "  "
         // is stored as "".
         if (text != null && text.length()>0)
         // don't store empty descriptions
            overlayResult.setDescription(text.trim());
   
         Element[] typeElems = DOMHelper.extractElements(doc, overlayResultElem, "type", subState);
         // Each "type" gets its own state, because a depth and a key are read from each one.
         for (int j = 0; typeElems != null && j < typeElems.length; j++) {
            DOMHelper.State subSubState = new DOMHelper.State();         
            subSubState.capture(typeElems[j]);
            String key = DOMHelper.extractElementValue(doc, typeElems[j], "key", subSubState);
            String depth = DOMHelper.extractElementValue(doc, typeElems[j], "depth", subSubState);
            // if no context is specified, then assume its the default context
            if (!key.startsWith("http")) {
               String uriKey = "http://www.motive.com/contexts/Default/" + key;
               try {
                  PropertyDatatype dataType = EcoServicesManager.getInstance().getPropertyDatatypeService("domain.ecosystem").findPropertyDatatypeByKey(uriKey);
                  if (dataType != null) {
                     key = uriKey;
                  }
               } catch (Exception e) {
               }     
            }      
            // The depth text is trimmed and parsed as an int, so a depth of " 1 " gives 1; a
            // non-numeric depth throws NumberFormatException.
            overlayResult.setType(Integer.parseInt(depth.trim()), key.trim());
         }      
         //  DefaultValue
         Element defaultValueElement = DOMHelper.extractElement(doc, overlayResultElem, "defaultValue", subState);
         if (defaultValueElement != null) {
            // Only the first child element of "defaultValue" is converted; when there is no
            // "defaultValue" element, the default value is left unset.
            overlayResult.setDefaultValue(new IntrospectHandler().convertFromXMLNode(DOMUtilities.getChildElement(defaultValueElement), null));
            // Only string defaults are trimmed; other converted types are stored as returned.
            if ((overlayResult.getDefaultValue() != null) && (overlayResult.getDefaultValue() instanceof String)) {
               String value = (String)overlayResult.getDefaultValue();
               overlayResult.setDefaultValue(value.trim());
            }
         }
         overlayResults.add(overlayResult);
      }
      overlayType.setOverlayResults(overlayResults);
   }   
   
   public Object extract(Document doc, Node context)
   {
      OverlayType overlayType = new OverlayType();
      extractInto(doc, context, overlayType);
      return overlayType;
   }
   
   protected void insertOverlayResults(Document doc, Node context, List overlayResults)
   {      
      Iterator it = overlayResults.iterator();
      while (it.hasNext()) {
         OverlayResult overlayResult = (OverlayResult) it.next();         
         Element elem = DOMUtilities.insertElement(doc, context, "overlayResult");
         DOMUtilities.insertElement(doc, elem, "name", overlayResult.getName());
         if (overlayResult.getDescription() != null) {
            DOMUtilities.insertElement(doc, elem, "description", overlayResult.getDescription());
         }         
         List dataTypes = overlayResult.getTypes();
         // The depth written is the list index, and null entries are skipped without shifting it,
         // so types [a, null, c] write depths 0 and 2.
         for (int i = 0; i < dataTypes.size(); i++) {
            if (dataTypes.get(i) != null) {
               Element typeElement = DOMUtilities.insertElement(doc, elem, "type");
               String key = (String) dataTypes.get(i);
               if (!key.startsWith("http")) {
                  String uriKey = "http://www.motive.com/contexts/Default/" + key;
                  try {
                     PropertyDatatype dataType = EcoServicesManager.getInstance().getPropertyDatatypeService("domain.ecosystem").findPropertyDatatypeByKey(uriKey);                     
                     if (dataType != null) {
                        key = uriKey;
                     }
                  } catch (Exception e) {
                  }
               }
               DOMUtilities.insertElement(doc, typeElement, "key", key);
               DOMUtilities.insertElement(doc, typeElement, "depth", i);
            }
         }                  
         // A "defaultValue" element is written for every result, holding whatever node
         // IntrospectHandler produces for its default value.
         Node node = new IntrospectHandler().convertToXMLNode(doc, overlayResult.getDefaultValue(), null);
         Element defaultValue = DOMUtilities.insertElement(doc, elem, "defaultValue");
         defaultValue.appendChild(node);         
      }
   }   
}
