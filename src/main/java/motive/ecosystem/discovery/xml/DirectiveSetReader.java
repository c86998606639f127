/*
 * Reads a DirectiveSet document by handing the root element to a DirectiveSetComplexType, which
 * does all the element-level parsing; the base reader is given the target class and the schema
 * file name.
 */
package motive.ecosystem.discovery.xml;

import motive.ecosystem.discovery.DirectiveSet;
import motive.ecosystem.discovery.xml.schema.DirectiveSetComplexType;
import motive.xmlutilities.XmlDocumentReader;

import org.w3c.dom.Document;

public class DirectiveSetReader extends XmlDocumentReader {
	
	private static final String XSD = "DirectiveSet.xsd";
	
	protected DirectiveSetComplexType mainSchema = new DirectiveSetComplexType();
	
	
	public static DirectiveSetReader newInstance() {
		return new DirectiveSetReader();
	}
	
	
	public DirectiveSetReader() {
		super(DirectiveSet.class, XSD);
	}
	
	
	@Override
	protected Object read(Document doc, Object data) {
		// With no target object, a new one is built from the root element; otherwise the given
		// object is filled in place and that same reference is returned.
		if (data == null)
			return mainSchema.extract(doc, doc.getDocumentElement() );
		
		mainSchema.extractInto(doc, doc.getDocumentElement(), data );
		return data;			
	}

}
