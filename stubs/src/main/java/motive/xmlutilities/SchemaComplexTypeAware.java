/* Stand-in for the maker's motive.xmlutilities.SchemaComplexTypeAware (not available); written from its callers in this repository. */
package motive.xmlutilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Maps one schema complex type to and from its Java object.
 */
public interface SchemaComplexTypeAware {

    /** Builds a new object from the element context. */
    Object extract(Document doc, Node context);

    /** Fills theObject from the element context. */
    void extractInto(Document doc, Node context, Object theObject);

    /** Writes theObject as a new element under parent (which may be the document) and returns it. */
    Element insert(Document doc, Node parent, Object theObject);
}
