package motive.ecosystem.xml.schema;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import motive.ecosystem.ModelConstraint;
import motive.ecosystem.Overlay;
import motive.logging.Log;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes and reads Overlay.ModelPropertyExtension objects as modelPropertyExtension elements
 * holding model constraints.
 */
public class ModelPropertyExtensionComplexType extends AbstractSchemaComplexType
{
	private static final Log log = Log.getLog(ModelPropertyExtensionComplexType.class);

	private ModelConstraintComplexType modelConstraintSchema = new ModelConstraintComplexType();

	/**
	 * Must be set before extract, because new extensions are inner-class instances bound to this
	 * overlay.
	 */
	private Overlay currentOverlay;
	private DOMHelper.State state = new DOMHelper.State();
	
	public Overlay getCurrentOverlay() {
		return currentOverlay;
	}

	public void setCurrentOverlay(Overlay currentOverlay) {
		this.currentOverlay = currentOverlay;
	}

	/**
	 * Method to insert a model property extension element
	 * 
	 * @param doc
	 * @param context
	 * @param theObject
	 * @return the inserted element, or null if theObject is null
	 */
	public Element insert(Document doc, Node context, Object theObject)
	{
		if (theObject == null)
		{
			return null;
		}

		Overlay.ModelPropertyExtension ext = (Overlay.ModelPropertyExtension)theObject;

		// Add attributes to element and insert it
		Map attrs = new HashMap();
		attrs.put("id", ext.getPropertyId());
		
		Element elem = DOMUtilities.insertElement(doc, context, "modelPropertyExtension", attrs);

		// Renders model constraints.
		ModelConstraint ct;
		// getConstraints() is iterated directly, so it must return a collection; an empty one
		// writes no children.
		for ( Iterator it = ext.getConstraints().iterator(); it.hasNext(); ) 
		{   
			ct = (ModelConstraint)it.next();
			this.modelConstraintSchema.insert(doc, elem, ct);
		}

		return elem;
	}

	/**
	 * Method to extract a model property extension from the specified node
	 * 
	 * @param doc
	 * @param context
	 * @return the extracted model property extension
	 */
	public Object extract(Document doc, Node context)
	{
		// Define working variables
	    Element[] elems = null; 
		Element elem = null;
		
		String value = null;
		
		this.state.capture(context);
		// With no current overlay set, this line throws NullPointerException.
		Overlay.ModelPropertyExtension ext = this.currentOverlay.new ModelPropertyExtension();
		
		// The id attribute is assigned as returned, null included.
		value = DOMHelper.extractAttributeValue(context, "id");
		ext.setPropertyId(value);
		
		elems = DOMHelper.extractElements(doc, context, "modelConstraint", this.state);
		// Extraction adds constraints in document order; none are added when the element has no
		// modelConstraint children.
		if ( elems != null && elems.length > 0 )
		{
		    for ( int i = 0; i < elems.length; i++ )
		    {   
		        elem = elems[i];
		        ModelConstraint ct = (ModelConstraint)this.modelConstraintSchema.extract(doc, elem);
		        ext.addConstraint(ct);
		    }
		}

		return ext;
	}
}
