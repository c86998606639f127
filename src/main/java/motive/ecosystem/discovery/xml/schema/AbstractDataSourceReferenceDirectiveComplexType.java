/*
 * Maps an AbstractDataSourceReferenceDirective to and from an abstractDataSourceReferenceDirective
 * element holding one componentId and any number of dataSourceReferenceDirective children. Each
 * child is read and written by a nested DataSourceReferenceDirectiveComplexType, so changes to the
 * child format belong there. extract builds a fresh directive and fills it through extractInto,
 * and insert writes the children in the same order extractInto reads them.
 */
package motive.ecosystem.discovery.xml.schema;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import motive.ecosystem.discovery.directives.AbstractDataSourceReferenceDirective;
import motive.ecosystem.discovery.directives.DataSourceReferenceDirective;
import motive.ecosystem.xml.schema.AbstractSchemaComplexType;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AbstractDataSourceReferenceDirectiveComplexType 
	extends AbstractSchemaComplexType implements DiscoveryXML {
	
	/**
	 * Reused by every extractInto call on this instance and recaptured from the context node at
	 * the start of each call.
	 */
	private DOMHelper.State 
		state = new DOMHelper.State();
	
	
	private DataSourceReferenceDirectiveComplexType
		dsRefSchema = new DataSourceReferenceDirectiveComplexType();
	
	
	@Override
	public Object extract(Document doc, Node context) {
		AbstractDataSourceReferenceDirective set = new AbstractDataSourceReferenceDirective();
		extractInto(doc, context, set);
		return set;
	}

	@Override
	public void extractInto(Document doc, Node context, Object theObject) {
		
		AbstractDataSourceReferenceDirective set = (AbstractDataSourceReferenceDirective) theObject;
		
		String 
			text = null;
		
		String[] 
		  texts = null;
		
		Element[]
     	elems = null;
		
		Element
		  elem = null;
		
		DataSourceReferenceDirective
		  dsRef = null;
		
		
		// Captured before any lookup so that both lookups below run against the current context
		// node.
		state.capture(context);
		
		text = DOMHelper.extractElementValue(doc, context, "componentId", state);
		set.setComponentId(text);
	
		elems = DOMHelper.extractElements(doc, context, "dataSourceReferenceDirective", state);
		for (int i=0;i<elems.length;i++) {
			elem = elems[i];
			// Each child is parsed into a new object and appended, keeping document order.
			dsRef = (DataSourceReferenceDirective) dsRefSchema.extract(doc, elem);
			set.addDataSourceReferenceDirective(dsRef);
		}
			
	}
	
	
	@Override
	public Element insert(Document doc, Node context, Object theObject) {
		
		AbstractDataSourceReferenceDirective set = (AbstractDataSourceReferenceDirective) theObject;
		
		// Left empty, so the wrapper element gets no attributes.
		Map
		  params = new HashMap();
		
		String
		  text = null;	
		
		Element[]
		  elems = null;
		
		Element 
		  elem = null;
		
		Iterator
			it = null;
		
		DataSourceReferenceDirective
		  dsRef = null;
		
		
		elem = DOMUtilities.insertElement(doc, context, "abstractDataSourceReferenceDirective", params);
		// componentId is written before the references, matching the order in which extractInto
		// reads them.
		DOMUtilities.insertElement(doc, elem, "componentId", set.getComponentId());
		
		it = set.getDataSourceReferences().iterator();
		while (it.hasNext()) {
			
			dsRef = (DataSourceReferenceDirective) it.next();
			dsRefSchema.insert(doc, elem, dsRef);
			
		}
		
		return elem;
	}
	
	
}
