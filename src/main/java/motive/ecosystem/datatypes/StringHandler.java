/*
 * Handles plain strings. Reading returns the first child's node value, and converting any object
 * returns its toString, with null becoming "". The contains operator is added and every string is
 * accepted as a valid representation.
 */
package motive.ecosystem.datatypes;

import java.util.List;

import motive.ecosystem.constraints.ContainsFunction;
import motive.logging.Log;

import org.w3c.dom.Node;

public class StringHandler extends DatatypeHandler {
	
	/**Class logger*/
	private static final Log log = Log.getLog(StringHandler.class);

	public Class getClassType() {
		return String.class;
	}
	

/*
  ///////////////////////////
 // JMM XML Representation //
///////////////////////////	
	<string>
		<string content>
	</string>
*/
	
	public Object convertFromXMLNode (Node xmlNode, List subtypeHandlerList) {
		// handle an empty string
		if (xmlNode == null) {
			return null;
		}
		else if (xmlNode.getFirstChild() == null) {
			return "";
		}
		// Only the first child node is read; any further child nodes are ignored.
		return xmlNode.getFirstChild().getNodeValue();
	}
	
	protected List initOperators() {
		List operators = super.initOperators();
		operators.add(ContainsFunction.operator());
		return operators;
	}

	public Object convertFromObject (Object object, List subtypeHandlerList) {
		if (object != null) {
			return object.toString();
		} else {
			// Null converts to "" rather than null, unlike the XML read path.
			return "";
		}
	}

	public boolean isValidStringRepresentation(String s) {
		return true;
	}
}
