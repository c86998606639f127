/*
 * Writes an Overlay as XML bound to the overlay schema. The writer only chooses whether the output
 * is pretty-printed, and the object's own complex type builds the elements. newInstance() is the
 * compact form of newInstance(boolean).
 */
package motive.ecosystem.xml;

import motive.ecosystem.Overlay;
import motive.xmlutilities.SchemaBoundObject;
import motive.xmlutilities.SchemaComplexTypeAware;
import motive.xmlutilities.XmlDocumentWriter;

import org.w3c.dom.Document;

public class OverlayWriter extends XmlDocumentWriter {

	public static OverlayWriter newInstance(boolean prettyPrint) {
		OverlayWriter ow = new OverlayWriter();
		ow.setPrettyPrint(prettyPrint);

		return ow;
	}

	public static OverlayWriter newInstance() {
		return newInstance(false);
	}

	protected OverlayWriter() {
		super(Overlay.class,
				EcosystemXML.OVERLAY_XSD);
	}

	/**
	 * data must be an Overlay; its complex type (OverlayComplexType) writes it under the document.
	 */
	public void write(Document doc, Object data) {
		// A ClassCastException is thrown here for any object that is not a SchemaBoundObject; the
		// schema used comes from the object, not from this writer.
		SchemaBoundObject theObject = (SchemaBoundObject)data;
		SchemaComplexTypeAware schema = theObject.getComplexType();

		// The document node is passed as the parent, so the overlay is inserted at the top of the
		// document.
		schema.insert(doc,doc,data);
	}
}
