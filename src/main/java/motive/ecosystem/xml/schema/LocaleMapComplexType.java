/*
 * Converts a map of locale contexts, where each context has its own map of key names to display
 * values, to and from a localeMaps element. insert writes one locale element per context, with a
 * context attribute and one key element per entry. extractInto reads the locale children of the
 * context node into nested HashMaps inside the map it is given. extract runs extractInto on a new
 * HashMap and returns it.
 */
package motive.ecosystem.xml.schema;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class LocaleMapComplexType extends AbstractSchemaComplexType {

	/**
	 * One State serves every level of extractInto; it is re-captured on each node just before that
	 * node's children are read.
	 */
	private DOMHelper.State state = new DOMHelper.State();


	public LocaleMapComplexType() { }


	/**
	 *
	 * Extracts a localeMaps complex type in a DOM.  A localeMaps type tag looks like this:
	 * 	<l>
	 * 		<localeMaps>
	 * 			<locale context='blah.blah.MyContext'>
	 *				<key>
	 *					<keyName>key</keyName>
	 *					<displayValue>display value</displayValue>
	 *				</key>
	 *				<key>
	 *					<keyName>key</keyName>
	 *					<displayValue>display value</displayValue>
	 *				</key>
	 *			</locale>
	 *		</localeMaps>
	 *	</l>
	 *
	 */
	public Object extract(Document doc, Node context) {
		Map localesMap = new HashMap();
		extractInto(doc, context, localesMap);
		return localesMap;
	}


	public void extractInto( 
			Document doc,
			Node context,
			Object theObject ) {
		String value = null;
		Map data = (Map)theObject;
		// The state must be captured on the context before the locale children can be looked up.
		state.capture( context );
			   
		Element[] subElems = DOMHelper.extractElements( doc, context, "locale", state );
		for ( int j = 0; j < subElems.length; j++ ) {
			Element subElem = subElems[ j ];

			String localeContext = DOMHelper.extractAttributeValue( subElem, "context" );

			Map localeMap = new HashMap();
			// The inner map is stored before it is filled. If two locale elements share a context,
			// the later one replaces the earlier map, so its keys win entirely.
			data.put( localeContext, localeMap );

			// This overwrites the state captured on the context. That is harmless because all
			// locale elements were fetched into subElems beforehand.
			state.capture( subElem );
			Element[] innerSubElems = DOMHelper.extractElements( doc, subElem, "key", state );
			for ( int k = 0; k < innerSubElems.length; k++ ) {
				Element localeKey = innerSubElems[ k ];

				state.capture( localeKey );
				String keyName = DOMHelper.extractElementValue( doc, localeKey, "keyName", state );
				String displayValue = DOMHelper.extractElementValue( doc, localeKey, "displayValue", state );

				// Duplicate keyName entries inside one locale keep only the last displayValue
				// read.
				localeMap.put( keyName, displayValue );
			}
		}
	}


	/**
	 *
	 * Inserts the given locale maps as a localeMaps element; returns null when there are none.
	 *
	 */
	public Element insert( Document doc, Node context, Object theObject) {
		Element elemLocaleMaps = null;

		Map locales = (Map)theObject;
		// An empty map writes nothing and returns null, so callers must allow for a null result.
		if ( !locales.isEmpty() ) {

			elemLocaleMaps = 
					DOMUtilities.insertElement( doc, context, "localeMaps" );
			Iterator iter = locales.keySet().iterator();
			while ( iter.hasNext() ) {
				String localeMapKey = (String)iter.next();

				Element elemLocale = 
						DOMUtilities.insertElement( doc, elemLocaleMaps, "locale" );
				Attr attr = DOMUtilities.createAttribute( doc, "context", localeMapKey );
				elemLocale.setAttributeNode( attr );

				Map localeMap = (Map)locales.get( localeMapKey );
				Iterator iterator = localeMap.keySet().iterator();
				while ( iterator.hasNext() ) {
					String keyName = (String)iterator.next();

					Element elemKey = DOMUtilities.insertElement( doc, elemLocale, "key" );
					DOMUtilities.insertElement( doc, elemKey, "keyName", keyName, false );
					DOMUtilities.insertElement( doc, elemKey, "displayValue",
							(String)localeMap.get( keyName ), true );
				}
			}
		}
	
		return elemLocaleMaps;
	}

}
