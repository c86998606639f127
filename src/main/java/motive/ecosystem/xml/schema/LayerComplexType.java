/*
 * Maps a Layer to a layer element and back, leaving every field to BaseGlossaryElementGroup.
 * insert creates the element and lets the group fill it from the object. extractInto hands the
 * group the context node and this instance's shared state, and extract does the same into a new
 * Layer.
 */
package motive.ecosystem.xml.schema;

import motive.ecosystem.Layer;
import motive.logging.Log;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class LayerComplexType extends AbstractSchemaComplexType {
	private static final Log log = Log.getLog(LayerComplexType.class);

	/* Schema */
	protected BaseGlossaryElementGroup baseElementGroup = 
			new BaseGlossaryElementGroup();
	private DOMHelper.State state = new DOMHelper.State();








	@Override
	public Element insert(Document doc, Node context, Object theObject) {
		// A null layer adds no element and returns null.
		if (theObject == null) { return null; }

		Layer data = (Layer)theObject;

		Element elem = DOMUtilities.insertElement(doc, context, "layer");

		baseElementGroup.insert(doc, elem, theObject);

		return elem;
	}



	@Override
	public void extractInto(Document doc, Node context, Object data) {
		Layer layer = (Layer)data;

		// The cast makes a non-Layer argument fail here with ClassCastException, before the group
		// writes anything.
		baseElementGroup.extractInto(doc, context, layer, state);
	}



	@Override
	public Object extract(Document doc, Node context) {
		Layer layer = new Layer();
		extractInto(doc, context, layer);
		return layer;
	}


}
