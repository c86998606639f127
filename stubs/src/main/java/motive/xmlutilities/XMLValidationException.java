/* Stand-in for the maker's motive.xmlutilities.XMLValidationException (not available); written from its callers in this repository. */
package motive.xmlutilities;

import org.xml.sax.SAXException;

/**
 * A document that is not well formed or breaks its schema. getCause() is the SAXParseException.
 */
public class XMLValidationException extends SAXException {

    public XMLValidationException(String message, Exception cause) {
        super(message, cause);
    }
}
