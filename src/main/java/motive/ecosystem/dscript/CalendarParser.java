package motive.ecosystem.dscript;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Parses date text in the common forms that JavaScript's Date.parse accepts: month names in
 * English ("Dec 31, 2005", "31 Dec 2005", "Sat Dec 31 2005 16:16:58 GMT-0800 (PST)", RFC 1123
 * "Sat, 31 Dec 2005 16:16:58 GMT"), Java's Date.toString form, ISO 8601 ("2005-12-31",
 * "2005-12-31T16:16:58Z") and numeric dates, each optionally followed by a time and a zone. A
 * trailing comment in parentheses is ignored, as JavaScript does. Text without a zone is read in
 * the default time zone.
 */
public class CalendarParser
{
	/**
	 * Field orders for numeric dates. The order argument of parse is a sum of these; ALL (7) tries
	 * them in this sequence, so "01/02/2005" is January 2 as in JavaScript.
	 */
	public static final int MM_DD_YY = 1;	// 12/31/2005
	public static final int YY_MM_DD = 2;	// 2005/12/31, 2005-12-31
	public static final int DD_MM_YY = 4;	// 31.12.2005
	public static final int ALL = MM_DD_YY | YY_MM_DD | DD_MM_YY;

	private static final String[] TEXT_DATES = { "MMM d, yyyy", "MMM d yyyy", "d MMM yyyy" };
	private static final String[] TIMES = { " H:mm", " H:mm:ss", " h:mm a", " h:mm:ss a" };
	private static final String[] ZONES = { "", " z", " 'GMT'Z" };
	private static final String[] WHOLE = { "MMM d H:mm:ss z yyyy",
		"yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss.SSS",
		"yyyy-MM-dd'T'HH:mmXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX" };

	/**
	 * @param text the date text
	 * @param order the numeric field orders to try, a sum of MM_DD_YY, YY_MM_DD and DD_MM_YY
	 * @param lenient true lets out-of-range fields roll over (February 30 becomes March 2);
	 * false rejects them
	 * @return the parsed time
	 * @throws ParseException when no form matches the whole text
	 */
	public static Calendar parse(String text, int order, boolean lenient) throws ParseException
	{
		// A leading day name is dropped unchecked, as JavaScript does, so "Fri Dec 01 2005" parses.
		String s = text.replaceAll("\\(.*\\)\\s*$", "").trim().replaceAll("\\s+", " ")
			.replaceFirst("^(?i)(mon|tue|wed|thu|fri|sat|sun)[a-z]*\\.?,? ", "");

		List<String> dates = new ArrayList<String>();
		for (int i = 0; i < TEXT_DATES.length; i++)
			dates.add(TEXT_DATES[i]);
		if ((order & MM_DD_YY) != 0 && !s.matches("\\d{3,}/.*"))
			dates.add("M/d/yyyy");
		if ((order & YY_MM_DD) != 0)
		{
			dates.add("yyyy-M-d");
			dates.add("yyyy/M/d");
		}
		if ((order & DD_MM_YY) != 0)
			dates.add("d.M.yyyy");

		List<String> patterns = new ArrayList<String>();
		for (int i = 0; i < WHOLE.length; i++)
			patterns.add(WHOLE[i]);
		for (int i = 0; i < dates.size(); i++)
		{
			patterns.add(dates.get(i));
			for (int t = 0; t < TIMES.length; t++)
				for (int z = 0; z < ZONES.length; z++)
					patterns.add(dates.get(i) + TIMES[t] + ZONES[z]);
		}

		for (int i = 0; i < patterns.size(); i++)
		{
			SimpleDateFormat df = new SimpleDateFormat(patterns.get(i), Locale.US);
			df.setLenient(lenient);
			ParsePosition pos = new ParsePosition(0);
			Date date = df.parse(s, pos);
			// Only a match of the whole text counts.
			if (date != null && pos.getIndex() == s.length())
			{
				Calendar c = Calendar.getInstance();
				c.setTime(date);
				return c;
			}
		}
		throw new ParseException("Unparseable date: \"" + text + "\"", 0);
	}
}
