package motive.ecosystem.xml.schema;

import motive.ecosystem.Namespace;
import motive.logging.Log;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes and reads Namespace objects as a namespace element with name, uri and isDefault children.
 */
public class NamespaceComplexType extends AbstractSchemaComplexType
{
	// Define logging related objects
	private static final Log log = Log.getLog(NamespaceComplexType.class);

	/*
     * For each implementer, declare an instance of the DOMHelper.State that is reasonable for this class. 
     * This object will keep track of which child elements have been visited so that the object model can
     * detect any unknown/unmapped XML content.
     */
    private DOMHelper.State state = new DOMHelper.State();
    
	/**
	 * Method to insert a namespace element
	 * 
	 * @param doc
	 * @param context
	 * @param theObject
	 * @return the inserted element, or null if theObject is null
	 */
	public Element insert(Document doc, Node context, Object theObject)
	{
		if (theObject == null)
		{
			return null;
		}

		Namespace data = (Namespace)theObject;

		// Add elements to element and insert it
		Element elem = DOMUtilities.insertElement(doc, context, "namespace");

		DOMUtilities.insertElement(doc, elem, "name", data.getName());
		// The uri element is written from getNamespace() and read back through setUri.
		DOMUtilities.insertElement(doc, elem, "uri", data.getNamespace());
		// String.valueOf writes the flag as "true" or "false".
		DOMUtilities.insertElement(doc, elem, "isDefault", String.valueOf(data.getIsDefault()));

		return elem;
	}

	public void extractInto(Document doc, Node context, Object data)
	{
	    Namespace ns = (Namespace)data;
		String value = null;
		
        this.state.capture(context);

		value = DOMHelper.extractElementValue( doc, context, "name", this.state );
		ns.setName(value);
		
		value = DOMHelper.extractElementValue( doc, context, "uri", this.state );
		ns.setUri(value);
		
		value = DOMHelper.extractElementValue( doc, context, "isDefault", this.state );
		// Boolean.valueOf gives true only for "true", ignoring case; a missing element or any
		// other text reads as false.
		ns.setIsDefault(Boolean.valueOf(value));
	}
	
	/**
	 * Method to extract a namespace from the specified node
	 * 
	 * @param doc
	 * @param context
	 * @return the extracted Namespace
	 */
	public Object extract(Document doc, Node context)
	{
		Namespace ns = new Namespace();
		// extract and extractInto share one reading path.
		extractInto(doc, context, ns);
		return ns;
	}
}
