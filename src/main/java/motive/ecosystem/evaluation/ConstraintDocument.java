/*
 * Keeps the DOM document passed to the constructor, unchanged, for later reading.
 */
package motive.ecosystem.evaluation;

import org.w3c.dom.Document;

public class ConstraintDocument {

    private Document inputDocument;
    
    public ConstraintDocument(Document doc) {
        this.inputDocument = doc;
    }

    /**
     * @return the input document
     */
    public Document getInputDocument() {
        return inputDocument;
    }
}
