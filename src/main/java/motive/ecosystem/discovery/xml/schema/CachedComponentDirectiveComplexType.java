/*
 * Maps a CachedComponentDirective to a cachedComponent element whose id attribute carries the
 * directive id and whose children are snapshot values. Each value is read and written through a
 * SnapshotValueComplexType. extractInto adds the values one by one with putValue, and insert walks
 * getAllValues to write them back.
 */
package motive.ecosystem.discovery.xml.schema;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import motive.ecosystem.SnapshotValue;
import motive.ecosystem.discovery.directives.CachedComponentDirective;
import motive.ecosystem.xml.schema.AbstractSchemaComplexType;
import motive.ecosystem.xml.schema.SnapshotValueComplexType;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CachedComponentDirectiveComplexType 
	extends AbstractSchemaComplexType implements DiscoveryXML {
	
	
	protected SnapshotValueComplexType
		valueSchema = new SnapshotValueComplexType();
	
	private DOMHelper.State 
		state = new DOMHelper.State();
	
	
	@Override
	public Object extract(Document doc, Node context) {
		CachedComponentDirective set = new CachedComponentDirective();
		extractInto(doc, context, set);
		return set;
	}

	@Override
	public void extractInto(Document doc, Node context, Object theObject) {
		
		CachedComponentDirective set = (CachedComponentDirective) theObject;
		
		SnapshotValue
			bpValue = null;
		
		Element[] 
  		  elems = null;	 
		
		Element
		  elem = null,
		  valueElem = null;
		
		String 
		  texts[] = null,
		  text = null;
		
		state.capture(context);
		
		// The id comes from an attribute rather than a child element, so this lookup does not use
		// the captured state.
		text = DOMHelper.extractAttributeValue(context, "id");
		set.setId(text);
		
		Element[] valueElems = DOMHelper.extractElements(doc, context,
				"blueprintValue", state); 
		// A null result skips the loop; zero matches just leave the directive without values.
		if (valueElems != null) {
			for (int i = 0; i < valueElems.length; i++) {
				valueElem = valueElems[i];
				bpValue = (SnapshotValue) valueSchema.extract(doc, valueElem);
				// putValue is called once per blueprintValue element, in document order.
				set.putValue(bpValue);
			}
		}
	}
	
	
	@Override
	public Element insert(Document doc, Node context, Object theObject) {
		
		CachedComponentDirective 
			data = (CachedComponentDirective) theObject;
		
		Map
			params = new HashMap();
		
		Element 
			elem = null;
		
		SnapshotValue
			bpValue = null;
		
		Iterator
			it = null;
		
		Collection
			values = null;
		
		params.put("id", data.getId());
		elem = DOMUtilities.insertElement(doc, context, "cachedComponent", params);
		
		values = data.getAllValues();
		// A null collection writes a cachedComponent element that has only its id attribute.
		if (values != null) {
			it = values.iterator();
			while (it.hasNext()) {
				bpValue = (SnapshotValue) it.next();
				// The child element name is chosen by valueSchema, while extractInto looks the
				// children up as blueprintValue.
				valueSchema.insert(doc, elem, bpValue);
			}
		}
			
		return elem;
	}
	
	
}
