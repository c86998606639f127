/*
 * Reuses the component mapping so that a Cluster is written under a cluster element instead of
 * component: all component fields first, then a propertyScope entry for each property whose scope
 * differs from the cluster default. Reading runs the component extraction first and then applies
 * each propertyScope.
 */
package motive.ecosystem.xml.schema;

import java.util.Iterator;
import java.util.Map;

import motive.ecosystem.Cluster;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ClusterComplexType extends ComponentComplexType {
	
	public Object extract(Document doc, Node context) {
		Cluster cluster = new Cluster();
		extractInto(doc, context, cluster);
		return cluster;
	}

	public Element insert(Document doc, Node context, Object theObject) {
		Element elem = super.insert(doc, context, theObject);
		Element subElem = null;
	
		Cluster cluster = (Cluster)theObject;
		
		Iterator it = cluster.getScopedPropertyIds().iterator();
		while (it.hasNext()) {
			String id = (String)it.next();
			String scope = cluster.getPropertyScope(id);
			// Only non-default scopes are written. With default X, property p1 at X is skipped,
			// while p2 at Y yields a propertyScope with propertyId p2 and scope Y. On read, only
			// p2 gets a setPropertyScope call.
			if (scope != null && !scope.equals(cluster
					.getDefaultPropertyScope())) {
				subElem = DOMUtilities.insertElement(doc, elem, "propertyScope");
				DOMUtilities.insertElement(doc, subElem, "propertyId", id);
				DOMUtilities.insertElement(doc, subElem, "scope", scope);
			}
		}
		
		return elem;
	}

	public void extractInto(Document doc, Node context, Object theObject) {
		super.extractInto(doc, context, theObject);
		DOMHelper.State subState = new DOMHelper.State();
		Element elem = null;
		Element[] elems = null;
		String value = null;		
		Cluster cluster = (Cluster)theObject;
		
		// Uses the inherited state, which super.extractInto has just captured on this same
		// context.
		elems = DOMHelper.extractElements(doc, context, "propertyScope", state);
		for (int i=0;i<elems.length;i++) {
			elem = elems[i];
			subState.capture(elem);
			String id = DOMHelper.extractElementValue(doc, elem, "propertyId", subState);
			String scope = DOMHelper.extractElementValue(doc, elem, "scope", subState);
			cluster.setPropertyScope(id, scope);	
		}
	}

	protected Element insertTopElement(Document doc, Node context, Map attrs) {
		return DOMUtilities.insertElement(doc, context, "cluster", attrs);
	}
}
