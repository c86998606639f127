/* Stand-in for the maker's motive.xmlutilities.DOMHelper (not available); written from its callers in this repository. */
package motive.xmlutilities;

import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the child elements of a captured node. Lookups search the direct child elements of the
 * node last captured in the State; only when nothing was captured do they search the children of
 * the context argument. Names are matched against the local name.
 */
public class DOMHelper {

    /**
     * The node whose children are being read, plus the child elements visited so far, so that the
     * object model could tell which XML content it did not map.
     */
    public static class State {
        private Node node;
        private Set visited = new HashSet();

        public void capture(Node node) {
            this.node = node;
            visited.clear();
        }

        /** The matching children (only the first unless all), marked as visited. */
        Element[] find(Node context, String name, Set names, boolean all) {
            Element[] found = DOMUtilities.childElements(node != null ? node : context, name, names);
            if (!all && found.length > 1) {
                found = new Element[] {found[0]};
            }
            for (int i = 0; i < found.length; i++) {
                visited.add(found[i]);
            }
            return found;
        }
    }

    /** Text of the first matching child element (untrimmed), or null when there is none. */
    public static String extractElementValue(Document doc, Node context, String name, State state) {
        return DOMUtilities.readTextFromNode(doc, extractElement(doc, context, name, state));
    }

    /** Texts of all matching child elements in document order; empty when none. */
    public static String[] extractElementValues(Document doc, Node context, String name, State state) {
        Element[] elems = extractElements(doc, context, name, state);
        String[] values = new String[elems.length];
        for (int i = 0; i < elems.length; i++) {
            values[i] = elems[i].getTextContent();
        }
        return values;
    }

    /** The first matching child element, or null. */
    public static Element extractElement(Document doc, Node context, String name, State state) {
        return first(state.find(context, name, null, false));
    }

    /** The first child element whose name is in names, or null. */
    public static Element extractElement(Document doc, Node context, Set names, State state) {
        return first(state.find(context, null, names, false));
    }

    /** All matching child elements in document order; empty when none. */
    public static Element[] extractElements(Document doc, Node context, String name, State state) {
        return state.find(context, name, null, true);
    }

    public static Element[] extractElements(Document doc, Node context, Set names, State state) {
        return state.find(context, null, names, true);
    }

    /** The attribute value, or null when the attribute is absent. */
    public static String extractAttributeValue(Node node, String name) {
        return DOMUtilities.readAttrFromNode(node, name);
    }

    /** The text content of node, CDATA included. */
    public static String readTextFromNode(Document doc, Node node) {
        return DOMUtilities.readTextFromNode(doc, node);
    }

    private static Element first(Element[] elems) {
        return elems.length > 0 ? elems[0] : null;
    }
}
