/*
 * Converts an IdealSetting to and from DOM elements. insert writes an idealSetting element holding
 * one idealValue per ideal value. Each idealValue carries a propertyId child and the snapshot
 * values written by the shared SnapshotValueComplexType. extractInto does the reverse: it walks
 * the idealValue children of the context, rebuilds each IdealValue from its propertyId and its
 * blueprintValue children, and appends it to the setting it is given. extract does the same into a
 * fresh IdealSetting.
 */
package motive.ecosystem.xml.schema;

import java.util.Iterator;

import motive.ecosystem.IdealSetting;
import motive.ecosystem.SnapshotValue;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class IdealSettingComplexType extends AbstractSchemaComplexType {

	/**
	 * Captured on the context at the start of each extractInto, so one instance carries this state
	 * from call to call; each idealValue is read with its own separate State instead.
	 */
	protected DOMHelper.State state = new DOMHelper.State();

	protected String topElementName;

	protected SnapshotValueComplexType valueSchema = new SnapshotValueComplexType();

	public IdealSettingComplexType() { }


	public Element insert( Document doc, Node context, Object theObject ) {
		// A null setting adds nothing to the document and returns null.
		if ( theObject == null ) { return null; }

		IdealSetting data = (IdealSetting)theObject;

		Element elem = DOMUtilities.insertElement( doc, context, "idealSetting" );
		Element subElem = null;
		Iterator it = data.getIdealValues().iterator();
		while ( it.hasNext() ) {
			IdealSetting.IdealValue val =
				(IdealSetting.IdealValue)it.next();

			subElem = DOMUtilities.insertElement( doc, elem, "idealValue" );
			DOMUtilities.insertElement( doc, subElem, "propertyId",
					val.getPropertyId(), true );

			Iterator valueIt = val.getValues().iterator();
			while ( valueIt.hasNext() ) {
				SnapshotValue sv = (SnapshotValue)valueIt.next();
				// Values are written in list order as direct children of the current idealValue
				// element.
				valueSchema.insert( doc, subElem, sv );
			}
		}

		return elem;
	}


	public void extractInto( Document doc, Node context, Object data ) {
		IdealSetting setting = (IdealSetting)data;

		Element elem = null;
		Element[] elems = null;

		Element subElem = null;
		Element[] subElems = null;

		String value = null;

		state.capture( context );
		elems = DOMHelper.extractElements( doc, context, "idealValue", state );

		for ( int i = 0; i < elems.length; i++ ) {
			elem = elems[ i ];
			// A new State is captured on each idealValue so that lookups inside it do not reuse
			// the state captured on the context.
			DOMHelper.State subState = new DOMHelper.State();
			subState.capture( elem );

			value = DOMHelper.extractElementValue( doc, elem, "propertyId",
					subState );

			IdealSetting.IdealValue idealVal = new IdealSetting.IdealValue();
			idealVal.setPropertyId( value );
			subElems = DOMHelper.extractElements( doc, elem, "blueprintValue", subState );
			// An idealValue with no blueprintValue children is still added, holding only its
			// property ID.
			if ( subElems != null && subElems.length > 0 ) {
				for ( int j = 0; j < subElems.length; j++ ) {
					Element subSubElem = subElems[ j ];
					SnapshotValue theVal = (SnapshotValue)valueSchema.extract( doc, subSubElem );
					idealVal.addValue( theVal );
				}
			}

			setting.addIdealValue( idealVal );
		}
	}


	public Object extract( Document doc, Node context ) {
		IdealSetting setting = new IdealSetting();
		extractInto( doc, context, setting );
		return setting;
	}

}
