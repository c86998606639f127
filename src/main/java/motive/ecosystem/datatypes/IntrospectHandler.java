/*
 * Encodes nested maps, lists and simple values as a tree of "result" elements under an
 * "introspect" element, and decodes such a tree back into Java objects. convertToXMLNode starts
 * the recursive getPropertyValueResultXML, and convertFromXMLNode hands the first child element to
 * the recursive getPropertyValueObject. The two agree on a layout: a type attribute on a result
 * marks a map or list, null="true" marks null, and a scalar sits in a child "value" element
 * carrying its class name. Types outside the handled set are written as their toString text and
 * come back as strings.
 */
package motive.ecosystem.datatypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import motive.java.text.UTCDateFormat;
import motive.logging.Log;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Converts maps, lists and simple values to and from a typed XML "result" tree.
 */
public class IntrospectHandler extends DatatypeHandler 
{
	private static final Log log = Log.getLog(IntrospectHandler.class);
	
	public Class getClassType() 
	{
		return Object.class;
	}

	
	public Object convertFromXMLNode(Node node, List subtypeHandlerList) 
	{
		// The node is expected to wrap the single result element that convertToXMLNode appends,
		// and decoding starts from that child.
		return getPropertyValueObject(node.getOwnerDocument(), DOMUtilities.getChildElement(node));
	}

