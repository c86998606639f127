/*
 * Turns a literal value operand into EcoScript source, picking the form from the class of the
 * operand datatype's handler. Integers, booleans, floats and characters become Java wrapper
 * constructors. Dates become a Date built from epoch milliseconds, or a new Date for NOW. Versions
 * and all other types become quoted strings. convert casts without a type check, so any other
 * operand type fails with a ClassCastException.
 */
package motive.ecosystem.constraints.converter;

import java.util.Date;

import motive.ecosystem.EcoModel;
import motive.ecosystem.ModelElement;
import motive.ecosystem.constraints.IOperand;
import motive.ecosystem.constraints.PropertyValueOperand;
import motive.ecosystem.datatypes.BooleanHandler;
import motive.ecosystem.datatypes.CharacterHandler;
import motive.ecosystem.datatypes.DatatypeHandler;
import motive.ecosystem.datatypes.DateHandler;
import motive.ecosystem.datatypes.FloatHandler;
import motive.ecosystem.datatypes.IntegerHandler;
import motive.ecosystem.datatypes.VersionHandler;
import motive.ecosystem.dscript.CalendarParser;

public class PropertyValueOperand2EcoScript implements IOperand2EcoScript {

	/**
	 * The IOperand2EcoScript converter singleton instance.
	 */
	private static PropertyValueOperand2EcoScript converter = null;

	/**
	 * Private so it can't be instantiated.
	 */
	private PropertyValueOperand2EcoScript() {
	}

	/**
	 * Obtain a reference to the singleton instance of the
	 * IOperand2EcoScript converter.
	 *
	 * @return the converter
	 */
	public static PropertyValueOperand2EcoScript converter() {
		if (converter == null) {
			converter = new PropertyValueOperand2EcoScript();
		}
		return converter;
	}

	/**
	 * Convert an operand.
	 *
	 * @param operand the operand to convert
	 * @param ecoModel ecoModel the ecosystem in which the expression is used
	 * @return the eco script representation of the operand
	 */
	public String convert(IOperand operand, EcoModel ecoModel, ModelElement context) {
		return go2Eco((PropertyValueOperand) operand);
	}

	private String go2Eco(PropertyValueOperand operand) {
		DatatypeHandler handler = operand.getDatatype().getPropertyTypeHandler();
		if (handler instanceof IntegerHandler) {
			return integerValue2Eco(operand.getValueAsString());
		}
		if (handler instanceof BooleanHandler) {
			StringBuffer b = new StringBuffer();
			b.append("new java.lang.Boolean('");
			// A null value goes through StringBuffer.append as the text null, giving new
			// java.lang.Boolean('null').
			b.append(operand.getValueAsString() == null ? null : operand.getValueAsString().trim());
			b.append("')");
			return b.toString();
		}
		if (handler instanceof FloatHandler) {
			return floatValue2Eco(operand.getValueAsString());
		}
		if (handler instanceof CharacterHandler) {
			return charValue2Eco(operand.getValueAsString());
		}
		if (handler instanceof DateHandler) {
	         String s = operand.getValueAsString();
	         Date date = null;
	         // NOW is matched ignoring case, the same way DateHandler accepts it.
	         if ("NOW".equalsIgnoreCase(s)) {
	             return "( new Date () )";
	         }
	         try {
	             // Any parse failure is swallowed and leaves date null, so the value falls through
	             // to the quoted-string branch.
	             date = CalendarParser.parse(s, 7, false).getTime();
	         } catch (Exception e) {
	         }
	         if (date != null) {
	             // The parsed instant is written as epoch milliseconds, for example ( new Date ( 0
	             // ) ) for midnight UTC on the first day of 1970.
	             return "( new Date ( " + date.getTime() + " ) )";
	         } else {
	             // Just return it as a string
	             return "'" + s + "'";
	         }
		}
		if (handler instanceof VersionHandler) {
	         String s = operand.getValueAsString();
	         // A value that already starts with a single quote passes through unchanged. An empty
	         // value is quoted as well.
	         if (!s.startsWith("'"))
	            return "'" + s + "'";
	         else
	            return s;
		}
		return stringValue2Eco(operand.getValueAsString());

	}

	private String floatValue2Eco(String floatValue) {
		return "new java.lang.Double(" + floatValue + ")";
	}

	private String integerValue2Eco(String integerValue) {
		return "new java.lang.Integer(" + integerValue + ")";
	}

	private String charValue2Eco(String charValue) {
		// Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
		// not doubled again: the value a' becomes new java.lang.Character('a\'').
		return "new java.lang.Character('" + charValue.replace("\\", "\\\\").replace("'", "\\'") + "')";
	}

	private String stringValue2Eco (String stringValue) {
		// A null value yields an empty string, so nothing is emitted for the operand.
		if (stringValue == null) {
			return "";
		}
		StringBuffer buffer = new StringBuffer ();
		if (stringValue.equals ("''") || stringValue.equals("\"\"")) {
			return stringValue;
		}
		// With only single quotes, the value is kept as is when already wrapped in them ('abc'),
		// otherwise wrapped in double quotes: it's becomes "it's".
		if((stringValue.indexOf ("'") != -1) && (stringValue.indexOf ("\"") == -1)) {
			if (stringValue.startsWith ("'") && stringValue.endsWith ("'")) {
				buffer.append (stringValue);
			} else {
				buffer.append ("\"").append (stringValue).append ("\"").toString ();
			}
		} else if ((stringValue.indexOf ( "'") == -1) && (stringValue.indexOf ("\"") != -1)) {
			if (stringValue.startsWith ("\"") && stringValue.endsWith ("\"")) {
				buffer.append (stringValue);
			} else {
				buffer.append ("'").append (stringValue).append ("'").toString ();
			}
		} else {
			// With no quotes, or with both kinds, the value is single-quoted with inner single
			// quotes escaped: abc becomes 'abc', a'b"c becomes 'a\'b"c'.
			buffer.append ("'").append (stringValue.replace ("'", "\\'")).append ("'").toString ();
		}
		return buffer.toString ();
	}
}
