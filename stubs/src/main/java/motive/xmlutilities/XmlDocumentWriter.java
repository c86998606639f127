/* Stand-in for the maker's motive.xmlutilities.XmlDocumentWriter (not available); written from its callers in this repository. */
package motive.xmlutilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.serialize.OutputFormat;
import org.w3c.dom.Document;

/**
 * Builds a document with the subclass's write(Document, Object) and serializes it as UTF-8,
 * indented when pretty printing is on. Output is not validated, so the anchor class and schema
 * name are not used.
 */
public abstract class XmlDocumentWriter {

    private boolean prettyPrint;

    protected XmlDocumentWriter(Class anchor, String xsdName) {
    }

    /** Writes data into the empty document doc. */
    public abstract void write(Document doc, Object data);

    public void setPrettyPrint(boolean prettyPrint) {
        this.prettyPrint = prettyPrint;
    }

    public Document writeDocument(Object data) throws IOException, ParserConfigurationException {
        Document doc = DOMUtilities.createEmptyDocument();
        write(doc, data);
        return doc;
    }

    public String write(Object data) throws IOException, ParserConfigurationException {
        StringWriter out = new StringWriter();
        Document doc = writeDocument(data);
        DOMUtilities.serialize(doc, format(doc), out);
        return out.toString();
    }

    public void write(Writer out, Object data) throws IOException {
        Document doc = document(data);
        DOMUtilities.serialize(doc, format(doc), out);
    }

    public void write(OutputStream out, Object data) throws IOException {
        Document doc = document(data);
        DOMUtilities.serialize(doc, format(doc), out);
    }

    public void write(File file, Object data) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            write(out, data);
        } finally {
            out.close();
        }
    }

    private Document document(Object data) throws IOException {
        try {
            return writeDocument(data);
        } catch (ParserConfigurationException e) {
            throw new RuntimeException(e);
        }
    }

    private OutputFormat format(Document doc) {
        return prettyPrint ? DOMUtilities.createReadableOutputFormat(doc) : new OutputFormat(doc, "UTF-8", false);
    }
}
