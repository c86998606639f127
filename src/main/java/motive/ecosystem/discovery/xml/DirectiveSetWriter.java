/*
 * Writes a DirectiveSet-bound object to XML. The static factories fix the pretty-print flag, and
 * write hands the object to the complex type it reports for itself, inserting under the document
 * node.
 */
package motive.ecosystem.discovery.xml;

import motive.ecosystem.discovery.DirectiveSet;
import motive.xmlutilities.SchemaBoundObject;
import motive.xmlutilities.SchemaComplexTypeAware;
import motive.xmlutilities.XmlDocumentWriter;

import org.w3c.dom.Document;

public class DirectiveSetWriter extends XmlDocumentWriter {
	
	private static final String XSD = "DirectiveSet.xsd";
	
	
	public static DirectiveSetWriter newInstance(boolean prettyPrint) {
		DirectiveSetWriter dsw = new DirectiveSetWriter(DirectiveSet.class);
		dsw.setPrettyPrint(prettyPrint);
		return dsw;
	}
	
	/**
	 * Defaults to compact output, with pretty print off.
	 */
	public static DirectiveSetWriter newInstance() {
		return newInstance(false);
	}
	
	
	protected DirectiveSetWriter(Class clazz) {
		super(clazz, XSD);
	}
	

	@Override
	public void write(Document doc, Object data) {
		// data must implement SchemaBoundObject or this cast throws ClassCastException; the
		// object, not this writer, chooses which schema type produces the root element.
		SchemaBoundObject theObject = (SchemaBoundObject) data;
		SchemaComplexTypeAware schema = theObject.getComplexType();
		schema.insert(doc, doc, data);
	}

}
