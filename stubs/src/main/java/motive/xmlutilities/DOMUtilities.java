/* Stand-in for the maker's motive.xmlutilities.DOMUtilities (not available); written from its callers in this repository. */
package motive.xmlutilities;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * DOM building, lookup and serialization helpers. Child lookups look at direct child elements and
 * match the local name (the node name for elements made without namespaces).
 */
public class DOMUtilities {

    // ---- building

    /** Appends a new element to parent (the document itself for the document element) and returns it. */
    public static Element insertElement(Document doc, Node parent, String name) {
        Element elem = doc.createElement(name);
        parent.appendChild(elem);
        return elem;
    }

    /** A null text gives an empty element. */
    public static Element insertElement(Document doc, Node parent, String name, String text) {
        return insertElement(doc, parent, name, text, false);
    }

    public static Element insertElement(Document doc, Node parent, String name, String text, boolean asCDATA) {
        Element elem = insertElement(doc, parent, name);
        if (text != null) {
            elem.appendChild(asCDATA ? doc.createCDATASection(text) : doc.createTextNode(text));
        }
        return elem;
    }

    public static Element insertElement(Document doc, Node parent, String name, boolean value) {
        return insertElement(doc, parent, name, String.valueOf(value));
    }

    public static Element insertElement(Document doc, Node parent, String name, int value) {
        return insertElement(doc, parent, name, String.valueOf(value));
    }

    /** Each map entry becomes an attribute; entries with a null value are left out. */
    public static Element insertElement(Document doc, Node parent, String name, Map attributes) {
        return insertElement(doc, parent, name, attributes, null);
    }

    public static Element insertElement(Document doc, Node parent, String name, Map attributes, String text) {
        Element elem = insertElement(doc, parent, name, text);
        if (attributes != null) {
            for (Iterator it = attributes.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry e = (Map.Entry) it.next();
                if (e.getValue() != null) {
                    elem.setAttribute(e.getKey().toString(), e.getValue().toString());
                }
            }
        }
        return elem;
    }

    /** The caller attaches the attribute with setAttributeNode. */
    public static Attr createAttribute(Document doc, String name, String value) {
        Attr attr = doc.createAttribute(name);
        attr.setValue(value);
        return attr;
    }

    /** The element is not attached; the caller appends it. */
    public static Element createCDATAElement(Document doc, String name, String text) {
        Element elem = doc.createElement(name);
        if (text != null) {
            elem.appendChild(doc.createCDATASection(text));
        }
        return elem;
    }

    public static Document createEmptyDocument() throws ParserConfigurationException {
        return getDocumentBuilder().newDocument();
    }

    /** A new namespace-aware, non-validating builder. */
    public static DocumentBuilder getDocumentBuilder() throws ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder();
    }

    // ---- serialization

    /** Indented UTF-8 output without line wrapping, so text content is written unchanged. */
    public static OutputFormat createReadableOutputFormat(Document doc) {
        OutputFormat format = new OutputFormat(doc, "UTF-8", true);
        format.setIndent(2);
        format.setLineWidth(0);
        return format;
    }

    public static void serialize(Document doc, OutputFormat format, Writer out) throws IOException {
        new XMLSerializer(out, format).serialize(doc);
    }

    public static void serialize(Document doc, OutputFormat format, OutputStream out) throws IOException {
        new XMLSerializer(out, format).serialize(doc);
    }

    // ---- lookup

    /** The first child element of node (for a Document, its document element), or null. */
    public static Element getChildElement(Node node) {
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    /** All child elements with that name, in document order; empty when none. */
    public static Element[] findChildElements(Document doc, Node parent, String name) {
        return childElements(parent, name, null);
    }

    public static Element[] extractElements(Document doc, Element parent, String name) {
        return childElements(parent, name, null);
    }

    /** Text of the first child element with that name, or null when there is none. */
    public static String extractElementValue(Document doc, Element parent, String name) {
        return readTextFromNode(doc, readNodeByName(doc, parent, name));
    }

    /** The first child element with that name, or null. */
    public static Node readNodeByName(Document doc, Element parent, String name) {
        Element[] elems = childElements(parent, name, null);
        return elems.length > 0 ? elems[0] : null;
    }

    /** The attribute value, or null when node has no such attribute. */
    public static String readAttrFromNode(Node node, String name) {
        if (node instanceof Element && ((Element) node).hasAttribute(name)) {
            return ((Element) node).getAttribute(name);
        }
        return null;
    }

    /** The text content of node, CDATA included; null for a null node. */
    public static String readTextFromNode(Document doc, Node node) {
        return node == null ? null : node.getTextContent();
    }

    /** Child elements of parent named name, or whose name is in names; empty for a null parent. */
    static Element[] childElements(Node parent, String name, Set names) {
        List list = new ArrayList();
        if (parent != null) {
            for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    String local = n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
                    if (names != null ? names.contains(local) : local.equals(name)) {
                        list.add(n);
                    }
                }
            }
        }
        return (Element[]) list.toArray(new Element[list.size()]);
    }
}
