/*
 * A string handler that stores its text in a CDATA section after XMLUtilities.encodeCDATA, and
 * applies decodeCDATA when reading, so both directions must use the same encoding pair. Operators
 * and validity checks come from StringHandler.
 */
package motive.ecosystem.datatypes;

import java.util.List;

import motive.xmlutilities.XMLUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class XMLStringHandler extends StringHandler {


	public Object convertFromXMLNode (Node xmlNode, List subtypeHandlerList) {
		if (xmlNode == null) {
			return null;
		}
		else if (xmlNode.getFirstChild() == null) {
			return "";
		}
		String value = xmlNode.getFirstChild().getNodeValue();
		// Text is decoded from the first child only, matching the single CDATA section the writer
		// appends.
		return XMLUtilities.decodeCDATA(value);
	}
	public Node convertToXMLNode(Document xmlDoc, Object object, List subtypeHandlerList) {
		if (xmlDoc == null) {
			throw new RuntimeException("XML Document is null");
		}
		// A null object is written as an element with an empty CDATA section, and the encoding is
		// applied only to non-null values.
		String stringValue = "";
		if (object != null) {
			stringValue = object.toString();
			stringValue = XMLUtilities.encodeCDATA(stringValue);
		}
		Node node = xmlDoc.createElement(getNodeName());
		node.appendChild(xmlDoc.createCDATASection(stringValue));
		return node;
	}
}
