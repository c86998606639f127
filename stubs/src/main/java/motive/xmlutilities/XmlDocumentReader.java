/* Stand-in for the maker's motive.xmlutilities.XmlDocumentReader (not available); written from its callers in this repository. */
package motive.xmlutilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses a document and hands it to the subclass's read(Document, Object). The schema xsdName is
 * looked up next to the anchor class; when it is found the document is validated against it,
 * otherwise it is only parsed. Bad documents throw XMLValidationException.
 */
public abstract class XmlDocumentReader {

    private final Class anchor;
    private final String xsdName;

    protected XmlDocumentReader(Class anchor, String xsdName) {
        this(null, anchor, xsdName);
    }

    /** entryName is not used by this stand-in; no caller in the repository supplies one. */
    protected XmlDocumentReader(String entryName, Class anchor, String xsdName) {
        this.anchor = anchor;
        this.xsdName = xsdName;
    }

    /** Builds the object from doc when data is null, otherwise fills data; returns the result. */
    protected abstract Object read(Document doc, Object data);

    public Object read(File file) throws SAXException, IOException {
        return read(file, null);
    }

    public Object read(InputStream in) throws SAXException, IOException {
        return read(in, null);
    }

    public Object read(Reader in) throws SAXException, IOException {
        return read(in, null);
    }

    public Object read(File file, Object data) throws SAXException, IOException {
        return read(parser().parse(new InputSource(file.toURI().toString())), data);
    }

    public Object read(InputStream in, Object data) throws SAXException, IOException {
        return read(parser().parse(in), data);
    }

    public Object read(Reader in, Object data) throws SAXException, IOException {
        return read(parser().parse(in), data);
    }

    private SchemaValidatingDOMParser parser() {
        URL schema = (xsdName == null || anchor == null) ? null : anchor.getResource(xsdName);
        return SchemaValidatingDOMParser.newInstance(schema, null);
    }
}
