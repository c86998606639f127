package motive.ecosystem.xml;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import motive.logging.Log;

/**
 * An XMLConversion that provides basic java.lang support for the conversion
 * of values, and in addition supports simple List and Map values. No deeply
 * nested structures are supported.
 */
public class JavaLangConversion implements XMLConversion {

	private static final Log log = Log.getLog(JavaLangConversion.class);

	/**
	 * This is the target type for xmlToJava only; javaToXml ignores it. When it is null, xmlToJava
	 * returns text unchanged.
	 */
	protected Class conversionClass;

	public JavaLangConversion() {
		this(null);
	}

	public JavaLangConversion(Class conversionClass) {
		super();
		setConversionClass(conversionClass);
	}

	public Class getConversionClass() {
		return conversionClass;
	}

	public void setConversionClass(Class argConversionClass) {
		conversionClass = argConversionClass;
	}

	/**
	 * Take a String from XML and convert it to a Java value of the
	 * conversion class. This works for java.lang.String, Boolean, Integer,
	 * Double, Float, Long, Short, Byte, List and Map. If the conversion class
	 * is null or not one of those, the argument is returned unchanged.
	 *
	 * @param xmlValue
	 * @return The selected Java value.
	 */
	public Object xmlToJava(String xmlValue) {

		// Convert the value to the class that was set.
		if (conversionClass == null) {
			return xmlValue;

		} else if (conversionClass.equals(String.class)) {
			return xmlValue;
		} else if (conversionClass.equals(Boolean.class)) {
			// Boolean.valueOf yields false for anything but "true" in any case, including null.
			// The numeric valueOf calls throw NumberFormatException on malformed or null text.
			return Boolean.valueOf(xmlValue);
		} else if (conversionClass.equals(Integer.class)) {
			return Integer.valueOf(xmlValue);
		} else if (conversionClass.equals(Double.class)) {
			return Double.valueOf(xmlValue);
		} else if (conversionClass.equals(Float.class)) {
			return Float.valueOf(xmlValue);
		} else if (conversionClass.equals(Long.class)) {
			return Long.valueOf(xmlValue);
		} else if (conversionClass.equals(Short.class)) {
			return Short.valueOf(xmlValue);
		} else if (conversionClass.equals(Byte.class)) {
			return Byte.valueOf(xmlValue);

		} else if (conversionClass.equals(List.class)) {
			List list = new Vector();

			// Text not starting with "{" gives an empty list. A null xmlValue throws
			// NullPointerException here.
			if (xmlValue.indexOf("{") == 0) {
				String substring = xmlValue.substring(1);
				try {

					// Each pass reads "Class[value]", then skips "]" plus one separator. For
					// example, "{java.lang.String[a],java.lang.Integer[5]}" yields ["a", 5]. A
					// value containing "]" ends early, so nested collections don't come back.
					for (; substring.indexOf("[") != -1; substring = substring
							.substring(substring.indexOf("]") + 2)) {
						String className = substring.substring(0, substring
								.indexOf("["));
						Class elementClass = Class.forName(className);
						substring = substring.substring(substring
								.indexOf("[") + 1);

						String innerXML = substring.substring(0, substring
								.indexOf("]"));
						// The field is swapped for the recursive call and then restored, so one
						// instance must not convert on two threads at once.
						Class currentClass = conversionClass;
						conversionClass = elementClass;
						try {
							list.add(xmlToJava(innerXML));
						} finally {
							conversionClass = currentClass;
						}

					}
				} catch (ClassNotFoundException e) {
					// An unknown class name drops everything parsed so far, so the result is empty
					// rather than partial.
					list = new Vector(); // void it out

				}
			}
			return list;
		} else if (conversionClass.equals(Map.class)) {
			Map map = new HashMap();

			if (xmlValue.indexOf("{") == 0) {
				String substring = xmlValue.substring(1);

				try {
					// Each entry is a key followed by a value. The +2 skips "]=" after a key and
					// "]," or "]}" after a value. For example,
					// "{java.lang.String[k]=java.lang.Integer[1]}" yields {k=1}.
					while (substring.indexOf("[") != -1) {
						String className = substring.substring(0, substring
								.indexOf("["));
						Class elementClass = Class.forName(className);

						substring = substring.substring(substring
								.indexOf("[") + 1);
						String innerXML = substring.substring(0, substring
								.indexOf("]"));
						Class currentClass = conversionClass;
						conversionClass = elementClass;
						Object key;
						try {
							key = xmlToJava(innerXML);
						} finally {
							conversionClass = currentClass;
						}

						substring = substring.substring(substring
								.indexOf("]") + 2);

						className = substring.substring(0, substring
								.indexOf("["));
						elementClass = Class.forName(className);
						substring = substring.substring(substring
								.indexOf("[") + 1);
						innerXML = substring.substring(0, substring
								.indexOf("]"));
						currentClass = conversionClass;
						conversionClass = elementClass;
						Object value;
						try {
							value = xmlToJava(innerXML);
						} finally {
							conversionClass = currentClass;
						}
						substring = substring.substring(substring
								.indexOf("]") + 2);
						map.put(key, value);
					}
				} catch (ClassNotFoundException e) {
					map = new HashMap(); // void it out

				}
			}
			return map;
		} else {
			return xmlValue;
		}
	}

	/**
	 * This method implements String conversions for primitives via builtin
	 * toString methods and for the following collections (List, Map), the rule
	 * here is that we place the whole collection between a { or } separated by
	 * commas. Each element has the name of it's runtime class followed in []
	 * with it's value For a Map it gets more complicated the first element is
	 * the key and the second the value separated by an = sign. <br>
	 * ie: <br>
	 * A Vector with Strings in it. <br>
	 * {java.lang.String[String Instance],java.lang.String[another String]}<br>
	 * A HashMap with String in it: <br>
	 * {java.lang.String[key]=java.lang.String[value]}<br>
	 *
	 * @param source
	 * @return
	 */
	public String javaToXml(Object source) {
		if (source instanceof List) {
			String output = "";
			String lead = "{";
			String delimiter = ",";
			String trail = "}";

			output += lead;
			// An empty list gives "{}". A null element throws NullPointerException at getClass.
			for (int i = 0; i < ((List) source).size(); i++) {
				Object element = ((List) source).get(i);
				if (i > 0) {
					output += delimiter; // Separate from the previous element.
				}
				// The runtime class name lets xmlToJava rebuild the type. Classes it doesn't
				// handle come back as Strings.
				output += element.getClass().getName() + "[" + javaToXml(element)
						+ "]";
			}
			output += trail;
			return output;
		} else if (source instanceof Map) {
			String output = "";
			String lead = "{";
			String delimiter = ",";
			String pairDelimiter = "=";
			String trail = "}";

			output += lead;
			// Entry order follows the map's iterator, so a HashMap gives no fixed order.
			for (Iterator i = ((Map) source).entrySet().iterator(); i.hasNext();) {
				Map.Entry entry = (Map.Entry) i.next();
				Object key = entry.getKey();
				Object value = entry.getValue();

				output += key.getClass().getName() + "[" + javaToXml(key) + "]"
				+ pairDelimiter + value.getClass().getName() + "["
				+ javaToXml(value) + "]";

				if (i.hasNext()) { // This was not the last one get a comma.
					output += delimiter;
				}
			}

			output += trail;
			return output;
		} else {
			// A null source throws NullPointerException.
			return source.toString();
		}
	}

}
