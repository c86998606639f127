package motive.ecosystem.discovery;

import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Represents a context id that is formed from other context ids.
 */
public class ContextId
{
	/**
	 * Parts must not contain this delimiter, or parse splits them. Example: ids 1 and "a|b" format
	 * to "1|a|b" and parse back as three parts.
	 */
	private static final String DELIMITER = "|";
	
	/**
	 * Formats a set of other ids into a single string representing the context id that this
	 * is representing.
	 * @param compositeIds
	 * @return
	 */
	static public String format(Vector compositeIds)
	{
		StringBuffer buf = new StringBuffer();
		for (Iterator it = compositeIds.iterator(); it.hasNext();)
		{
			Object id = it.next();
			buf.append(id.toString());
			if (it.hasNext()) buf.append(DELIMITER);
		}
		return buf.toString();
	}
	
	/**
	 * Parses the given composite id into an array of string ids.
	 * @param formattedId
	 * @return
	 */
	static public String[] parse(String formattedId)
	{
		// Quoting makes "|" literal, since unquoted it means regex alternation. Trailing empty
		// parts are dropped by split.
		return formattedId.split(Pattern.quote(DELIMITER));
	}
}
