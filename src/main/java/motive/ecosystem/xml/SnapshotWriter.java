package motive.ecosystem.xml;

import motive.ecosystem.Snapshot;
import motive.xmlutilities.SchemaBoundObject;
import motive.xmlutilities.SchemaComplexTypeAware;
import motive.xmlutilities.XmlDocumentWriter;

import org.w3c.dom.Document;

public class SnapshotWriter extends XmlDocumentWriter {

	public static SnapshotWriter newInstance() {
		return new SnapshotWriter();
	}

	protected SnapshotWriter() {
		super(Snapshot.class, SnapshotReader.XSD);
	}

	/**
	 * data must be a Snapshot; its complex type (SnapshotComplexType) writes it under the document.
	 */
	public void write(Document doc, Object data) {
		SchemaBoundObject theObject = (SchemaBoundObject)data;
		SchemaComplexTypeAware schema = theObject.getComplexType();

		schema.insert(doc,doc,data);
	}
}
