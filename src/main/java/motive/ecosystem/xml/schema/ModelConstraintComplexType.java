/*
 * Converts a ModelConstraint to a modelConstraint element, carrying id and baseId as attributes
 * and name and namespace as children. The constraint contents are handed to
 * ConstraintGroupComplexType in both directions. extract builds a new ModelConstraint and fills it
 * through extractInto.
 */
package motive.ecosystem.xml.schema;

import java.util.Hashtable;
import java.util.Map;

import motive.ecosystem.ModelConstraint;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ModelConstraintComplexType extends ConstraintTemplateComplexType {


	private ConstraintGroupComplexType constraintGroup = new ConstraintGroupComplexType();

	/**
	 * Captured on the context at the start of each extractInto and used for the name and namespace
	 * lookups.
	 */
	private DOMHelper.State state = new DOMHelper.State();


	public ModelConstraintComplexType() { }

	public Object extract( Document doc, Node context ) {
		ModelConstraint data = new ModelConstraint();
		extractInto( doc, context, data );
		return data;
	}


	public void extractInto( Document doc, Node context, Object theObject ) {
		ModelConstraint data = (ModelConstraint)theObject;

		String value = null;
		Element[] elems = null;
		Element elem = null;

		state.capture( context );

		value = DOMHelper.extractAttributeValue( context, "id" );
		// The ID is set only when the attribute is present, so a missing id keeps the constraint's
		// existing ID. baseId, by contrast, is set even when it is absent.
		if ( value != null ) { data.setID( value ); }

		value = DOMHelper.extractAttributeValue( context, "baseId" );
		data.setBaseID( value );
		
		value = DOMHelper.extractElementValue( doc, context, "name", state );
		data.setName( value );
		
		value = DOMHelper.extractElementValue( doc, context, "namespace", state );
		data.setNamespace( value );
		
		// The group gets the context node but not the captured state, so it reads the element on
		// its own terms.
		constraintGroup.extractInto( doc, context, data );
	}


	public Element insert( Document doc, Node context, Object theObject ) {
		
		ModelConstraint data = (ModelConstraint)theObject;

		Map attrs = new Hashtable();
		attrs.put( "id", data.getID() );
		// Hashtable rejects null values, so both the ID and the base ID must be non-null before
		// insert is called.
		attrs.put( "baseId", data.getBaseID() );

		Element elem = DOMUtilities.insertElement(
				doc, context, "modelConstraint", attrs );

		DOMUtilities.insertElement( doc, elem, "name",
				data.getName() );
		
		DOMUtilities.insertElement( doc, elem, "namespace",
				data.getNamespace() );
		
		constraintGroup.insert( doc, elem, data );

		return elem;
	}

}
