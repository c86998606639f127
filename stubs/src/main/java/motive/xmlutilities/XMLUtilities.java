/* Stand-in for the maker's motive.xmlutilities.XMLUtilities (not available); written from its callers in this repository. */
package motive.xmlutilities;

/**
 * Text helpers for XML content.
 */
public class XMLUtilities {

    /** Drops every character that XML 1.0 does not allow (control characters, unpaired surrogates, FFFE/FFFF). */
    public static String stripInvalidXMLChars(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); ) {
            int c = text.codePointAt(i);
            i += Character.charCount(c);
            if (c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xD7FF)
                    || (c >= 0xE000 && c <= 0xFFFD) || (c >= 0x10000 && c <= 0x10FFFF)) {
                sb.appendCodePoint(c);
            }
        }
        return sb.toString();
    }

    /**
     * Makes text safe for a single CDATA section: "&" becomes "&amp;" and the closing sequence
     * "]]>" becomes "]]&gt;". decodeCDATA reverses it.
     */
    public static String encodeCDATA(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("&", "&amp;").replace("]]>", "]]&gt;");
    }

    public static String decodeCDATA(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("]]&gt;", "]]>").replace("&amp;", "&");
    }
}
