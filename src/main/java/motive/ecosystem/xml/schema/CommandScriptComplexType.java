/*
 * Maps a CommandScript to an element that holds a key element (written by
 * CommandScriptKeyComplexType), the script text and an isExtensible flag. The element's name
 * defaults to commandScript and can be changed with setTopElementName. extract fills a new script
 * through extractInto and then parses it.
 */
package motive.ecosystem.xml.schema;

import motive.ecosystem.CommandScript;
import motive.ecosystem.InvalidCommandScriptException;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CommandScriptComplexType extends AbstractSchemaComplexType {
	protected DOMHelper.State state = new DOMHelper.State();
	protected String topElementName;
	
	protected CommandScriptKeyComplexType keySchema 
		= new CommandScriptKeyComplexType();
	
	public Element insert(Document doc, Node context, Object theObject) {
		if (theObject == null) return null;
		
		CommandScript data = (CommandScript)theObject;
		
		String topElement = getTopElementName();
		// With no name set the element is commandScript; ComponentComplexType sets
		// optionalCommandScript on its second instance. extractInto never reads this name, because
		// the caller passes in the element it has already found.
		if (topElement == null) topElement = "commandScript";
		
		Element elem = DOMUtilities.insertElement(doc, context, topElement);
		Element subElem = null;

		keySchema.insert(doc, elem, data.getKey());
		
		DOMUtilities.insertElement(doc, elem, "text", data.getText(), true);
		
		DOMUtilities.insertElement(doc, elem, "isExtensible", String.valueOf(data
				.isExtensible()));
		
		return elem;
	}

	public void extractInto(Document doc, Node context, Object data) {
		CommandScript script = (CommandScript)data;
		
		state.capture(context);
		Element elem = null;
		String value = null;
		CommandScript.Key key = null;
		
		elem = DOMHelper.extractElement(doc, context, "key", state);
		if (elem != null) {
			key = (CommandScript.Key)keySchema.extract(doc, elem);
		}
		
		// A missing key element, or a key extraction that returns null, falls back to
		// CommandScript.Key.DISCOVERY.
		if (key == null) key = CommandScript.Key.DISCOVERY; 
		script.setKey(key);
		
		value = DOMHelper.extractElementValue(doc, context, "text", state);
		script.setText(value);
	
		value = DOMHelper.extractElementValue(doc, context, "isExtensible", state);
		// new Boolean(String) is true only for "true" (ignoring case), so a missing isExtensible
		// element reads as false.
		script.setExtensible(new Boolean(value));
	}
	
	public Object extract(Document doc, Node context) {
		CommandScript script = new CommandScript();
		extractInto(doc, context, script);
		
		// a script that fails to parse is still returned
		try {
			script.parse();
		}
		catch (InvalidCommandScriptException iex) {}
		
		return script;
	}

	public String getTopElementName() {
		return topElementName;
	}

	public void setTopElementName(String topElementName) {
		this.topElementName = topElementName;
	}
}
