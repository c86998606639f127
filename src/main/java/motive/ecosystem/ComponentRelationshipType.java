/*
 * Glossary term for relationship kinds that adds an impliesCapabilities flag and returns XML
 * reader and writer instances chosen by runtime class.
 */
package motive.ecosystem;

import motive.ecosystem.xml.EcoGlossaryElementReader;
import motive.ecosystem.xml.EcoGlossaryElementWriter;
import motive.logging.Log;
import motive.xmlutilities.XmlDocumentReader;
import motive.xmlutilities.XmlDocumentWriter;

public class ComponentRelationshipType extends DefaultEcoGlossaryTerm implements Comparable
{
	private static final Log log = Log.getLog(ComponentRelationshipType.class);
	
	/**
	 * False unless set; both constructors leave it false, the name-and-namespace one by Java's
	 * default.
	 */
	private boolean impliesCapabilities;


	public ComponentRelationshipType(String name, String namespace) {
		super(name, namespace);
	}
	
	public ComponentRelationshipType() {
		super();
		this.impliesCapabilities = false;
	}
	
	/**
	 * Using getClass gives a subclass a reader built for that subclass.
	 */
	public XmlDocumentReader getReader() {
		return EcoGlossaryElementReader.newInstance(this.getClass());
	}

	public XmlDocumentWriter getWriter() {
		return EcoGlossaryElementWriter.newInstance(this.getClass());
	}
	
	public boolean isImpliesCapabilities() {
		return impliesCapabilities;
	}
	public void setImpliesCapabilities(boolean impliesCapabilities) {
		this.impliesCapabilities = impliesCapabilities;
	}
}
