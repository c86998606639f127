/*
 * Converts java.util.Set to and from a set element whose children are elements written by a
 * subtype handler, and coerces collections, map values, arrays or single objects into a set. The
 * head of the subtype handler list handles elements and the remainder is passed down;
 * DefaultHandler is used when no usable head is given. Results are HashSets, so element order is
 * not preserved and converted elements that are equal collapse into one.
 */
package motive.ecosystem.datatypes;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import motive.ecosystem.constraints.ContainsFunction;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class SetHandler extends DatatypeHandler {

	public Class getClassType() {
		return Set.class;
	}
	

/*
  ///////////////////////////
 // JMM XML Representation //
///////////////////////////	
	<set>
		<object></object>
		<object></object>
	</set>
*/
	

	public Object convertFromXMLNode(Node xmlNode, List subtypeHandlerList) {
		// handle a missing node
		if (xmlNode == null) {
			// Unlike MapHandler, a missing node gives null rather than an empty set.
			return null;
		}
		Set set = new HashSet();
		List subSubtypeHandlerList = null;
		if (subtypeHandlerList != null && subtypeHandlerList.size() > 0) {
			// Head handles elements, tail goes to nested conversion; [A, B] means elements use A
			// and receive [B].
			subSubtypeHandlerList = subtypeHandlerList.subList(1, subtypeHandlerList.size());
		}
		DatatypeHandler subtypeHandler;
		if (subSubtypeHandlerList != null && subtypeHandlerList.get(0) instanceof DatatypeHandler) {
			subtypeHandler = (DatatypeHandler)subtypeHandlerList.get(0);
		} else {
			subtypeHandler = new DefaultHandler();
		}
		for (Node child = xmlNode.getFirstChild(); child != null; child = child.getNextSibling()) {
			// Only children named with the element handler's node name are read; other children
			// are skipped.
			if (child.getNodeName().equals(subtypeHandler.getNodeName())) {
				set.add(subtypeHandler.convertFromXMLNode(child, subSubtypeHandlerList));
			}
		}

		return set;

	}
	public Node convertToXMLNode (Document xmlDoc, Object javaObject, List subtypeHandlerList) {
		if (xmlDoc == null) {
			throw new RuntimeException("XML Document is null");
		}
		Set set = (Set)javaObject;
		Node setNode = xmlDoc.createElement(getNodeName());
		List subSubtypeHandlerList = null;
		if (subtypeHandlerList != null && subtypeHandlerList.size() > 0) {
			subSubtypeHandlerList = subtypeHandlerList.subList(1, subtypeHandlerList.size());
	    }
		DatatypeHandler subtypeHandler;
		if (subSubtypeHandlerList != null && subtypeHandlerList.get(0) instanceof DatatypeHandler) {
			subtypeHandler = (DatatypeHandler)subtypeHandlerList.get(0);
		} else {
			subtypeHandler = new DefaultHandler();
		}
        // A null set is not written as an empty element: one child converted from null is appended
        // instead.
        if (set != null) {
	        Iterator iter = set.iterator();
			Object element;
	
		    while (iter.hasNext()){
		        element =  iter.next();
	            Node elementNode = subtypeHandler.convertToXMLNode(xmlDoc, element, subSubtypeHandlerList);	
	            setNode.appendChild(elementNode);
		    }
        } else {
            Node elementNode = subtypeHandler.convertToXMLNode(xmlDoc, null, subSubtypeHandlerList);
            setNode.appendChild(elementNode);
        }
		return setNode;
	}

	public Object convertFromObject(Object object, List subtypeHandlerList) {
		List subSubtypeHandlerList = null;
		if (subtypeHandlerList != null && subtypeHandlerList.size() > 0) {
			subSubtypeHandlerList = subtypeHandlerList.subList(1, subtypeHandlerList.size());
		}
		DatatypeHandler subtypeHandler;
		if (subSubtypeHandlerList != null && subtypeHandlerList.get(0) instanceof DatatypeHandler) {
			subtypeHandler = (DatatypeHandler)subtypeHandlerList.get(0);
		} else {
			subtypeHandler = new DefaultHandler();
		}
		// Collection and map values, arrays and single objects all go through the element handler.
		if (object instanceof Collection || object instanceof Map) {
			Set set = new HashSet();
			// For a Map only the values are used and the keys are discarded.
			for (Object item : object instanceof Map ? ((Map)object).values() : (Collection)object) {
				set.add(subtypeHandler.convertFromObject(item, subSubtypeHandlerList));
			}
			return set;
		} else if (object instanceof Object[]) {
			Set set = new HashSet();
			Object[] array = (Object[])object;
			for(int i=0;i<array.length;i++) {
				set.add(subtypeHandler.convertFromObject(array[i], subSubtypeHandlerList));
			}
			return set;
		} else {
			// Any other object, including null, becomes a one-element set holding its converted
			// form.
			Set set = new HashSet();
			set.add(subtypeHandler.convertFromObject(object, subSubtypeHandlerList));
			return set;
		}
	}
	public String getNodeName() {
		return "set";
	}
	

	/**
	 * Adds the contains operator to the inherited ones.
	 */
	protected List initOperators() {
		List operators = super.initOperators();
		operators.add(ContainsFunction.operator());
		return operators;
	}
}
