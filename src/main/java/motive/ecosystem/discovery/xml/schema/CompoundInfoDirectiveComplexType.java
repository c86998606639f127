/*
 * Maps a CompoundInfoDirective to a compoundInfoDirective element carrying the compound id as its
 * id attribute and one componentId text element per member component. extract creates a fresh
 * directive and fills it through extractInto, which reads the same attribute and children that
 * insert writes.
 */
package motive.ecosystem.discovery.xml.schema;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import motive.ecosystem.discovery.directives.CompoundInfoDirective;
import motive.ecosystem.xml.schema.AbstractSchemaComplexType;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CompoundInfoDirectiveComplexType extends AbstractSchemaComplexType {
	
	
	private DOMHelper.State
		state = new DOMHelper.State();
	
	
	
	@Override
	public Element insert(Document doc, Node context, 
							Object theObject) {
		
		CompoundInfoDirective 
			data = (CompoundInfoDirective) theObject;
		
		Map
			attrs = new HashMap();
		
		Element
			elem = null,
			child = null;
		
		Iterator
			it = null;
		
		// The id is stored as an attribute, so extractInto reads it with extractAttributeValue
		// rather than through the captured state.
		attrs.put("id", data.getCompoundId());
		elem = DOMUtilities.insertElement(doc, context, "compoundInfoDirective", attrs);
		// Each component id becomes its own componentId element in iteration order; for example,
		// ids c1 and c2 give two componentId children.
		it = data.getComponentIds().iterator();
		while (it.hasNext()) {
			String id = (String) it.next();
			child = DOMUtilities.insertElement(doc, elem, "componentId", id);
		}
		
		return elem;
	}
	
	
	@Override
	public Object extract(Document dom, Node context) {
		
		CompoundInfoDirective
			data = new CompoundInfoDirective();
		
		extractInto(dom, context, data);
			
		return data;
	}
	
	
	@Override
	public void extractInto(Document doc, Node context, Object theObject) {
		
		Element 
		  elem = null;
		
		Element[]
		  elems = null;
		
		String
		  text = null;
		
		String[]
		  texts = null;
		
		CompoundInfoDirective
			data = (CompoundInfoDirective) theObject;
		
		
		// Recaptured from the context node so the componentId lookup below runs against the
		// current element.
		state.capture(context);
		
		text = DOMHelper.extractAttributeValue(context, "id");
		data.setCompoundId(text);
		
		texts = DOMHelper.extractElementValues(doc, context, "componentId", state);		
		// Null or empty results leave the component id list as it was.
		if (texts != null && texts.length > 0) {
			for (int i=0;i<texts.length;i++) {
				data.addComponentId(texts[i]);
			}
		}
		
	}

}