    /**
     * Just return object
     */
    public Object convertFromObject(Object object, List list) {
    	return object;
    }
	
	
	public String getNodeName() 
	{
		return "introspect";
	}
	
	
	/**
	 * 
	 * @param object an Object class
	 * @param doc the Document used to create the nodes
	 */
    public Node convertToXMLNode(Document doc, Object object, List subtypeHandlerList) 
    {
    	if (log.isDebugEnabled())
    	{
    		log.debug(" ***IntrospectHandler*** - convertToXMLNode");
    	}
    	
    	
		if (doc == null) {
			if (log.isDebugEnabled())
	    	{
	    		log.debug(" ***IntrospectHandler*** - convertToXMLNode - XML document is null, throwing RuntimeException");
	    	}
			throw new RuntimeException("XML Document is null");
		}
		
		Node node = doc.createElement(getNodeName());
		// The top-level value gets no name attribute; for example a HashMap {"a" -> 1} becomes
		// <introspect><result type="java.util.Map"><result name="a"><value
		// type="java.lang.Integer">1</value></result></result></introspect>.
		node.appendChild(getPropertyValueResultXML(null, object, doc, null));
		
		return node;
    }
    
    
    private Object getPropertyValueObject(Document doc, Node context) 
    {
    	// Only the exact text "true" marks a null; this check comes first because null results
    	// carry neither a type nor a value child.
    	String isNull = DOMUtilities.readAttrFromNode(context, "null");
    	if (isNull != null && isNull.equals("true")) {
    		return null;
    	}
    	
    	String type = DOMUtilities.readAttrFromNode(context, "type");
    	Object result = null;
    	// A result without a type attribute holds a scalar, whose class name sits on its child
    	// value element rather than on the result itself.
    	if (type == null) {
    		Node valueElement = DOMUtilities.getChildElement(context);
    		String nodeText = DOMUtilities.readTextFromNode(doc, valueElement);
    		type = DOMUtilities.readAttrFromNode(valueElement, "type");
    		
    		if (String.class.getName().equals(type)) {
    			result = nodeText;
    		}
    		else if (Integer.class.getName().equals(type)) {
    			result = Integer.valueOf(nodeText);
    		}
    		else if (Boolean.class.getName().equals(type)) {
    			result = Boolean.valueOf(nodeText);
    		}
    		else if (Date.class.getName().equals(type)) {
    			result = UTCDateFormat.parseDate(nodeText);
    		}
    		else if (Float.class.getName().equals(type)) {
    			result = Double.valueOf(nodeText);
    		}
    		else if (Character.class.getName().equals(type)) {
    			// Only the first character of the text is kept.
    			result = new Character(nodeText.charAt(0));
    		}
    		else {
    			// Types with no branch, including the java.lang.Object label used for unhandled
    			// values, come back as their raw text.
    			result = nodeText;
    		}
    	}
    	else {
    		// Any map implementation other than LinkedHashMap or TreeMap was labelled
    		// java.util.Map and is rebuilt as a HashMap, so its ordering is not kept;
    		// LinkedHashMap keeps insertion order and TreeMap sorts the keys.
    		if (type.equals(Map.class.getName()) || 
    				type.equals(LinkedHashMap.class.getName()) ||
    				type.equals(TreeMap.class.getName())) {
    			Map map = null;
    			if (type.equals(LinkedHashMap.class.getName())) {
    				map = new LinkedHashMap();
    			}
    			else if (type.equals(TreeMap.class.getName())) {
    				map = new TreeMap();
    			}
    			else {
    				map = new HashMap();
    			}
    			
    			Element[] resultChildren = DOMUtilities.findChildElements(doc, context, "result");
    			if (resultChildren != null) {
    				for (int i = 0; i < resultChildren.length; i++) {
    					Element resultChild = resultChildren[i];
    					// Keys come from the name attribute, so every key returns as a string even
    					// if the original map used Integer keys, because encoding stored
    					// keyName.toString().
    					String key = DOMUtilities.readAttrFromNode(resultChild, "name");
    					map.put(key, getPropertyValueObject(doc, resultChild));
    				}
    			}
    			
    			result = map;
    		}
    		else {
    			// A type attribute naming neither a known map nor java.util.List leaves result
    			// null.
    			if (type.equals(List.class.getName())) {
    				List list = new ArrayList();
    				Element[] resultChildren = DOMUtilities.findChildElements(doc, context, "result");
        			if (resultChildren != null) {
        				for (int i = 0; i < resultChildren.length; i++) {
        					Element resultChild = resultChildren[i];
        					list.add(getPropertyValueObject(doc, resultChild));
        				}
        			}
        			result = list;
    			}
    		}
    	}
    	
    	return result;
    }
    
    
    /**
     * Recursively turns parameters, return values into node
     * (Object should consist of primary data types, Map, or List only)
     */
    private Node getPropertyValueResultXML(String name, Object value, Document doc, Node node)
    {
    	if (log.isDebugEnabled())
    	{
    		log.debug(" ***IntrospectHandler*** - getPropertyValueResultXML - name: " + name);
    	}
    	
    	String propertyType = null;
    	String strValue = null;
    	// Each call builds one result element, named when a map key is given, and returns it for
    	// the caller to append.
    	Element localNode = doc.createElement("result");
    	if (log.isDebugEnabled() && localNode == null)
    	{
    		log.debug(" ***IntrospectHandler*** - getPropertyValueResultXML - localNode is null");
    	}
    	
    	if (name != null) {
    		localNode.setAttribute("name", name);
    	}
    	
    	if(node == null){
    		if (log.isDebugEnabled())
        	{
        		log.debug(" ***IntrospectHandler*** - getPropertyValueResultXML - Node is null, creating node result");
        	}
    		node = doc.createElement("result");
    	}
    	
    	// A null value, including a null map entry or list item, becomes an empty result with
    	// null="true" and no type or value child.
    	if (value == null) {
    		if (log.isDebugEnabled())
        	{
        		log.debug(" ***IntrospectHandler*** - getPropertyValueResultXML - value is null, setting attribute null to true");
        	}
    		
    		localNode.setAttribute("null", "true");
    		return localNode;
    	}
    	
    	//handle if it's a map
    	if(value instanceof Map){
    		if (log.isDebugEnabled())
        	{
        		log.debug(" ***IntrospectHandler*** - getPropertyValueResultXML - value is a Map");
        	}
    		// The label decides which Map class decoding rebuilds; every Map other than these two
    		// is labelled java.util.Map.
    		if(value instanceof LinkedHashMap){
    			propertyType = LinkedHashMap.class.getName();
    		}
    		else if(value instanceof TreeMap){
    			propertyType = TreeMap.class.getName();
    		}
    		else {
    			propertyType = Map.class.getName();
    		}
    		
    		Map mpValue = (Map)value;
    		
    		if (log.isDebugEnabled())
        	{
        		log.debug(" ***IntrospectHandler*** - getPropertyValueResultXML - Map type " + propertyType);
        	}

    		Iterator it = mpValue.keySet().iterator();
    		while(it.hasNext())
    		{
    			Object keyName = it.next();
    			
    			if (log.isDebugEnabled())
            	{
    				if (keyName == null)
    				{
    					log.debug(" ***IntrospectHandler*** - getPropertyValueResultXML - looping on Map - key is null");
    				}
    				else
    				{
    					if (keyName instanceof String)
    					{
		            		log.debug(" ***IntrospectHandler*** - getPropertyValueResultXML - looping on Map - key: " + keyName.toString());
    					}
    					else
    					{
		            		log.debug(" ***IntrospectHandler*** - getPropertyValueResultXML - looping on Map - key is not a String: " + keyName.toString());
    					}
    				}
            	}
    			
    			if (log.isDebugEnabled())
            	{
            		log.debug(" ***IntrospectHandler*** - getPropertyValueResultXML - going to make recursive call for map");
            	}
        		// Each entry becomes a nested result named by the key's toString, in the map's
        		// iteration order; a null key gives a child with no name attribute.
        		localNode.appendChild(getPropertyValueResultXML(keyName == null ? null : keyName.toString(), mpValue.get(keyName), doc, node));
    		}
    		
    	}
    	//handle if it's a list
    	else if(value instanceof List){
    		if (log.isDebugEnabled())
        	{
        		log.debug(" ***IntrospectHandler*** - getPropertyValueResultXML - value is a List");
        	}
    		
    		// Every List implementation is labelled java.util.List and decodes as an ArrayList;
    		// items keep their order and carry no names.
    		propertyType = List.class.getName();
    		
    		List lsValue = (List)value;
    		
    		Iterator it = lsValue.iterator();
    		while(it.hasNext())
    		{
    			Object listValue = it.next();
    			
    			if (log.isDebugEnabled())
            	{
            		log.debug(" ***IntrospectHandler*** - getPropertyValueResultXML - going to make recursive call for list");
            	}
        		localNode.appendChild(getPropertyValueResultXML(null, listValue, doc, node));
    		}

    	}
    	else
    	{
    		// need to switch on possible datatypes
    		String type = "";
    		if (String.class.isInstance(value))
    		{
    			type = String.class.getName();
    			strValue = (String)value;
    		}
    		else if (Integer.class.isInstance(value))
    		{
    			type = Integer.class.getName();
    			strValue = value.toString();
    		}
    		else if (Boolean.class.isInstance(value))
    		{
    			type = Boolean.class.getName();
    			strValue = value.toString();
    		}
    		else if (Date.class.isInstance(value))
    		{
    			type = Date.class.getName();
    			// Dates are written in UTCDateFormat's text form, which the decoder parses with
    			// UTCDateFormat.parseDate.
    			strValue = UTCDateFormat.formatDate((Date)value);
    		}
    		else if (Double.class.isInstance(value))
    		{
    			// Double values are labelled java.lang.Float, which getPropertyValueObject reads
    			// back as Double.
    			type = Float.class.getName();
    			strValue = value.toString();
    		}
    		else if (Character.class.isInstance(value))
    		{
    			type = Character.class.getName();
    			strValue = value.toString();
    		}
    		else
    		{
    			// default to Object
    			type = Object.class.getName();
    			// Unhandled types, including java.lang.Float and Long, are stored by toString
    			// under the java.lang.Object label and decode as a String.
    			strValue = value.toString();
    		}
    		
    		
    		if (log.isDebugEnabled())
        	{
        		log.debug(" ***IntrospectHandler*** - getPropertyValueResultXML - result is of type: " + type  + " - value is " + strValue);
        	}
    		
    		Element element = doc.createElement("value");
        	// The scalar's type goes on the value element and the enclosing result keeps no type
        	// attribute, which is how the decoder tells scalars from maps and lists.
        	element.setAttribute("type", type); 
        	element.appendChild(doc.createTextNode(strValue));
        	localNode.appendChild(element);
    	}
    	
    	if (propertyType != null) 
    	{
    		localNode.setAttribute("type", propertyType);
    	}
    	
    	return localNode;
    }
    
    
    public static List getDataTypes()
    {
    	// Short labels, not the class names stored in type attributes; Arrays.asList makes the
    	// list fixed-size, so callers cannot add or remove entries.
    	List datatypes = Arrays.asList(
    			"String",
    			"Integer",
    			"Boolean",
    			"Date",
    			"Float",
    			"Character",
    			"Map",
    			"List"
    			);
    	
    	return datatypes;
    }
}
