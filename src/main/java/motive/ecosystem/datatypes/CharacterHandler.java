package motive.ecosystem.datatypes;

import java.util.List;

import motive.ecosystem.constraints.GreaterThanEqualToOperator;
import motive.ecosystem.constraints.GreaterThanOperator;
import motive.ecosystem.constraints.LessThanEqualToOperator;
import motive.ecosystem.constraints.LessThanOperator;

import org.w3c.dom.Node;

public class CharacterHandler extends DatatypeHandler {

	/**
	 * Returns the Java Class type handled by this represetation.
	 *
	 * @return the Java Class type handled by this represetation
	 */
	public Class getClassType() {
		return Character.class;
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
		if ((node != null) && (node.getFirstChild() != null) &&
			(node.getFirstChild().getNodeValue() != null)){
			// Only the first character of the node text is kept, so "abc" becomes 'a'. Empty text
			// throws StringIndexOutOfBoundsException.
			return new Character(node.getFirstChild().getNodeValue().charAt(0));
		} else {
			return null;
		}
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
		if ((object instanceof String) && (((String) object).length() > 0)) {
			// The same first-character rule applies, and an empty string yields null. A Character
			// is returned as is; other objects yield null.
			return new Character(((String) object).charAt(0));
		} else if (object instanceof Character) {
			return object;
		} else {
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
		// Characters add ordering comparisons on top of the base operators.
		operators.add(LessThanOperator.operator());
		operators.add(LessThanEqualToOperator.operator());
		operators.add(GreaterThanOperator.operator());
		operators.add(GreaterThanEqualToOperator.operator());
		return operators;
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
		// Requires exactly one character, so "ab" is rejected here even though conversion would
		// accept it.
		if (s != null && s.length() == 1) {
			return true;
		} else {
			return false;
		}
	}
}
