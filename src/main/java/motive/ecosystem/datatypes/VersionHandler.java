/*
 * Builds dotted version strings: convertFromObject joins list elements with ".", so [1, 2, 10]
 * becomes "1.2.10", while any non-list gives null. Reading XML returns the first child's text, or
 * null on any failure such as a missing node.
 */
package motive.ecosystem.datatypes;

import java.util.List;

import org.w3c.dom.Node;

public class VersionHandler extends DatatypeHandler {
	public Class getClassType() {
		return String.class;
	}
	
	public Object convertFromXMLNode (Node xmlNode, List subtypeHandlerList) {
		try {
			return xmlNode.getFirstChild().getNodeValue();
		} catch (Exception e) {
			return null;
		}
	}
	
	protected List initOperators() {
		// The inherited operators are used unchanged.
		List operators = super.initOperators();
		return operators;
	}

	public Object convertFromObject (Object object, List subtypeHandlerList) {
		if (object instanceof List) {
			try {
				List list = (List) object;
				String returnString = "";
				for (int i=0; i<list.size(); i++) {
					if (i!= 0) {
						returnString = returnString + ".";
					}
					// A null element is concatenated as "null", and an empty list gives "".
					returnString = returnString + list.get(i);
				}
				return returnString;
				
			} catch (Exception e) {
				return null;
			}
		} else {
			return null;
		}
	}
	
	public boolean isValidStringRepresentation(String s) {
		return true;
	}
}
