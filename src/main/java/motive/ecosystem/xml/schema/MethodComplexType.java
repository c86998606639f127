/*
 * Writes a Method's description into a method element and reads it back into an existing Method.
 * insertMethodElements emits the name, flags, optional changeMethod and description, the
 * implementation and the return types, then insertMethodParameters adds one parameter element per
 * parameter. extractInto reads the same element names back, and readMethodParameters rebuilds the
 * parameter Vector. Types are stored as key and depth pairs so that each type keeps its list
 * position across the round trip.
 */
package motive.ecosystem.xml.schema;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import motive.ecosystem.Method;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MethodComplexType extends AbstractSchemaComplexType {
	
	/**
	 * Captured on the context at the start of extractInto and reused for every top-level lookup,
	 * including the parameter reads in readMethodParameters.
	 */
	protected DOMHelper.State state = new DOMHelper.State();
	
	public MethodComplexType(){}
	
	public Element insert(Document doc, Node context, Object theObject) {
		Method method = (Method)theObject;
		Element elem = DOMUtilities.insertElement(doc, context, "method");
		insertMethodElements(doc, elem, method);
		return elem;
	}
	
	
	protected void insertMethodElements(Document doc, Node context, 
			Method method){
		// Elements are appended in this order; extractInto finds them by name.
		DOMUtilities.insertElement(doc, context, "name", method.getName());
		DOMUtilities.insertElement(doc, context, "libraryMethod", 
				method.isLibraryMethod());
		
		// changeMethod and description are omitted when null. On reading, a missing changeMethod
		// sets null, while a missing description leaves the Method's current value.
		if (method.getChangeMethod() != null) {
			DOMUtilities.insertElement(doc, context, "changeMethod", 
					method.getChangeMethod());
		}
		
		DOMUtilities.insertElement(doc, context, "browsable", 
				method.isBrowsable());
		DOMUtilities.insertElement(doc, context, "descriptionKey", 
				method.getDescriptionKey());
		
		if (method.getDescription() != null) {
			DOMUtilities.insertElement(doc, context, "description", 
					method.getDescription());
		}
		DOMUtilities.insertElement(doc, context, "implementation", 
				method.getImplementation());
		
		// Null entries are skipped, but depth keeps the list index. For example, ["a", null, "c"]
		// writes returnType elements with depth 0 and 2, and extractInto later calls
		// setReturnTypeKey(0, "a") and setReturnTypeKey(2, "c").
		List dataTypes = method.getReturnTypes();
		for (int i=0; i < dataTypes.size(); i++) {
			if (dataTypes.get(i) != null) {
				Element typeElement = DOMUtilities.insertElement(doc, context, 
						"returnType");
				DOMUtilities.insertElement(doc, typeElement, "key", 
						(String)dataTypes.get(i));
				DOMUtilities.insertElement(doc, typeElement, "depth", i);
			}
		}	
		
		insertMethodParameters(doc, context, method.getParameters());
	}
	
	
	protected void insertMethodParameters(Document doc, Node context, Vector params){
		
		Iterator it = params.iterator();
		while (it.hasNext()) {
			Method.Parameter param = 
				(Method.Parameter)it.next();
			Element elem = DOMUtilities.insertElement(
					doc, context, "parameter");
			DOMUtilities.insertElement(doc, elem, "name", param.getName());
			DOMUtilities.insertElement(doc, elem, "descriptionKey", 
					param.getDescriptionKey());
			
			String desc = param.getDescription();
			if (desc != null) {
				DOMUtilities.insertElement(doc, elem, "description", desc);
			}
			
			List dataTypes = param.getTypes();
			for (int i=0; i < dataTypes.size(); i++) {
				if (dataTypes.get(i) != null) {
					Element typeElement = DOMUtilities.insertElement(doc, elem, 
							"type");
					DOMUtilities.insertElement(doc, typeElement, "key", 
							(String)dataTypes.get(i));
					DOMUtilities.insertElement(doc, typeElement, "depth", i);
				}
			}
			
			// Written as the text "true" or "false" and read back through Boolean.valueOf into
			// setEncrypted.
			DOMUtilities.insertElement(doc, elem, "masked", 
					String.valueOf(param.isMasked()));
			DOMUtilities.insertElement(doc, elem, "defaultValue", 
					param.getDefaultValue());
			
			String[] options = param.getOptions();
			// A select element appears only when there is at least one option.
			if (options != null && options.length > 0) {
				Element selectElem = DOMUtilities.insertElement(doc, elem, 
						"select");
				for (int j=0; j < options.length; j++) {
					DOMUtilities.insertElement(doc, selectElem, "option", 
							options[j]);
				}
			}
		}
		
	}
	
	
	public void extractInto(Document doc, Node context, Object theObject) {
		Method method = (Method)theObject;
		state.capture(context);
		String value;
		
		value = DOMHelper.extractElementValue(doc, context, "name", state);
		method.setName(value);
		value = DOMHelper.extractElementValue(doc, context, "libraryMethod", 
				state);
		// A missing libraryMethod defaults to false. Boolean.valueOf ignores case, and any text
		// other than "true" yields false.
		if (value != null) {
			method.setLibraryMethod(Boolean.valueOf(value));
		}
		else {
			method.setLibraryMethod(false);
		}
		value = DOMHelper.extractElementValue(doc, context, "changeMethod", 
				state);
		method.setChangeMethod(value);
		value = DOMHelper.extractElementValue(doc, context, "browsable", 
				state);
		if (value != null) {
			method.setBrowsable(Boolean.valueOf(value));
		}
		else {
			method.setBrowsable(false);
		}
		value = DOMHelper.extractElementValue(doc, context, "descriptionKey", 
				state);
		method.setDescriptionKey(value);
		value = DOMHelper.extractElementValue(doc, context, "description", 
				state);
		if (value != null) {
			method.setDescription(value);
		}
		value = DOMHelper.extractElementValue(doc, context, "implementation", 
				state);
		method.setImplementation(value);

		// One substate is reused and re-captured on each returnType before its key and depth are
		// read.
		DOMHelper.State substate = new DOMHelper.State();
		Element[] typeElems = DOMHelper.extractElements(doc, context,
				"returnType", state);
		for (int j=0; typeElems != null && j < typeElems.length; j++) {
			substate.capture(typeElems[j]);
			String key = DOMHelper.extractElementValue(doc, typeElems[j],
					"key", substate);
			String depth = DOMHelper.extractElementValue(doc, typeElems[j],
					"depth", substate);
			// depth must be a decimal integer; a missing or non-numeric depth makes
			// Integer.parseInt throw NumberFormatException.
			method.setReturnTypeKey(Integer.parseInt(depth),
					key);
		}
		// Parameters are read with the context-level state, after the return types.
		Vector params = readMethodParameters(doc, context, method,  state);
		method.setParameters(params);
	}
	
	
	protected Vector readMethodParameters(Document doc, Node context,
			Method method, DOMHelper.State state){
		String value;
		Element[] elems;
		Element elem;
		
		Vector params = new Vector();
		// With no parameter elements, an empty Vector is returned, so setParameters receives an
		// empty collection rather than null.
		elems = DOMHelper.extractElements(doc, context, "parameter", state);
		
		if (elems != null && elems.length > 0){
			DOMHelper.State substate = new DOMHelper.State();
			
			for (int i=0; i<elems.length; i++) {
				elem = elems[i];
				substate.capture(elem);

				// Parameter is an inner class, so each one is created bound to the Method being
				// filled.
				Method.Parameter param = method.new Parameter();
				value = DOMHelper.extractElementValue(doc, elem, "name", 
						substate);
				param.setName(value);
				
				value = DOMHelper.extractElementValue(doc, elem, "description", 
						substate);
				// description and descriptionKey are set even when absent (null), unlike the
				// method-level description, which is set only when present.
				param.setDescription(value);
				
				value = DOMHelper.extractElementValue(doc, elem, "descriptionKey", 
						substate);
				param.setDescriptionKey(value);

				Element[] typeElems = DOMHelper.extractElements(doc, elem,
						"type", substate);
				for (int j=0; typeElems != null && j < typeElems.length; j++) {
					// Each type element gets its own new State, whereas the return types share one
					// substate.
					DOMHelper.State subsubstate = new DOMHelper.State();
					subsubstate.capture(typeElems[j]);
					String key = DOMHelper.extractElementValue(doc, typeElems[j],
							"key", subsubstate);
					String depth = DOMHelper.extractElementValue(doc, typeElems[j],
							"depth", subsubstate);
					param.setType(Integer.parseInt(depth),
							key);
				}
				
				value = DOMHelper.extractElementValue(doc, elem, "masked", 
						substate);
				// A missing masked element leaves the parameter's existing setting unchanged.
				if (value != null) {
					param.setEncrypted(Boolean.valueOf(value));
				}
				
				value = DOMHelper.extractElementValue(doc, elem, "defaultValue", 
						substate);
				param.setDefaultValue(value);
				
				Element selectElem = DOMHelper.extractElement(doc, elem, 
						"select", substate);
				if (selectElem != null) {
					DOMHelper.State subsubstate = new DOMHelper.State();
					subsubstate.capture(selectElem);
					// Options come back in document order, which matches the order
					// insertMethodParameters wrote them.
					String[] options = DOMHelper.extractElementValues(doc, selectElem, "option", 
							subsubstate);
					param.setOptions(options);
				}
				
				params.add(param);
			}
		}
		return params;
	}
	

	public Object extract(Document dom, Node context) {
	
		Method method = null;

		return method;
	}
}
