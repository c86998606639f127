/*
 * Normalises size text to a kilobyte string. convertFromObject reads the first number and the unit
 * letters after it, scales the number to kilobytes and formats it with " KB" appended. Reading XML
 * returns the element's text unchanged, and no operators are offered.
 */
package motive.ecosystem.datatypes;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Node;

public class SizeHandler extends DatatypeHandler {
	
	/**
	 * Up to four fraction digits, trailing zeros dropped and no grouping: 2.0 prints "2", 0.5
	 * prints "0.5".
	 */
	private static DecimalFormat format = new DecimalFormat("##.####");

	@Override
	public Class getClassType() {
		return String.class;
	}

	@Override
	public Object convertFromXMLNode (Node xmlNode, List subtypeHandlerList) {
		try {
			// Any failure, such as a null node or an element with no child, gives null.
			return xmlNode.getFirstChild().getNodeValue();
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public Object convertFromObject (Object object, List subtypeHandlerList) {
		if (object instanceof String) {
			try {
				String input = (String)object;
				// The first unsigned number, with an optional fractional part, is taken, followed
				// by optional whitespace and letters.
				Pattern p = Pattern.compile("([0-9]+(?:\\.[0-9]+)?)\\s{0,}([a-zA-Z]*)");
				Matcher m = p.matcher(input);
				// Input without any digits yields null.
				if (!m.find()) return null;
				double number = Double.parseDouble(m.group(1));
				String unit = m.group(2);
				// normalise to kilobytes
				if (unit.matches("^[tT].*$")) {
					number = number * (1024.0*1024.0*1024.0);
				}
				else if (unit.matches("^[gG].*$")) {
					number = number * (1024.0*1024.0);
				}
				else if (unit.matches("^[mM].*$")) {
					number = number * (1024.0);
				}
				else if (unit.matches("^[kK].*$") || unit.matches("")) {
					number = number * (1.0);
				}
				else if (unit.matches("^[bB].*$")) {
					// Bytes are divided down: "512b" gives "0.5 KB".
					number = number / (1024.0);
				}
				else {
					return null;
				}
				
				String s = format.format(number) + " KB";
				return s;
			} catch (Exception e) {
				return null;
			}
		} else {
			return null;
		}
	}
	
	@Override
	public boolean isValidStringRepresentation(String s) {
		// Only the trailing unit letters are checked after trimming and upper-casing, not whether
		// a number precedes them; a null argument throws.
		s = s.trim().toUpperCase();
		if (s.endsWith("KB") || s.endsWith("MB") || s.endsWith("GB") || s.endsWith("K") || s.endsWith("M") || s.endsWith("G") || 
			s.endsWith("B") || s.endsWith("TB") || s.endsWith("T")) {
			return true;
		}
		return false;
	}
	
	protected List initOperators() {
		// Returns an empty list, so not even the inherited operators are offered.
		return new ArrayList();
	}

}
