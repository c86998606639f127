package motive.ecosystem.datatypes;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * A map whose keys are strings. Each key is written as the text of its key element.
 */
public class StringToObjectMapHandler extends MapHandler {

	protected Node convertMapKeyToXMLNode(Document xmlDoc, Object mapKey) {
		return xmlDoc.createTextNode(mapKey.toString());
	}

	protected Object convertXMLNodeToMapKey(Node xmlNode) {
		// An empty key element reads back as "".
		if (xmlNode.getFirstChild() == null || xmlNode.getFirstChild().getNodeValue() == null) {
			return "";
		}
		return xmlNode.getFirstChild().getNodeValue();
	}
}
