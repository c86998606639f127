package motive.ecosystem;

import motive.ecosystem.xml.EcoGlossaryElementReader;
import motive.ecosystem.xml.EcoGlossaryElementWriter;
import motive.xmlutilities.XmlDocumentReader;
import motive.xmlutilities.XmlDocumentWriter;

/**
 * This class represent a ontology namespace. It defines a name and url (uri)
 */
public class Namespace extends DefaultEcoGlossaryTerm {
	/** DEFAULT_NAMESPACE */
	public static final String DEFAULT_NAMESPACE_KEY = "Default";

	/**
	 * Constructor
	 */
	public Namespace() {
	}

	/**
	 * Constructor with namespace name and uri 
	 * @param name
	 * @param namespace
	 */
	public Namespace(String name, String namespace) {
		super(name, namespace);
	}
	
	/**
	 * The URI is stored in the inherited namespace value, so setUri and setNamespace change the
	 * same field.
	 */
	public void setUri(String uri){
		setNamespace(uri);
	}
	
	public String getUri(){
		return getNamespace();
	}

	/** @see motive.xmlutilities.XmlDomainModelObject#getReader() */
	public XmlDocumentReader getReader() {
		// The reader and writer are chosen by runtime class, so a subclass gets the ones
		// registered for itself.
		return EcoGlossaryElementReader.newInstance(this.getClass());
	}

	/** @see motive.xmlutilities.XmlDomainModelObject#getWriter() */
	public XmlDocumentWriter getWriter() {
		return EcoGlossaryElementWriter.newInstance(this.getClass());
	}

}
