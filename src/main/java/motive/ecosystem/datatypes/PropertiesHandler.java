/*
 * Converts java.util.Properties to and from the same pair, key and value XML shape used for maps,
 * but with plain string keys and values and no subtype handlers. Writing stores each key as a text
 * node and each value as a CDATA section. Reading takes the value of the first child node of each
 * key and value element.
 */
package motive.ecosystem.datatypes;

import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PropertiesHandler extends DatatypeHandler {
	
	private String PAIR_TAG = "pair";
	private String KEY_TAG = "key";
	private String VALUE_TAG = "value";
	
	@Override
	public Class getClassType() {
		return Properties.class;
	}

	@Override
	public Object convertFromXMLNode(Node xmlNode, List subtypeHandlerList) {
		if (xmlNode == null) {
			return null;
		}
		Properties properties = new Properties();
		// Only pair children are considered; other nodes between pairs are ignored.
		for (Node child = xmlNode.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeName().equals(PAIR_TAG)) {
				NodeList children = child.getChildNodes();
				String key = null;
				String value = null;
				for (int i = 0; i < children.getLength(); ++i) {
					if (children.item(i).getNodeName().equals(KEY_TAG)) {
						// Only the first child node is read, so for key or value elements with
						// several child nodes just that first node's value is used.
						if (children.item(i).getFirstChild() != null) {
							key = children.item(i).getFirstChild().getNodeValue();
						}
					}
					if (children.item(i).getNodeName().equals(VALUE_TAG)) {
						if (children.item(i).getFirstChild() != null) {
							value = children.item(i).getFirstChild().getNodeValue();
						}
					}
				}
				// A pair without key text is dropped, and missing value text becomes "", so
				// <pair><key>a</key><value/></pair> sets a to "".
				if (key != null) {
					if (value == null) {
						value = "";
					}
					properties.setProperty(key, value);
				}
			}
		}
		return properties;
	}

	@Override
	public Node convertToXMLNode(Document xmlDoc, Object javaObject,
			List subtypeHandlerList) {
		if (xmlDoc == null) {
			throw new RuntimeException("XML Document is null");
		}
		Properties properties = (Properties)javaObject;
		Node propertiesNode = xmlDoc.createElement(getNodeName());
		if (properties != null) {
			// propertyNames also yields keys from the defaults, and getProperty resolves them, so
			// defaults are written out as ordinary pairs.
			Enumeration enumeration = properties.propertyNames();
			while(enumeration.hasMoreElements()) {
				Node rowNode = xmlDoc.createElement(PAIR_TAG);
				Node keyNode = xmlDoc.createElement(KEY_TAG);
				String key = (String) enumeration.nextElement();
				keyNode.appendChild(xmlDoc.createTextNode(key));
				Node valueNode = xmlDoc.createElement(VALUE_TAG);
				valueNode.appendChild(xmlDoc.createCDATASection(properties.getProperty(key)));
				rowNode.appendChild(keyNode);
				rowNode.appendChild(valueNode);
				
				propertiesNode.appendChild(rowNode);
			}
		}
		
		return propertiesNode;
	}

	@Override
	public Object convertFromObject(Object object, List subtypeHandlerList) {
		// Only real Properties instances are accepted; nothing else is converted.
		if (object instanceof Properties) {
			return object;
		} else {
			return null;
		}
	}

}
