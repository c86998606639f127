package motive.ecosystem.xml.schema;

import java.util.Iterator;
import java.util.Map;

import motive.ecosystem.Component;
import motive.ecosystem.OptionSet;
import motive.ecosystem.xml.EcosystemXML;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/*
 * This class handles extraction and insertion of OptionSet objects
 */
public class OptionSetComplexType extends ComponentComplexType
{
	/**
	 * Extracts a new OptionSet from the specified document and context.
	 */
	public Object extract(Document doc, Node context)
	{
		OptionSet os = new OptionSet();
		extractInto(doc, context, os);
		
		return os;
	}
	
	/**
	 * Inserts the OptionSet with an option element for each of its options.
	 */
	public Element insert(Document doc, Node context, Object theObject)
	{
		// super.insert writes the shared component data, using insertTopElement below to name the
		// element optionSet.
		Element elem = super.insert(doc, context, theObject);
	    Element subElem = null;

		// A new group handler is created on each call, not shared between calls.
		ComponentGroupComplexType componentGroupSchema = new ComponentGroupComplexType();
		
		OptionSet os = (OptionSet)theObject;
		for (Iterator it = os.getOptions().iterator(); it.hasNext(); )
		{
			OptionSet.Option option = (OptionSet.Option)it.next();
			
			// Each option becomes an option element holding its component and then isDefault, the
			// order extractInto reads them back in.
			subElem = DOMUtilities.insertElement(doc, elem, "option");
			componentGroupSchema.insert(doc, subElem, option.getComponent());

			DOMUtilities.insertElement(doc, subElem, "isDefault", String.valueOf(option.isDefault()));
		}
		
		return elem;
	}

	/**
	 * Extracts the component data and the options into the specified OptionSet.
	 */
	public void extractInto(Document doc, Node context, Object theObject)
	{
	    // Component data is read first; this.state below is the inherited tracker after
	    // super.extractInto has run.
	    super.extractInto(doc, context, theObject);

		ComponentGroupComplexType componentGroupSchema = new ComponentGroupComplexType();

	    // Define working variables
	    Element elem = null;
	    Element[] elems = null;
	    String value = null;
	    
		OptionSet os = (OptionSet)theObject;
		
		// Process the option links.
		elems = DOMHelper.extractElements(doc, context, "option", this.state);
		if (elems != null && elems.length > 0)
		{
		    // One subState is shared by all option elements and recaptured for each one, so their
		    // children are tracked apart from the optionSet's.
		    DOMHelper.State subState = new DOMHelper.State();
			for (int i = 0; i < elems.length; i++)
			{
				elem = elems[i];
				
				// Capture the attributes
				subState.capture( elem );
				
				// Extract the contained component
			    Element compElem = DOMHelper.extractElement(doc, elem, EcosystemXML.POSSIBLE_COMPONENTS, subState );
				Component comp = null;
				comp = (Component)componentGroupSchema.extract(doc, compElem);
				// Options are keyed by the component's command script.
				os.addOption(comp.getCommandScript(), comp);

			    // Extract "isDefault" value
				value = DOMHelper.extractElementValue(doc, elem, "isDefault", subState );
				// A missing or non-"true" isDefault reads as false; setDefaultOption is called for
				// each option marked true, in document order.
				boolean isDefault = Boolean.valueOf(value).booleanValue();
				if ( isDefault )
					os.setDefaultOption(comp);
			}
		}
	}
	
	/**
	 * Overrides the element name so the inherited component insert produces optionSet.
	 */
	protected Element insertTopElement(Document doc, Node context, Map attrs)
	{
			return DOMUtilities.insertElement(doc, context, "optionSet", attrs);
	}
}
