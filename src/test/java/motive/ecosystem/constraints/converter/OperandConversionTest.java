/*
 * Checks how single literal operands are turned into script text, depending on the handler class
 * set on a throwaway datatype.
 */
package motive.ecosystem.constraints.converter;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import motive.ecosystem.PropertyDatatype;
import motive.ecosystem.constraints.PropertyValueOperand;
import motive.ecosystem.datatypes.BooleanHandler;
import motive.ecosystem.datatypes.DateHandler;

import org.junit.Test;

public class OperandConversionTest {

    /**
     * The datatype's only relevant setting is its handler class; no overlay or context element is
     * needed for a literal.
     */
    private static String convert(Class handler, String value) {
        PropertyDatatype datatype = new PropertyDatatype("Type", "http://example.com/types");
        datatype.setPropertyTypeHandlerClassName(handler.getName());
        return Expression2EcoScript.convert(new PropertyValueOperand(datatype, value), null, null);
    }

    @Test
    public void dateValueBecomesAScriptDate() {
        Calendar c = Calendar.getInstance();
        // clear() zeroes every field first, so the expected millis are those of local midnight on
        // 31 December 2005.
        c.clear();
        c.set(2005, Calendar.DECEMBER, 31);
        assertEquals("( new Date ( " + c.getTimeInMillis() + " ) )", convert(DateHandler.class, "12/31/2005"));
        // "now" becomes a no-argument Date, while text that is not a date stays a single-quoted
        // string.
        assertEquals("( new Date () )", convert(DateHandler.class, "now"));
        assertEquals("'someday'", convert(DateHandler.class, "someday"));
    }

    @Test
    public void booleanAndTextLiterals() {
        assertEquals("new java.lang.Boolean('true')", convert(BooleanHandler.class, "true"));
        // A handler with no special case gives a double-quoted literal, and the apostrophe needs
        // no escaping inside double quotes.
        assertEquals("\"it's\"", convert(Object.class, "it's"));
    }
}
