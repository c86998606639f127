/*
 * Converts an OptionalComponentDirective to and from an optionalComponentDirective element that
 * wraps at most one discoveryDirective child. The wrapped directive is handled by a nested
 * DiscoveryDirectiveComplexType, so its layout is defined there.
 */
package motive.ecosystem.discovery.xml.schema;

import motive.ecosystem.discovery.directives.DiscoveryDirective;
import motive.ecosystem.discovery.directives.OptionalComponentDirective;
import motive.ecosystem.xml.schema.AbstractSchemaComplexType;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A schema representation for an optional component directive.
 */
public class OptionalComponentDirectiveComplexType
	extends AbstractSchemaComplexType implements DiscoveryXML {
	
	/**
	 * One nested schema per instance, reused for every extract and insert.
	 */
	private DiscoveryDirectiveComplexType dirSchema = new DiscoveryDirectiveComplexType();
	
	/**
	 * Captured on each extractInto before the discoveryDirective lookup that uses it.
	 */
	private DOMHelper.State state = new DOMHelper.State();
	
	public Object extract(Document xmlDOM, Node context) {
		OptionalComponentDirective	directive 		= new OptionalComponentDirective();
		extractInto(xmlDOM, context, directive);	
		return directive;
	}
	
	public void extractInto(Document xmlDOM, Node context, Object theObject) {
		OptionalComponentDirective	directive 		= (OptionalComponentDirective) theObject;
		Element				element		= null;
		
		// Save state.
		state.capture(context);

		// Get discovery directive.
		element = DOMHelper.extractElement(xmlDOM, context, E_DISCOVERY_DIRECTIVE, state);
		// Without a discoveryDirective child, the target's discovery directive is left untouched,
		// not cleared.
		if (element != null) {
			DiscoveryDirective 	discoveryDirective = 
				(DiscoveryDirective)dirSchema.extract(xmlDOM, element);
			if (discoveryDirective != null) {
				directive.setDiscoveryDirective(discoveryDirective);
			}
		}
	}
	
    public Element insert(Document xmlDOM, Node context, Object theObject) {
    	OptionalComponentDirective directive = (OptionalComponentDirective)theObject;

		// The wrapper element carries no attributes.
		Element element = 
			DOMUtilities.insertElement(xmlDOM, context, E_OPTIONAL_COMPONENT_DIRECTIVE);

		// Add discovery directive.
		DiscoveryDirective dir = directive.getDiscoveryDirective();
		// A null discovery directive writes an empty wrapper, which reads back without setting a
		// directive.
		if (dir != null) {
			dirSchema.insert(xmlDOM, element, dir);
		}
    	
    	return element;   	
    }
}
