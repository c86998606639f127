/*
 * Writes a CommandScript.Key as a key element, with the type as its type attribute and the label
 * as its text, and reads both back. insert takes the parent node, whereas extractInto takes the
 * key element itself and reads the attribute and text directly from it.
 */
package motive.ecosystem.xml.schema;

import java.util.HashMap;
import java.util.Map;

import motive.ecosystem.CommandScript;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CommandScriptKeyComplexType extends AbstractSchemaComplexType {
	protected DOMHelper.State state = new DOMHelper.State();

	public Element insert(Document doc, Node context, Object theObject) {
		if (theObject == null) return null;
		
		CommandScript.Key data = (CommandScript.Key)theObject;
		
		Map attrs = new HashMap();
		attrs.put("type", data.getType());
		Element elem = DOMUtilities.insertElement(doc, context, "key", 
				attrs, data.getLabel());
		
		return elem;
	}

	public void extractInto(Document doc, Node context, Object data) {
		CommandScript.Key key = (CommandScript.Key)data;
		state.capture(context);
		String value = null;

		value = DOMHelper.extractAttributeValue(context, "type");
		key.setType(value);
	
		value = DOMHelper.readTextFromNode(doc, context);
		key.setLabel(value);
	}
	
	public Object extract(Document doc, Node context) {
		CommandScript.Key key = new CommandScript.Key();
		extractInto(doc, context, key);
		return key;
	}
}
