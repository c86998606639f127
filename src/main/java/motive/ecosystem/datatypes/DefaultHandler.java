package motive.ecosystem.datatypes;

import java.util.List;

import org.w3c.dom.Node;

/**
 * Handler for values of no particular type: values are kept as they are and read back from XML
 * as text. Subclasses that only override convertFromObject (such as BooleanHandler) get their own
 * type back from XML as well.
 */
public class DefaultHandler extends DatatypeHandler {

	public Class getClassType() {
		return Object.class;
	}

	/**
	 * Reads the text (or CDATA) of the value node and passes it through convertFromObject. A
	 * missing node yields null, an empty node "".
	 */
	public Object convertFromXMLNode(Node node, List subtypeHandlerList) {
		if (node == null) {
			return null;
		}
		String text = "";
		if (node.getFirstChild() != null && node.getFirstChild().getNodeValue() != null) {
			text = node.getFirstChild().getNodeValue();
		}
		return convertFromObject(text, subtypeHandlerList);
	}

	/**
	 * Any string is accepted.
	 */
	public boolean isValidStringRepresentation(String s) {
		return true;
	}
}
