/*
 * Defines a glossary term whose XML reader and writer are created for the runtime class, so a
 * subclass gets ones built for itself rather than for Layer. The constructors pass name and
 * namespace to DefaultEcoGlossaryTerm.
 */
package motive.ecosystem;

import motive.ecosystem.xml.EcoGlossaryElementReader;
import motive.ecosystem.xml.EcoGlossaryElementWriter;
import motive.xmlutilities.XmlDocumentReader;
import motive.xmlutilities.XmlDocumentWriter;

public class Layer extends DefaultEcoGlossaryTerm {

	public Layer() {
		super();
	}
		
	public Layer(String name, String namespace) {
		super(name, namespace);
	}
	
	public XmlDocumentReader getReader() {
		return EcoGlossaryElementReader.newInstance(this.getClass());
	}
	
	public XmlDocumentWriter getWriter() {
		return EcoGlossaryElementWriter.newInstance(this.getClass());
	}
}
