/*
 * Maps a DataSourceDirective to a dataSource element whose key attribute identifies the source and
 * whose parameter children are handled by a ParameterDirectiveComplexType. On reading, each parsed
 * parameter is stamped with its parent's key, so every parameter directive carries the key of the
 * data source that held it. Writing puts the key back as the attribute and delegates each
 * parameter to the nested schema.
 */
package motive.ecosystem.discovery.xml.schema;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import motive.ecosystem.discovery.directives.DataSourceDirective;
import motive.ecosystem.discovery.directives.ParameterDirective;
import motive.ecosystem.xml.schema.AbstractSchemaComplexType;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DataSourceDirectiveComplexType extends
		AbstractSchemaComplexType implements DiscoveryXML {
	
	
	protected ParameterDirectiveComplexType
		pSchema = new ParameterDirectiveComplexType();
	
	private DOMHelper.State
		state = new DOMHelper.State();
	

	
	@Override
	public Object extract(Document doc, Node context) {
		DataSourceDirective set = new DataSourceDirective();
		extractInto(doc, context, set);
		return set;
	}

	@Override
	public void extractInto(Document doc, Node context, Object theObject) {
		
		DataSourceDirective set = (DataSourceDirective) theObject;
		
		String
			text = null;
		
		Element[] 
		  elems = null;	
		
		Element
		  elem = null;
		
		ParameterDirective
			grp = null;
		
		state.capture(context);
		
		// The key must be set here, before the parameter loop, because each parameter copies it
		// through set.getKey().
		text = DOMHelper.extractAttributeValue(context, "key");
		set.setKey(text);
	
		elems = DOMHelper.extractElements(doc, context, "parameter", state);
		if (elems != null && elems.length > 0) {
			for (int i=0;i<elems.length;i++) {
				elem = elems[i];
				grp = (ParameterDirective) pSchema.extract(doc, elem);
				if (grp != null) {
					// For example, dataSource key="db" with two parameter children gives two
					// ParameterDirective objects, each with datasource key "db"; null results are
					// skipped and not stamped.
					grp.setDatasourceKey( set.getKey() );
					set.addParameterDirective(grp);
				}
			}
		}
			
	}
	
	
	@Override
	public Element insert(Document doc, Node context, Object theObject) {
		
		DataSourceDirective set = (DataSourceDirective) theObject;
		
		Map
			params = new HashMap();
		
		Element 
			elem = null,
			child = null;
		
		Vector
			data = null;
		
		Iterator
			it = null;
		
		ParameterDirective
			grp = null;
		
		// extractInto restores each parameter's datasource key from this attribute.
		params.put("key", set.getKey() );
		
		elem = DOMUtilities.insertElement(doc, context, "dataSource", params);
		
		data = set.getParameterDirectives();
		// Null or empty lists produce a dataSource element that has only its key attribute.
		if (data != null && data.size() > 0) {
			it = data.iterator();
			while (it.hasNext()) {
				grp = (ParameterDirective) it.next();
				pSchema.insert(doc, elem, grp);
			}
		}
		
		return elem;
	}
}
