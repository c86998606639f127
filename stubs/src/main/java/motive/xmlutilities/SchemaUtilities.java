/* Stand-in for the maker's motive.xmlutilities.SchemaUtilities (not available); written from its callers in this repository. */
package motive.xmlutilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * xsd:dateTime conversion. Dates are written in UTC with milliseconds, e.g. 2024-01-31T12:00:00.000Z;
 * any xsd:dateTime form is read.
 */
public class SchemaUtilities {

    public static String formatDateTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /** Returns null for null text; text that is not an xsd:dateTime throws ParseException. */
    public static Date parseDateTime(String text) throws ParseException {
        if (text == null) {
            return null;
        }
        XMLGregorianCalendar cal = null;
        try {
            cal = DatatypeFactory.newInstance().newXMLGregorianCalendar(text.trim());
        } catch (IllegalArgumentException e) {
            // left null, reported below
        } catch (DatatypeConfigurationException e) {
            throw new RuntimeException(e);
        }
        if (cal == null || !DatatypeConstants.DATETIME.equals(cal.getXMLSchemaType())) {
            throw new ParseException("Not an xsd:dateTime: " + text, 0);
        }
        return cal.toGregorianCalendar().getTime();
    }
}
