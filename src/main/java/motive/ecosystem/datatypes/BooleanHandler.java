package motive.ecosystem.datatypes;

import java.util.List;

public class BooleanHandler extends DefaultHandler {

	/**
	 * Returns the Java Class type handled by this represetation.
	 *
	 * @return the Java Class type handled by this represetation
	 */
	public Class getClassType() {
		return Boolean.class;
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
		// Only String, Integer, Double and Float are converted. Any other type, including Boolean
		// itself, yields null.
		Boolean b = null;
		if(object instanceof String) {
			/* will get false for anything else */
			b = new Boolean(object.toString().trim());
		}
		if(object instanceof Integer) {
			int i = ((Integer)object).intValue();
			boolean bValue = i != 0;
			b = new Boolean(bValue);
		}
		if(object instanceof Double) {
			// Fractions are truncated before the zero test, so 0.5 becomes false and -1.2 becomes
			// true.
			int i = ((Double)object).intValue();
			boolean bValue = i != 0;
			b = new Boolean(bValue);
		}
		if(object instanceof Float) {
			int i = ((Float)object).intValue();
			boolean bValue = i != 0;
			b = new Boolean(bValue);
		}
		return b;
	}

	/**
	 * Returns true if the specified object is an instance 
	 * of the associated Java class.
	 *
	 * @param object the object to check
	 *
	 * @return true if the specified object is an instance
	 * of the associated Java class
	 */
	public boolean isCorrectType(Object object) {
		if(object == null) {
			return false;
		}
		if(object instanceof Boolean) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true if the specified string is a valid value
	 * string which this handler can convert to a real value.
	 *
	 * @param s the string to check
	 *
	 * @return true if the specified string is a valid value
	 * string which this handler can convert to a real value
	 */
	public boolean isValidStringRepresentation(String s) {
		// Accepts true or false in any case, ignoring surrounding whitespace.
		if ((s != null) && (s.trim().equalsIgnoreCase("false") || s.trim().equalsIgnoreCase("true"))) {
			return true;
		}
		return false;
	}
	
	/**
	 * Initialises the subclass specific operators.
	 *
	 * @return the subclass specific operators
	 */
	protected List initOperators() {
		// Only the base equality and null operators apply; booleans get no ordering.
		List operators = super.initOperators();
		return operators;
	}
}
