package motive.ecosystem.datatypes;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import motive.ecosystem.constraints.GreaterThanEqualToOperator;
import motive.ecosystem.constraints.GreaterThanOperator;
import motive.ecosystem.constraints.LessThanEqualToOperator;
import motive.ecosystem.constraints.LessThanOperator;
import motive.ecosystem.dscript.CalendarParser;
import motive.java.text.UTCDateFormat;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Besides Date values, the keyword NOW is carried through as the string "NOW" rather than a fixed
 * time.
 */
public class DateHandler extends DatatypeHandler {
    public static final String DATE_NOW = "NOW";
    /**
	 * Returns the Java Class type handled by this representation.
	 *
	 * @return the Java Class type handled by this represetation
	 */
	public Class getClassType() {
		return Date.class;
	}

	/**
	 * Returns the Java object represented by the specified XMLNode.
	 *
	 * @param node the node containing the value representation
	 * @param subtypeHandlerList the subtype handlers
	 *
	 * @return the relevant Java object
	 */
	public Object convertFromXMLNode(Node node, List subtypeHandlerList) {
        Object result = null;
		if ((node != null) && (node.getFirstChild() != null) &&
			(node.getFirstChild().getNodeValue() != null)){
			try {
				//TODO: Remove leading/trailing white space of node value first
                String nodeValue = node.getFirstChild().getNodeValue();
                // The match ignores case, and the stored value is always the canonical "NOW".
                if (DATE_NOW.equalsIgnoreCase(nodeValue)) {
                    result = DATE_NOW;
                } else if (DateHandler.isUTCDate(nodeValue)) {
					result = UTCDateFormat.parseDate(nodeValue);
				} else {
					// legacy date format
					result = DateFormat.getDateTimeInstance (DateFormat.LONG, DateFormat.LONG).parse (node.getFirstChild ().getNodeValue ());
				}
			} catch (Exception e) {
				return null;
			}
		}
        return result;
	}

	/**
	 * Converts a Java object to an XML representation .
	 *
	 * @param doc the XML Document to extend
	 * @param object the object to represent as XML
	 * @param subtypeHandlerList the subtype handlers
	 *
	 * @return the relevant XML representation
	 * @throws RuntimeException if the XML document is null
	 */
	public Node convertToXMLNode(Document doc, Object object, List subtypeHandlerList) {
		if (doc == null) {
			throw new RuntimeException("XML Document is null");
		}
		String stringValue = "";
		// Dates are written in UTC form and strings such as NOW pass through as is. Anything else,
		// including null, becomes an empty text node.
		if (object instanceof Date) {
			stringValue = UTCDateFormat.formatDate((Date) object);
		} else if (object instanceof String) {
			stringValue = (String) object;
		}

		Node node = doc.createElement(getNodeName());
		node.appendChild(doc.createTextNode(stringValue));
		return node;
	}

	/**
	 * Converts a Java object to an instance of the associated Java class.
	 *
	 * @param object the Java object to convert
	 * @param subtypeHandlerList the subtype handlers
	 *
	 * @return the object which is an instance of the associated Java class
	 */
	public Object convertFromObject(Object object, List subtypeHandlerList) {
		if (object instanceof Date) {
			return object;
		}
        if (object instanceof String) {
            // If the legacy format string representation of the date, such as 'January 5, 2005 0:16:34 AM PST',
            // try to parse it and return a Date
            if (DATE_NOW.equalsIgnoreCase((String) object)) {
                return DATE_NOW;
            }
            SimpleDateFormat df = new SimpleDateFormat();
            String input = (String) object;
            try {
                // The GMT offset is removed so that the zone name in parentheses alone sets the
                // zone for the pattern.
                if (input.matches ("[a-zA-Z]{3} [a-zA-Z]{3} [0-9]{1,2} [0-9]{4} [0-9]{2}:[0-9]{2}:[0-9]{2}.*$")) {
                    //"Thu Dec 01 2005 16:16:58 GMT-0800 (PST)"
                    df.applyPattern ("EEE MMM dd yyyy HH:mm:ss (z)");
                    return df.parse(input.replaceAll("GMT-[0-9]{4} ", ""));
                }
                // This format is locale-dependent, so the same text may parse differently on other
                // hosts.
                return DateFormat.getDateTimeInstance (DateFormat.LONG, DateFormat.LONG).parse ((String) object);
            } catch (Exception e) {
                // Try to parse the string as js Date.parse would do, so that system handlers would work as expected
                try {
                    // This is the same parse call as isValidStringRepresentation and the script
                    // converter, so strings valid there also convert here.
                    Calendar c = CalendarParser.parse (input, 7, false);
                    return c.getTime();
                } catch (Exception inner) {
                    return null;
                }
            }
        }
        // Otherwise treat it as a script Date object and read its time value
        try {
            // Any other object, or a failure of the getTime call, yields null.
            Double ms = (Double) ScriptableObject.callMethod ((Scriptable) object, "getTime", null);
            return new Date (ms.longValue ());
        } catch (Exception e) {
            return null;
        }
	}

	/**
	 * Initialises the subclass specific operators.
	 *
	 * @return the subclass specific operators
	 */
	protected List initOperators() {
		List operators = super.initOperators();
		operators.add(LessThanOperator.operator());
		operators.add(LessThanEqualToOperator.operator());
		operators.add(GreaterThanOperator.operator());
		operators.add(GreaterThanEqualToOperator.operator());
		return operators;
	}

    /**
     * Parses only as a test; the result is discarded and any Throwable counts as not UTC.
     */
    public static boolean isUTCDate (String date) {
        try {
           UTCDateFormat.parseDate(date);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
    /**
     * NOW in any case is valid. Otherwise a string is valid exactly when CalendarParser accepts
     * it.
     */
    public boolean isValidStringRepresentation(String s) {
        if (DATE_NOW.equalsIgnoreCase(s)) {
            return true;
        }
        try {
            CalendarParser.parse(s, 7, false);
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Re-renders a UTC date string with the given format. Throws ParseException when the input is
     * not in UTC form.
     */
    public static String format(String dateString, DateFormat df) throws ParseException {
        UTCDateFormat utcFormat = new UTCDateFormat();
        Date d = utcFormat.parse(dateString);
        long time = d.getTime();
        Date timeDate = new Date (time);

        return df.format(timeDate);
    }


}
