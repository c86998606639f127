/* Stand-in for the maker's motive.java.text.UTCDateFormat (not available); written from its callers in this repository.
   An ISO-8601 date format in UTC, strict: other date forms do not parse. */
package motive.java.text;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class UTCDateFormat extends SimpleDateFormat {
    public UTCDateFormat() {
        super("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        setTimeZone(TimeZone.getTimeZone("UTC"));
        setLenient(false);
    }

    public static String formatDate(Date date) {
        return new UTCDateFormat().format(date);
    }

    public static Date parseDate(String text) {
        try {
            return new UTCDateFormat().parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not a UTC date: " + text, e);
        }
    }
}
