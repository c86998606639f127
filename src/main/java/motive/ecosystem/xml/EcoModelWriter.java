/*
 * Sets up an XmlDocumentWriter for EcoModel with the schema file name EcosystemXML.ECOMODEL_XSD,
 * and writes an object by letting that object's own complex type insert it into the DOM.
 */
package motive.ecosystem.xml;

import motive.ecosystem.EcoModel;
import motive.logging.Log;
import motive.xmlutilities.SchemaBoundObject;
import motive.xmlutilities.SchemaComplexTypeAware;
import motive.xmlutilities.XmlDocumentWriter;

import org.w3c.dom.Document;

public class EcoModelWriter extends XmlDocumentWriter {

	private static final Log log = Log.getLog(EcoModelWriter.class);

	/**
	 * Builds the writer through the protected constructor and sets its pretty-print flag before
	 * returning it; newInstance() with no argument passes false.
	 */
	public static EcoModelWriter newInstance(boolean prettyPrint) {
		EcoModelWriter ew = new EcoModelWriter();
		ew.setPrettyPrint(prettyPrint);

		return ew;
	}

	public static EcoModelWriter newInstance() {
		return newInstance(false);
	}

	protected EcoModelWriter() {
		super(EcoModel.class,
				EcosystemXML.ECOMODEL_XSD);
	}

	/**
	 * Throws ClassCastException if data is not a SchemaBoundObject; doc is passed as both of the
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
