/*
 * Sets up an XmlDocumentWriter for EcoModelReference with the schema file name
 * EcoModelReference.xsd, and writes an object by letting that object's own complex type insert it
 * into the DOM.
 */
package motive.ecosystem.xml;

import motive.ecosystem.EcoModelReference;
import motive.xmlutilities.SchemaBoundObject;
import motive.xmlutilities.SchemaComplexTypeAware;
import motive.xmlutilities.XmlDocumentWriter;

import org.w3c.dom.Document;

public class EcoModelReferenceWriter extends XmlDocumentWriter {

	/**
	 * Builds the writer through the protected constructor and sets its pretty-print flag before
	 * handing it out; the no-argument overload passes false.
	 */
	public static EcoModelReferenceWriter newInstance(boolean prettyPrint) {
		EcoModelReferenceWriter refw = new EcoModelReferenceWriter();
		refw.setPrettyPrint(prettyPrint);

		return refw;
	}

	public static EcoModelReferenceWriter newInstance() {
		return newInstance(false);
	}

	protected EcoModelReferenceWriter() {
		super(EcoModelReference.class,
				"EcoModelReference.xsd");
	}

	/**
	 * Throws ClassCastException if data is not a SchemaBoundObject; doc is passed in both of the
	 * first two arguments of insert.
	 */
	public void write(Document doc, Object data) {
		// The bound object knows its own schema type

		SchemaBoundObject theObject = (SchemaBoundObject)data;
		SchemaComplexTypeAware schema = theObject.getComplexType();

		// Insert the Java object into the DOM
		schema.insert(doc,doc,data);
	}
}
