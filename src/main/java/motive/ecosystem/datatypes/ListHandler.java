/*
 * Converts lists to and from a "list" element, delegating each element to a subtype handler. The
 * subtype handler list describes nesting: its first entry handles the elements and the remainder
 * is passed down to that handler, so [ListHandler, IntegerHandler] describes a list of lists of
 * integers. All three conversions choose the element handler the same way, falling back to
 * DefaultHandler when no usable first entry exists. The conversions from and to XML log their
 * elapsed time when info logging is on.
 */
package motive.ecosystem.datatypes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import motive.ecosystem.constraints.ContainsFunction;
import motive.logging.Log;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeJavaObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@SuppressWarnings({"unchecked"})
public class ListHandler extends DatatypeHandler 
{
	private static final Log log = Log.getLog(ListHandler.class);
	
	public Class getClassType() 
	{
		return List.class;
	}

	public Object convertFromXMLNode(Node node, List subtypeHandlerList) 
	{
		long startTime = System.currentTimeMillis();
		
		if (node == null) 
		{
			return null;
		}
		
		List list = new ArrayList();
		
		// The tail view of the handler list is what element conversions receive; a one-entry list
		// yields an empty tail, while a null or empty list leaves it null.
		List subSubtypeHandlerList = null;
		if (subtypeHandlerList != null && subtypeHandlerList.size() > 0) {
			subSubtypeHandlerList = subtypeHandlerList.subList(1, subtypeHandlerList.size());
		}
		
		DatatypeHandler subtypeHandler;
		// A null tail means there was no first entry; a first entry that is not a DatatypeHandler
		// also falls back to DefaultHandler, though the tail is still passed down.
		if (subSubtypeHandlerList != null && subtypeHandlerList.get(0) instanceof DatatypeHandler) {
			subtypeHandler = (DatatypeHandler)subtypeHandlerList.get(0);
		}
		else {
			subtypeHandler = new DefaultHandler();
		}

		for(Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) 
		{
			// Only children whose name matches the element handler's node name become items, so
			// whitespace text and other elements are skipped.
			if (child.getNodeName().equals(subtypeHandler.getNodeName()))
			{
				list.add(subtypeHandler.convertFromXMLNode(child, subSubtypeHandlerList));
			}
		}
		
		if(log.isInfoEnabled()){
			infoTimer(startTime, "Time to convertFromXMLNode", log);
		}
		
		return list;
	}

	public Node convertToXMLNode(Document doc, Object object, List subtypeHandlerList) 
	{
		if (doc == null) {
			throw new RuntimeException("XML Document is null");
		}
		
		long startTime = System.currentTimeMillis();
		
		// The cast throws ClassCastException for a non-List object.
		List list = (List)object;
		Node node = doc.createElement(getNodeName());
		
		List subSubtypeHandlerList = null;
		if (subtypeHandlerList != null && subtypeHandlerList.size() > 0) {
			subSubtypeHandlerList = subtypeHandlerList.subList(1, subtypeHandlerList.size());
		}
		
		DatatypeHandler subtypeHandler;
		if (subSubtypeHandlerList != null && subtypeHandlerList.get(0) instanceof DatatypeHandler) {
			subtypeHandler = (DatatypeHandler)subtypeHandlerList.get(0);
		}
		else {
			subtypeHandler = new DefaultHandler();
		}

		
		if (list != null){
			Node elementNode;
			for(int i = 0; i < list.size(); i++)  {
				elementNode = subtypeHandler.convertToXMLNode(doc, list.get(i), subSubtypeHandlerList);
				node.appendChild(elementNode);
			} 
		}
		else{
			// A null list yields a list element with one child converted from null, rather than no
			// children.
			Node elementNode;
			elementNode = subtypeHandler.convertToXMLNode(doc, null, subSubtypeHandlerList);
			node.appendChild(elementNode);
		}
		
		if(log.isInfoEnabled()){
			infoTimer(startTime, "Time to convertToXMLNode", log);
		}
		
		return node;
	}

    public Object convertFromObject(Object object, List subtypeHandlerList) 
    {
		List subSubtypeHandlerList = null;
		if (subtypeHandlerList != null && subtypeHandlerList.size() > 0) {
			subSubtypeHandlerList = subtypeHandlerList.subList(1, subtypeHandlerList.size());
		}

		DatatypeHandler subtypeHandler;
		if (subSubtypeHandlerList != null && subtypeHandlerList.get(0) instanceof DatatypeHandler) {
			subtypeHandler = (DatatypeHandler)subtypeHandlerList.get(0);
		}
		else {
			subtypeHandler = new DefaultHandler();
		}
		
    	// Any Collection, including sets, is copied into a new ArrayList in its iteration order,
    	// with each item converted by the element handler.
    	if (object instanceof Collection) {
    		List list = new ArrayList();
    		for (Object item : (Collection)object) {
    			list.add(subtypeHandler.convertFromObject(item, subSubtypeHandlerList));
    		}
    		return list;
    	}
    	else if (object instanceof Map) { 
    		// A Map contributes only its values, converted through the Collection branch; keys are
    		// dropped.
    		return convertFromObject(((Map)object).values(), subtypeHandlerList);
    	}
    	else if (object instanceof Object[]) { 
    		List list = new ArrayList(); 
			Object[] array = (Object[]) object;
			for(int i = 0; i < array.length; i++) {
				list.add(subtypeHandler.convertFromObject(array[i], subSubtypeHandlerList));
			}
    		
			return list;
    	}
    	else if (object instanceof NativeArray) {
    		List list = new ArrayList();
    		
    		NativeArray array = (NativeArray) object;
            // Ids of a JavaScript array are read in the order getIds returns them; string ids are
            // looked up by name and others are cast to Integer and used as indexes.
            Object[] ids = array.getIds();
            for(int i = 0; i < ids.length; i++) {
            	Object obj = null;
            	
            	if (ids[i] instanceof String)
            	{
            		obj = array.get((String) ids[i], null);
            	}
            	else
            	{
            		int itemKey = (Integer)ids[i];
            		obj = array.get(itemKey, null);
            	}
            	
            	// Wrapped Java objects are unwrapped so the element handler sees the underlying
            	// Java value.
            	if (obj instanceof NativeJavaObject)
            	{
            		obj = ((NativeJavaObject)obj).unwrap();
            	}
            	
            	list.add(
            			subtypeHandler.convertFromObject(obj, subSubtypeHandlerList)
            			);
			}
    		return list;
    	}
    	else {
    		// Any other value, including null, becomes a one-item list holding its converted form.
    		ArrayList list = new ArrayList();
    		list.add(subtypeHandler.convertFromObject(object, subSubtypeHandlerList));
    		return list;
    	}
    }

	public String getNodeName() 
	{
		return "list";
	}

	protected List initOperators() {
		List operators = super.initOperators();
		operators.add(ContainsFunction.operator());
		return operators;
	}
}
