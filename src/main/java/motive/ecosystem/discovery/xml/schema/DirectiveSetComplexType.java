package motive.ecosystem.discovery.xml.schema;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import motive.ecosystem.discovery.DirectiveSet;
import motive.ecosystem.discovery.directives.CachedComponentDirective;
import motive.ecosystem.discovery.directives.ComponentDirective;
import motive.ecosystem.discovery.directives.PreludeDirective;
import motive.ecosystem.xml.schema.AbstractSchemaComplexType;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Maps a DirectiveSet to a directiveSet element. The element has id, sessionId and model id attributes, an
 * optional preludeDirective, then cachedComponent and component children.
 */
public class DirectiveSetComplexType 
	extends AbstractSchemaComplexType implements DiscoveryXML {
	
	/**
	 * One child schema instance per kind is reused for every child element of that kind.
	 */
	protected ComponentDirectiveComplexType cSchema 		= new ComponentDirectiveComplexType();
	protected CachedComponentDirectiveComplexType cachedSchema 	= new CachedComponentDirectiveComplexType();
	protected PreludeDirectiveComplexType preludeSchema 	= new PreludeDirectiveComplexType();

	private DOMHelper.State state = new DOMHelper.State();
	
	public Object extract(Document xmlDOM, Node context) {
		DirectiveSet directiveSet 		= new DirectiveSet();
		extractInto(xmlDOM, context, directiveSet);
		return directiveSet;
	}

	public void extractInto(Document	xmlDOM, Node context, Object theObject) {
		DirectiveSet directiveSet 		= (DirectiveSet) theObject;

		// Save current state.
		state.capture(context);

		String				value		= null;
		Element[] 	elements	= null;
		Element		element		= null;

		
		String id = DOMHelper.extractAttributeValue(context, A_ID);
		directiveSet.setID(id);
		
		value = DOMHelper.extractAttributeValue(context, A_SESSION_ID);
		directiveSet.setSessionId(value);
		directiveSet.setModelId(DOMHelper.extractAttributeValue(context, A_MODEL_INSTANCE_REF_ID));
		directiveSet.setModelBaseId(DOMHelper.extractAttributeValue(context, A_MODEL_INSTANCE_BASE_ID));
		
		// Get prelude directive.
		element = DOMHelper.extractElement(xmlDOM, context, E_PRELUDE_DIRECTIVE, state);
		// The prelude is optional. Without the element, setPreludeDirective is not called and the
		// target keeps any prelude it already had.
		if (element != null) {
			PreludeDirective prelude = (PreludeDirective)preludeSchema.extract(xmlDOM, element);
			directiveSet.setPreludeDirective(prelude);
		}
		
		// Get cached components.
		elements = DOMHelper.extractElements(xmlDOM, context, E_CACHED_COMPONENT, state);
				
		// Each cachedComponent is extracted and added in the order extractElements returns them. A
		// null array or an empty one adds nothing.
		if (elements != null && elements.length > 0) {
          for (int i = 0; i < elements.length; i++) {
			// Get the DOM element for this representation.
			element =  elements[i];
			
			// Create cached directive object from this equivalent.
			CachedComponentDirective cachedDirective = 
				(CachedComponentDirective)cachedSchema.
					extract(xmlDOM, element);
		
			// A null result from the child schema is skipped rather than added.
			if (cachedDirective != null) {
				directiveSet.addCachedComponentDirective(cachedDirective);
			}
          } // for [cached components]
		}
		
		// Get new components.
		elements = DOMHelper.extractElements(xmlDOM, context, E_COMPONENT, state);
		
		// Same rule as for cached components: null results are dropped and order is kept.
		if (elements != null && elements.length > 0) {
          for (int i = 0; i < elements.length; i++) {
			// Get the DOM element for this representation.
			element =  elements[i];
			
			// Create directive object from this equivalent.
			ComponentDirective componentDirective = 
				(ComponentDirective)cSchema.
					extract(xmlDOM, element);
		
			if (componentDirective != null) {
				directiveSet.addComponentDirective(componentDirective);
			}
          } // for [new components]
		}
		
	}

    public Element insert(Document xmlDOM, Node context, Object theObject) {
    	DirectiveSet directiveSet 	= (DirectiveSet)theObject;
    	Map<String,String> 	params 		= new HashMap<String,String>();
    	Element 			element		= null;
    	
		// Insert base element. 
		// Add parameters [id, session ID, model ids].
    	params.put(A_ID, directiveSet.getID());
    	// The attributes are put even when their value is null. How a null is written is left to
    	// insertElement.
    	params.put(A_SESSION_ID, directiveSet.getSessionId());
    	params.put(A_MODEL_INSTANCE_REF_ID, directiveSet.getModelId());
    	params.put(A_MODEL_INSTANCE_BASE_ID, directiveSet.getModelBaseId());
		element = 
			DOMUtilities.insertElement(xmlDOM, context, E_DIRECTIVE_SET, params);
		
		// Add prelude element.
		if (directiveSet.hasPreludeDirective()) {
			// The prelude is written only when the set reports having one.
			preludeSchema.insert(xmlDOM, element, directiveSet.getPreludeDirective());
		}
				
		// Insert each cached element for this directive set.
		Collection data = directiveSet.getCachedComponentDirectives();
		// Writes the prelude, then cached components, then new components. This is the same order
		// extractInto reads them back.
		if (data != null && data.size() > 0) {
          for (Iterator it = data.iterator() ; it.hasNext() ; ) {
          	CachedComponentDirective cachedDirective = (CachedComponentDirective)it.next();
			cachedSchema.insert(xmlDOM, element, cachedDirective);
          }
		}
		
		// Insert each new component for this directive set.
		data = directiveSet.getComponentDirectives();
		// A null or empty collection writes no component elements.
		if (data != null && data.size() > 0) {
          for (Iterator it = data.iterator() ; it.hasNext() ; ) {
            ComponentDirective componentDirective = (ComponentDirective)it.next();
			cSchema.insert(xmlDOM, element, componentDirective);
          }
		}

    	return element;
    }
}
