/*
 * Converts a PreludeDirective to and from a preludeDirective element that holds
 * optionSetInfoDirective and compoundInfoDirective children. Each kind of child is handled by its
 * own nested schema. insert writes every option set info directive before any compound one.
 * extractInto gathers each kind by element name into the matching list on the directive. extract
 * simply creates an empty directive and fills it through extractInto.
 */
package motive.ecosystem.discovery.xml.schema;

import java.util.Iterator;

import motive.ecosystem.discovery.directives.CompoundInfoDirective;
import motive.ecosystem.discovery.directives.OptionSetInfoDirective;
import motive.ecosystem.discovery.directives.PreludeDirective;
import motive.ecosystem.xml.schema.AbstractSchemaComplexType;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PreludeDirectiveComplexType extends AbstractSchemaComplexType {
	/**
	 * Nested schemas kept for the life of this instance and used in both directions.
	 */
	protected OptionSetInfoDirectiveComplexType optionSetSchema = new OptionSetInfoDirectiveComplexType();
	protected CompoundInfoDirectiveComplexType compoundSchema = new CompoundInfoDirectiveComplexType();
	
	/**
	 * Captured on each extractInto before the two lookups that take it.
	 */
	private DOMHelper.State state = new DOMHelper.State();

    public Element insert(Document xmlDOM, Node context, Object theObject) {
    	PreludeDirective data = (PreludeDirective)theObject;
		// The prelude element has no attributes; all of its content is in its children.
		Element element = DOMUtilities.insertElement(xmlDOM, context, DiscoveryXML.E_PRELUDE_DIRECTIVE);
		
		// Insert each option set info directive to this 
		// prelude element.
		for (Iterator it = data.getOptionSetInfoDirectives().iterator(); it.hasNext();) {
			OptionSetInfoDirective infoDir = (OptionSetInfoDirective)it.next();
			optionSetSchema.insert(xmlDOM, element, infoDir);
		}
		for (Iterator it = data.getCompoundInfoDirectives().iterator(); it.hasNext();) {
			CompoundInfoDirective infoDir = (CompoundInfoDirective)it.next();
			compoundSchema.insert(xmlDOM, element, infoDir);
		}
		return element;   	
    }

	public Object extract(Document xmlDOM, Node context) {
		PreludeDirective data = new PreludeDirective();
		
		extractInto(xmlDOM, context, data);
		
		return data;
	}
	
	public void extractInto(Document xmlDOM, Node context, Object theObject) {
		Element[] elements = null;
		
		// Data object to fill from this XML node.
		PreludeDirective data = (PreludeDirective)theObject;

		// Save current state.
		state.capture(context);

		// Get option set info directives.
		elements = DOMHelper.extractElements(xmlDOM, context, DiscoveryXML.E_OPTION_SET_INFO_DIRECTIVE, state);
		// A null or empty lookup adds nothing to the directive.
		if (elements != null && elements.length > 0) {
			for (int i = 0; i < elements.length; i++) {
				OptionSetInfoDirective infoDir = (OptionSetInfoDirective)optionSetSchema.extract(xmlDOM, elements[i]);
				data.addOptionSetInfoDirective(infoDir);
			}
		}
		
		// Get compound info directives.
		elements = DOMHelper.extractElements(xmlDOM, context, DiscoveryXML.E_COMPOUND_INFO_DIRECTIVE, state);
		if (elements != null && elements.length > 0) {
			for (int i = 0; i < elements.length; i++) {
				// The nested schema reads each compound child relative to its own element, and the
				// result is appended in the order the lookup returned.
				CompoundInfoDirective infoDir = (CompoundInfoDirective)compoundSchema.extract(xmlDOM, elements[i]);
				data.addCompoundInfoDirective(infoDir);
			}
		}
	}
}
