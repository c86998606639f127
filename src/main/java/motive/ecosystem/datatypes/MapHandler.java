/*
 * Converts java.util.Map values to and from a map element holding pair, key and value children,
 * and coerces lists, arrays and Rhino NativeArray objects into maps. A subclass supplies the key
 * conversion through the two abstract hooks. Values go through a handler taken from the head of
 * the subtype handler list, and the rest of the list is passed down for nested types. Both XML
 * paths build a LinkedHashMap, so entry order follows the order of the document or of iteration,
 * and both log their elapsed time when info logging is enabled.
 */
package motive.ecosystem.datatypes;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import motive.ecosystem.constraints.ContainsKeyFunction;
import motive.ecosystem.constraints.ContainsValueFunction;
import motive.logging.Log;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeJavaObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class MapHandler extends DatatypeHandler {
	
	/**Class logger*/
	private static final Log log = Log.getLog(MapHandler.class);

	public Class getClassType() {
		return Map.class;
	}
	
	/**
	 * Hook that turns one map key into the node appended inside the key element; convertToXMLNode
	 * calls it once per entry.
	 */
	protected abstract Node convertMapKeyToXMLNode (Document xmlDoc, Object mapKey);
	
	/**
	 * Inverse hook: it receives the key element itself, not the node that convertMapKeyToXMLNode
	 * produced inside it, and must return the key object.
	 */
	protected abstract Object convertXMLNodeToMapKey (Node xmlNode);

	/**
	 * The same element names are used for reading and writing, so changing one side alone breaks
	 * round trips.
	 */
	private String PAIR_TAG = "pair";
	private String KEY_TAG = "key";
	private String VALUE_TAG = "value";
	
/*
  ///////////////////////////
 // JMM XML Representation //
///////////////////////////	
	<map>
		<pair>
			<key></key>
			<value></value>
		</pair>
		<pair>
			<key></key>
			<value></value>
		</pair>
	</map>
*/
	
	public Object convertFromXMLNode (Node xmlNode, List subtypeHandlerList) {
		// A missing node or an element with no children yields an empty map rather than null.
		if (xmlNode == null || xmlNode.getFirstChild() == null) {
			return new LinkedHashMap();
		}
		long startTime = System.currentTimeMillis();
		
		Map map = new LinkedHashMap();
		List subSubtypeHandlerList = null;
		// subList is a view in which the head handles values and the tail is handed down. With [A,
		// B], values use A and nested conversion receives [B].
		if (subtypeHandlerList != null && subtypeHandlerList.size() > 0) {
			subSubtypeHandlerList = subtypeHandlerList.subList(1, subtypeHandlerList.size());
		}
		DatatypeHandler subtypeHandler;
		// A null or empty handler list leaves subSubtypeHandlerList null, so DefaultHandler is
		// used; it is also used when the head is not a DatatypeHandler.
		if (subSubtypeHandlerList != null && subtypeHandlerList.get(0) instanceof DatatypeHandler) {
			subtypeHandler = (DatatypeHandler)subtypeHandlerList.get(0);
		} else {
			subtypeHandler = new DefaultHandler();
		}
		// Only pair children are read, so whitespace text nodes and other elements are skipped.
		for (Node child = xmlNode.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeName().equals(PAIR_TAG)) {
				NodeList children = child.getChildNodes();
				Node key = null;
				Node valueData = null;
				for( int i = 0; i < children.getLength(); ++i) {
					// If a pair has several key elements, the last one wins.
					if (children.item(i).getNodeName().equals(KEY_TAG)) {
						key = children.item(i);
					}
					if (children.item(i).getNodeName().equals(VALUE_TAG)) {
						Node value = children.item(i);
                        // Value data is the child of value whose name equals the value handler's
                        // node name; with several matches the last is kept, with none the pair is
                        // dropped below.
                        for( int j = 0; j < value.getChildNodes().getLength(); ++j ) {
                            if (value.getChildNodes().item(j).getNodeName().equals(subtypeHandler.getNodeName())) {
                                valueData = value.getChildNodes().item(j);
                            }
                        }
					}
				}
				// Incomplete pairs are skipped silently. A duplicate key overwrites the earlier
				// value but keeps its original position in the LinkedHashMap.
				if (key != null && valueData != null) {
					map.put(convertXMLNodeToMapKey(key), subtypeHandler.convertFromXMLNode(valueData, subSubtypeHandlerList));
				}
			}
		}
        
        if( log.isInfoEnabled() ) {
        	infoTimer(startTime, "Time to convertFromXMLNode (Map)", log);
        }
		return map;
	}
	
	public Node convertToXMLNode (Document xmlDoc, Object javaObject, List subtypeHandlerList) {
		if (xmlDoc == null) {
			throw new RuntimeException("XML Document is null");
		}
        // A null map is written as an empty map element; a non-Map argument fails the cast with
        // ClassCastException.
        Map map = (Map)javaObject;
        if (map == null) {
    		map = new LinkedHashMap();
        }
		long startTime = System.currentTimeMillis();
		
        Node mapNode = xmlDoc.createElement(getNodeName());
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
        Iterator iterator = map.entrySet().iterator();
        Map.Entry entry;

	    while (iterator.hasNext()) {
	        entry = (Map.Entry) iterator.next();

            Node rowNode = xmlDoc.createElement(PAIR_TAG);
	        Node keyNode = xmlDoc.createElement(KEY_TAG);
	        Node valueNode = xmlDoc.createElement(VALUE_TAG);

	        keyNode.appendChild(convertMapKeyToXMLNode(xmlDoc, entry.getKey()));
	        // The value handler receives the remaining handler list, mirroring the read side so
	        // nested types round-trip.
	        valueNode.appendChild(subtypeHandler.convertToXMLNode(xmlDoc, entry.getValue(), subSubtypeHandlerList));

	        rowNode.appendChild(keyNode);
	        rowNode.appendChild(valueNode);

            mapNode.appendChild(rowNode);
	    }
        
        if( log.isInfoEnabled() ) {
        	infoTimer(startTime, "Time to convertToXMLNode (Map)", log);
		}
    
		return mapNode;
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

		// Maps are returned as they are, and their values are not run through the subtype handler.
		if (object instanceof Map) {
			return object;
		} else if (object instanceof List) {
			// List and array indices become string keys, so ["a","b"] gives {"0": converted "a",
			// "1": converted "b"} in index order.
			LinkedHashMap map = new LinkedHashMap();
			for (int i = 0; i < ((List)object).size(); i++) {
				map.put(""+i,subtypeHandler.convertFromObject(((List)object).get(i), subSubtypeHandlerList));
			}
			return map;
		} else if (object instanceof Object[]) {
			LinkedHashMap map = new LinkedHashMap();
			for (int i = 0; i < ((Object[])object).length; i++) {
				map.put(""+i,subtypeHandler.convertFromObject(((Object[])object)[i], subSubtypeHandlerList));
			}
			return map;
		} else if (object instanceof NativeArray) {
			// The NativeArray branch builds a HashMap, so order is not kept, and values are only
			// unwrapped from NativeJavaObject, never passed to the subtype handler.
			Map javaMap = new HashMap();
			NativeArray array = (NativeArray) object;
			Object[] ids = array.getIds();
			for (int i=0; i<ids.length; i++) {
				String strKey = "";
				Object obj = null;
				if (ids[i] instanceof String) {
					strKey = (String) ids[i];
					obj = array.get(strKey, null);
				}else {
					strKey = ids[i].toString();
					// Non-string ids are cast to Integer and looked up by index; any other id type
					// throws ClassCastException.
					int itemKey = (Integer) ids[i];
					obj = array.get(itemKey,null);
				}
				if (obj instanceof NativeJavaObject) {
					obj = ((NativeJavaObject) obj).unwrap();
				}
				javaMap.put(strKey, obj);
			}
			return javaMap;
		} else {
			// Any other input, including null, gives null.
			return null;
		}
	}
	
	/**
	 * Adds the containsKey and containsValue operators to those inherited from the base handler.
	 */
	public List initOperators() {
		List operators = super.initOperators();
		operators.add(ContainsKeyFunction.operator());
		operators.add(ContainsValueFunction.operator());
		return operators;
	}

	public String getNodeName() {
		return "map";
	}
}
