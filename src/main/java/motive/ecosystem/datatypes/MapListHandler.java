/*
 * Handles a list whose elements are all maps by delegating to ListHandler with a
 * StringToObjectMapHandler placed ahead of the caller's subtype handlers, so each element is
 * written and read as a string-keyed map. isCorrectType accepts a list only when every element is
 * a Map. convertFromObject converts each element through StringToObjectMapHandler and gives up
 * entirely if any element fails.
 */
package motive.ecosystem.datatypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import motive.logging.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class MapListHandler extends DatatypeHandler {
	
	/**Class logger*/
	@SuppressWarnings("unused")
	private static final Log log = Log.getLog(MapListHandler.class);

	@Override
	public Class getClassType() {
		return List.class;
	}

	@Override
	public boolean isCorrectType(Object object) {
		// if not a list or contains objects other than a map return false
		if (!(object instanceof List)) return false;
		// An empty list passes, since the loop finds no non-Map element.
		List list = (List)object;
		for (int i=0; i<list.size();i++) {
			if (!(list.get(i) instanceof Map)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public Node convertToXMLNode(Document doc, Object object,
			List subtypeHandlerList) {
		// add a string-to-object map handler to the front of the list
		List newSubtypeHandlerList = new ArrayList();
		// The new list is [StringToObjectMapHandler, caller's handlers...]. Unlike the other
		// handlers, a null subtypeHandlerList here throws NullPointerException at size().
		newSubtypeHandlerList.add(new StringToObjectMapHandler());
		for (int i=0;i<subtypeHandlerList.size();i++) {
			newSubtypeHandlerList.add(subtypeHandlerList.get(i));
		}
		
		return new ListHandler().convertToXMLNode(doc, object, newSubtypeHandlerList);
	}

	@Override
	public Object convertFromXMLNode(Node node, List subtypeHandlerList) {
		List newSubtypeHandlerList = new ArrayList();
		// Built the same way as on the write side, so reading sees the same handler chain that
		// produced the XML.
		newSubtypeHandlerList.add(new StringToObjectMapHandler());
		for (int i=0;i<subtypeHandlerList.size();i++) {
			newSubtypeHandlerList.add(subtypeHandlerList.get(i));
		}
		
		return new ListHandler().convertFromXMLNode(node, newSubtypeHandlerList);
	}

	@Override
	public Object convertFromObject(Object object, List subtypeHandlerList) {
		if (!(object instanceof List) && !(object instanceof Object[])) {
			return null;
		}
		// The caller's handler list is passed to the map handler unchanged, not shifted.
		StringToObjectMapHandler sm = new StringToObjectMapHandler();
		List rc = new ArrayList();
		if (object instanceof List) {
			List list = (List) object;
			for (int i=0; i<list.size(); i++) {
				Object o = sm.convertFromObject(list.get(i), subtypeHandlerList);
				// A single element that cannot be converted makes the whole result null rather
				// than a partial list.
				if (o == null) return null;
				rc.add(o);
			}
		} else {
			Object[] array = (Object[]) object;
			for (int i=0; i<array.length; i++) {
				Object o = sm.convertFromObject(array[i], subtypeHandlerList);
				if (o == null) return null;
				rc.add(o);
			}
		}
		return rc;
	}

	@Override
	public String getNodeName() {
		return "list";
	}

}
