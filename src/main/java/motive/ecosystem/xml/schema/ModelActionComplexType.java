/*
 * Converts a ModelAction to a modelAction element and back. The id travels as an attribute, name
 * and namespace as child elements, and the rest goes to ActionGroupComplexType, which writes into
 * and reads from that same element. extract fills a new ModelAction through extractInto.
 */
package motive.ecosystem.xml.schema;

import java.util.Hashtable;
import java.util.Map;

import motive.ecosystem.ModelAction;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ModelActionComplexType extends AbstractSchemaComplexType {

	protected ActionGroupComplexType actionGroup =
			new ActionGroupComplexType();
	
	protected AdditionalInfoComplexType infoSchema = 
			new AdditionalInfoComplexType();
	
	private DOMHelper.State state = new DOMHelper.State();
	
	public ModelActionComplexType() { }
	
	public Object extract( Document doc, Node context ) {
		ModelAction action = new ModelAction();
		extractInto( doc, context, action );
		return action;
	}
	
	
	public void extractInto( Document doc, Node context, Object theObject ) {
		
		ModelAction data = (ModelAction)theObject;
		
		String value = null;
		Element[] elems = null;
		Element elem = null;
		
		// Captured before any read and then passed on to actionGroup, so that the group reads this
		// element with the same state.
		state.capture( context );
		
		value = DOMHelper.extractAttributeValue( context, "id" );
		// Unlike the model constraint reader, setID is called even when no id attribute was found.
		data.setID( value );

		value = DOMHelper.extractElementValue( doc, context, "name", state );
		data.setName( value );
		
		value = DOMHelper.extractElementValue( doc, context, "namespace", state );
		data.setNamespace( value );
		
		actionGroup.extractInto( doc, context, data, state );
		
		
	}
	
	
	public Element insert( Document doc, Node context, Object theObject ) {
		
		ModelAction data = (ModelAction)theObject;
		
		Map attrs = new Hashtable();
		// Hashtable rejects null values, so insert requires the action to have a non-null ID.
		attrs.put( "id", data.getID() );

		Element elem = DOMUtilities.insertElement( doc, context, "modelAction", attrs );

		DOMUtilities.insertElement( doc, elem, "name",
				data.getName() );
		
		DOMUtilities.insertElement( doc, elem, "namespace",
				data.getNamespace() );
		
		// The group writes its children after name and namespace, directly inside modelAction.
		actionGroup.insert( doc, elem, data );
		
		
		return elem;
	}

}
