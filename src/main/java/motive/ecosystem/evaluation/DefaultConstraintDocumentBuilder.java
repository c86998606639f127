package motive.ecosystem.evaluation;

import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import motive.ecosystem.IPersistable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Default builder named by ConstraintManager.DEFAULT_CONSTRAINT_DOCUMENT_BUILDER. The input
 * document has a root element "constraintDocument" holding, in this order, a "model", an
 * "overlay" and a "snapshot" element with a copy of the XML of the object found in the properties
 * under MODEL_DOC, OVERLAY_DOC and SNAPSHOT_OBJECT. An object may be given as an IPersistable or
 * as a DOM Document; an absent one leaves its element out.
 */
public class DefaultConstraintDocumentBuilder extends AbstractConstraintDocumentbBuilder {

    public DefaultConstraintDocumentBuilder(Map props) {
        super(props);
    }

    public ConstraintDocument newConstraintDocument() {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("constraintDocument");
            doc.appendChild(root);
            addDocument(doc, root, ConstraintManager.MODEL, properties.get(ConstraintManager.MODEL_DOC));
            addDocument(doc, root, ConstraintManager.OVERLAY, properties.get(ConstraintManager.OVERLAY_DOC));
            addDocument(doc, root, ConstraintManager.SNAPSHOT, properties.get(ConstraintManager.SNAPSHOT_OBJECT));
            return new ConstraintDocument(doc);
        } catch (Exception e) {
            throw new RuntimeException("Cannot build the constraint document", e);
        }
    }

    private void addDocument(Document doc, Element root, String name, Object source) {
        Document sourceDoc = null;
        if (source instanceof IPersistable) {
            sourceDoc = ((IPersistable) source).toDOM();
        } else if (source instanceof Document) {
            sourceDoc = (Document) source;
        }
        if (sourceDoc == null || sourceDoc.getDocumentElement() == null) {
            return;
        }
        Element element = doc.createElement(name);
        element.appendChild(doc.importNode(sourceDoc.getDocumentElement(), true));
        root.appendChild(element);
    }
}
