/* Stand-in for the maker's motive.xmlutilities.SchemaValidatingDOMParser (not available); written from its callers in this repository. */
package motive.xmlutilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Namespace-aware DOM parser that checks the document against an XML schema, when one is given
 * and validation is on. A document that is not well formed or not valid throws an
 * XMLValidationException whose cause is the SAXParseException.
 */
public class SchemaValidatingDOMParser {

    private static final ErrorHandler THROWING_HANDLER = new ErrorHandler() {
        public void warning(SAXParseException e) {
        }
        public void error(SAXParseException e) throws SAXException {
            throw e;
        }
        public void fatalError(SAXParseException e) throws SAXException {
            throw e;
        }
    };

    private URL schema;
    private EntityResolver resolver;
    private boolean validating;

    /** schema and resolver may be null; validation is on when a schema is given. */
    public static SchemaValidatingDOMParser newInstance(URL schema, EntityResolver resolver) {
        SchemaValidatingDOMParser parser = new SchemaValidatingDOMParser();
        parser.schema = schema;
        parser.resolver = resolver;
        parser.validating = schema != null;
        return parser;
    }

    public void setValidating(boolean validating) {
        this.validating = validating;
    }

    public Document parse(InputStream in) throws IOException, SAXException {
        return parse(new InputSource(in));
    }

    public Document parse(Reader in) throws IOException, SAXException {
        return parse(new InputSource(in));
    }

    public Document parse(InputSource in) throws IOException, SAXException {
        try {
            DocumentBuilder builder = DOMUtilities.getDocumentBuilder();
            builder.setErrorHandler(THROWING_HANDLER);
            if (resolver != null) {
                builder.setEntityResolver(resolver);
            }
            Document doc = builder.parse(in);
            if (validating && schema != null) {
                SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(schema)
                        .newValidator().validate(new DOMSource(doc));
            }
            return doc;
        } catch (SAXParseException e) {
            throw new XMLValidationException(e.getMessage(), e);
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        }
    }
}
