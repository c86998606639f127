/*
 * Converts between a selectorDirective XML element and a SelectorDirective object, and hands the
 * nested discoveryDirective child to a DiscoveryDirectiveComplexType in both directions. extract
 * creates a new object and fills it through extractInto, while insert appends a new element under
 * the context and writes the child into it. The same DOMHelper.State is reused by every extraction
 * on an instance and is recaptured at the start of each one.
 */
package motive.ecosystem.discovery.xml.schema;

import motive.ecosystem.discovery.directives.DiscoveryDirective;
import motive.ecosystem.discovery.directives.SelectorDirective;
import motive.ecosystem.xml.schema.AbstractSchemaComplexType;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The schema for the selectorDirective complexType.
 * 
 */
public class SelectorDirectiveComplexType extends AbstractSchemaComplexType implements DiscoveryXML
{
	/**
	 * One delegate schema serves both reading and writing of the nested discoveryDirective child.
	 */
	private DiscoveryDirectiveComplexType dirSchema = new DiscoveryDirectiveComplexType();
	private DOMHelper.State state = new DOMHelper.State();
	
	/**
	 * If no discoveryDirective child is found, the returned SelectorDirective has no directive
	 * set.
	 */
	public Object extract(Document doc, Node context)
	{
		SelectorDirective set = new SelectorDirective();
		extractInto(doc, context, set);
		return set;
	}

	public void extractInto(Document doc, Node context, Object theObject)
	{
		SelectorDirective set = (SelectorDirective) theObject;
		Element[] elems = null;
		Element elem = null;
		String str = null;
		
		// Resets the shared state to this context before the child lookup that receives it.
		state.capture(context);
		
		elem = DOMHelper.extractElement(doc, context, "discoveryDirective", state);
		// A missing child or a null extraction leaves the target object unchanged.
		if (elem != null)
		{
			DiscoveryDirective grp = (DiscoveryDirective) dirSchema.extract(doc, elem);
			if (grp != null)
				set.setDiscoveryDirective(grp);
		}
	}

	/**
	 * The child is written only for a non-null directive, so a null directive yields an empty
	 * selectorDirective element, which is still returned.
	 */
	public Element insert(Document doc, Node context, Object theObject)
	{
		SelectorDirective set = (SelectorDirective) theObject;
		Element elem = DOMUtilities.insertElement(doc, context, "selectorDirective");	
		
		DiscoveryDirective dir = set.getDiscoveryDirective();
		if (dir != null)
			dirSchema.insert(doc, elem, dir);		
		
		return elem;
	}

}
