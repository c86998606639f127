package motive.ecosystem.datatypes;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import motive.ecosystem.constraints.EqualOperator;
import motive.ecosystem.constraints.IsNotNullOperator;
import motive.ecosystem.constraints.IsNullOperator;
import motive.ecosystem.constraints.NotEqualOperator;
import motive.logging.Log;
import motive.xmlutilities.XMLUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Class allowing data types to support different value representations.
 */
public abstract class DatatypeHandler implements Serializable {

	private static final Log log = Log.getLog(DatatypeHandler.class);
	private List operators = null;

	/**
	 * Returns the Java Class type handled by this represetation.
	 *
	 * @return the Java Class type handled by this represetation
	 */
	public abstract Class getClassType();

	/**
	 * Returns a list of operators that are defined to work
	 * on Values of the type handled by this handler.
	 *
	 * @return a list of operators
	 */
	public List getOperators() {
		// The list is built once and then cached. Subclasses extend the list returned by super, so
		// the cache holds the base operators followed by the subclass ones.
		if (operators == null) {
			operators = initOperators();
		}
		return operators;
	}

	/**
	 * Initialises the subclass specific operators.
	 *
	 * @return the subclass specific operators
	 */
	protected List initOperators() {
		// Subclass overrides call this first and then append, so these four operators always lead
		// the list.
		operators = new ArrayList();
		operators.add(EqualOperator.operator());
		operators.add(NotEqualOperator.operator());
		operators.add(IsNullOperator.operator());
		operators.add(IsNotNullOperator.operator());
		return operators;
	}

	/**
	 * Returns the Java object represented by the specified XMLNode.
	 *
	 * @param node the node containing the value representation
	 * @param subtypeHandlerList the subtype handlers
	 *
	 * @return the relevant Java object
	 */
	public abstract Object convertFromXMLNode(Node node, List subtypeHandlerList);

	/**
	 * Converts a Java object to an XML representation.
	 *
	 * @param doc the XML Document to extend
	 * @param object the object to represent as XML
	 * @param subtypeHandlerList the subtype handlers
	 *
	 * @return the relevant XML representation
	 *
	 * @throws RuntimeException if the XML document is null
	 */
	public Node convertToXMLNode(Document doc, Object object, List subtypeHandlerList) {
		if(doc == null ) {
			throw new RuntimeException("XML Document is null");
		}
		// A null object is written as an empty CDATA section, not omitted.
		String stringValue = "";
		if (object != null) {
			// Characters not allowed in XML are stripped before the text goes into CDATA.
			stringValue = object.toString();
			// Strip any invalid xml chars
			stringValue = XMLUtilities.stripInvalidXMLChars(stringValue);
		}

		Node node = doc.createElement(getNodeName());
		node.appendChild(doc.createCDATASection(stringValue));

		return node;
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
		// Any failure in the reflective construction below yields null rather than an exception.
		if (isCorrectType(object)) {
			return object;
		}
		Class[] classArray = new Class[1];
		classArray[0] = object == null ? getClassType() : object.getClass();
		Object[] parameterArray = new Object[1];
		parameterArray[0] = object;
		try {
			Constructor constructor = getClassType().getConstructor(classArray);
			return constructor.newInstance(parameterArray);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns true if the specified object is an instance of the associated
	 * Java class. Subclasses should override to support other types.
	 *
	 * @param object the object to check
	 *
	 * @return true if the specified object is an instance of the associated
	 * Java class. Subclasses should override to support other types
	 */
	public boolean isCorrectType(Object object) {
		return getClassType().isInstance(object);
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
		// The default rejects every string; handlers that accept text override this.
		return false;
	}

	/**
	 * Returns the node name that this handler's data will be
	 * contained inside within generated XML.
	 *
	 * @return the node name that this handler's data will be
	 * contained inside within generated XML
	 */
	public String getNodeName() {
		return "valueData";
	}

	protected void infoTimer(long startTime,String message, Log log) {
		// The elapsed milliseconds are appended directly to the message, so the message must end
		// with its own separator.
		long elapsedTime = System.currentTimeMillis() - startTime;
		log.info(message + elapsedTime);
	}
}
