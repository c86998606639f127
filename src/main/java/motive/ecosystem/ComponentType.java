/*
 * Glossary term for component kinds that adds only XML reader and writer lookup by runtime class.
 */
package motive.ecosystem;

import motive.ecosystem.xml.EcoGlossaryElementReader;
import motive.ecosystem.xml.EcoGlossaryElementWriter;
import motive.logging.Log;
import motive.xmlutilities.XmlDocumentReader;
import motive.xmlutilities.XmlDocumentWriter;

public class ComponentType extends DefaultEcoGlossaryTerm
{
	private static final Log log = Log.getLog(ComponentType.class);
	
	public ComponentType()
	{
		super();
	}
	
	public ComponentType(String name, String namespace)
	{
		super(name, namespace);
	}
	
	public XmlDocumentReader getReader()
	{
		// getClass lets a subclass get a reader and writer built for its own class.
		return EcoGlossaryElementReader.newInstance(this.getClass());
	}

	public XmlDocumentWriter getWriter()
	{
		return EcoGlossaryElementWriter.newInstance(this.getClass());
	}
}
