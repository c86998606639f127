/*
 * Tests the datatype handlers directly. Some values are written to a DOM node and read back, and
 * some are converted from text. The tests cover booleans, lists of maps, dates in several text
 * forms, and sizes with units.
 */
package motive.ecosystem.datatypes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class DatatypeHandlerTest {

    /**
     * Each round trip uses a new empty document and new lists for the handlers' extra argument, so
     * no state carries over between calls.
     */
    private static Object roundTrip(DatatypeHandler handler, Object value) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Node node = handler.convertToXMLNode(doc, value, new ArrayList());
        return handler.convertFromXMLNode(node, new ArrayList());
    }

    @Test
    public void booleanValueReadsBackAsBoolean() throws Exception {
        assertEquals(Boolean.TRUE, roundTrip(new BooleanHandler(), Boolean.TRUE));
    }

    @Test
    public void listOfStringKeyedMapsSurvivesWriteAndRead() throws Exception {
        Map first = new HashMap();
        first.put("host", "alpha");
        first.put("port", "8080");
        Map second = new HashMap();
        second.put("host", "beta");
        List value = new ArrayList();
        value.add(first);
        value.add(second);

        // The two lists compare by content, so each map must come back with the same keys and
        // values in the same order of entries.
        assertEquals(value, roundTrip(new MapListHandler(), value));
    }

    @Test
    public void dateTextIsParsedAsScriptDatesAre() {
        DateHandler handler = new DateHandler();
        // The ISO form 2005-12-31 is read into a Date for that calendar day in the default time
        // zone.
        Date date = (Date) handler.convertFromObject("2005-12-31", null);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        assertEquals(2005, c.get(Calendar.YEAR));
        assertEquals(Calendar.DECEMBER, c.get(Calendar.MONTH));
        assertEquals(31, c.get(Calendar.DAY_OF_MONTH));

        assertTrue(handler.isValidStringRepresentation("12/31/2005"));
        // 30 February is rejected instead of rolling over into March.
        assertFalse(handler.isValidStringRepresentation("2/30/2005"));
        assertFalse(handler.isValidStringRepresentation("not a date"));
        // Unparseable text converts to null rather than throwing.
        assertNull(handler.convertFromObject("not a date", null));
    }

    @Test
    public void utcDatesSurviveWriteAndRead() throws Exception {
        // The millisecond part (123) must survive the write and read, not only whole seconds.
        Date date = new Date(1134000000123L);
        assertEquals(date, roundTrip(new DateHandler(), date));
        assertTrue(DateHandler.isUTCDate("2005-12-08T00:00:00.123Z"));
        assertFalse(DateHandler.isUTCDate("December 8, 2005"));
    }

    @Test
    public void sizeWithAFractionKeepsItsUnit() {
        // A fractional gigabyte value is rewritten in kilobytes: 1.5 × 1024 × 1024 = 1572864.
        assertEquals("1572864 KB", new SizeHandler().convertFromObject("1.5 GB", null));
        // A value already in KB keeps its fraction and its unit.
        assertEquals("0.5 KB", new SizeHandler().convertFromObject("0.5 KB", null));
    }

    @Test
    public void booleanTextWithSurroundingSpaceIsRead() {
        // Surrounding spaces are trimmed before the text is read as a boolean.
        assertEquals(Boolean.TRUE, new BooleanHandler().convertFromObject(" true ", null));
    }
}
