/*
 * Writes a ParameterSet as XML by handing it to its own complex type, under the same schema name
 * that ParameterSetReader uses.
 */
package motive.ecosystem.xml;

import motive.ecosystem.ParameterSet;
import motive.xmlutilities.SchemaBoundObject;
import motive.xmlutilities.SchemaComplexTypeAware;
import motive.xmlutilities.XmlDocumentWriter;

import org.w3c.dom.Document;

public class ParameterSetWriter extends XmlDocumentWriter {

	public static ParameterSetWriter newInstance() {
		return new ParameterSetWriter();
	}

	protected ParameterSetWriter() {
		// Reusing ParameterSetReader.XSD keeps the reader and the writer bound to one schema name.
		super(ParameterSet.class, ParameterSetReader.XSD);
	}

	/**
	 * data must be a ParameterSet; its complex type (ParameterSetComplexType) writes it under the document.
	 */
	public void write(Document doc, Object data) {
		SchemaBoundObject theObject = (SchemaBoundObject)data;
		SchemaComplexTypeAware schema = theObject.getComplexType();

		// The document node is the parent, so the set is inserted at the top.
		schema.insert(doc,doc,data);
	}
}
