/*
 * Maps a ClusterDirective to a clusterDirective element with an optional nested discoveryDirective
 * and a list of restriction text elements. The nested directive is handled by a
 * DiscoveryDirectiveComplexType, and restrictions are plain strings read and written in order.
 * Both directions handle the discovery directive first and the restrictions after it.
 */
package motive.ecosystem.discovery.xml.schema;

import java.util.Iterator;

import motive.ecosystem.discovery.directives.ClusterDirective;
import motive.ecosystem.discovery.directives.DiscoveryDirective;
import motive.ecosystem.xml.schema.AbstractSchemaComplexType;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ClusterDirectiveComplexType extends AbstractSchemaComplexType
    implements DiscoveryXML {
    private DiscoveryDirectiveComplexType dirSchema = new DiscoveryDirectiveComplexType();
	
    /**
     * Reused across calls and recaptured from the context node at the start of each extractInto.
     */
    private DOMHelper.State state = new DOMHelper.State();

    @Override
    public Object extract(Document doc, Node context) {
	    ClusterDirective set = new ClusterDirective();
		extractInto(doc, context, set);
		return set;
	}

	@Override
	public void extractInto(Document doc, Node context, Object theObject) {
		
		ClusterDirective set = (ClusterDirective) theObject;
		
		Element[] 
  		  elems = null; 
		
		Element
		  elem = null;
		
		String 
		  texts[] = null,
		  text = null;
		
		DiscoveryDirective
		  grp = null;
		
		state.capture(context);
		
		elem = DOMHelper.extractElement(doc, context,
                "discoveryDirective", state);
		// A missing discoveryDirective element, or a null result from the nested schema, leaves
		// the directive's current value untouched.
		if (elem != null) {
			grp = (DiscoveryDirective) dirSchema.extract(doc, elem);
			if (grp != null) {
				set.setDiscoveryDirective(grp);
			}
		}
		
		texts = DOMHelper.extractElementValues(doc, context, "restriction", state);
		// Null or empty results add nothing.
		if (texts != null && texts.length > 0) {
			
			for (int i=0;i<texts.length;i++) {
				
				String restriction = texts[i];
				set.addRestriction(restriction);
			}
		}
		
	}
	
	
	@Override
	public Element insert(Document doc, Node context, Object theObject) {
		
		ClusterDirective 
			set = (ClusterDirective) theObject;
		
		DiscoveryDirective
			dir = null;
		
		Element 
			elem = null,
			child = null;
		
		elem = DOMUtilities.insertElement(doc, context, "clusterDirective");
		
		dir = set.getDiscoveryDirective();
		if (dir != null) {
			// Written before the restrictions, the same order in which extractInto reads them.
			dirSchema.insert(doc, elem, dir);
		}
		
		Iterator it = set.getRestrictions().iterator();
		while (it.hasNext()) {
			
			String clusterId = (String) it.next();
			// One restriction element is written per entry in getRestrictions(), with the string
			// as its text.
			child = DOMUtilities.insertElement(doc, elem, "restriction", clusterId);
			
		}
		
		return elem;
	}
}
