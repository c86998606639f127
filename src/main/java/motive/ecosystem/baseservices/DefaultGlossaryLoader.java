package motive.ecosystem.baseservices;

import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;

import motive.ecosystem.Capability;
import motive.ecosystem.ComponentRelationshipType;
import motive.ecosystem.ComponentType;
import motive.ecosystem.ConstraintTemplate;
import motive.ecosystem.DataSource;
import motive.ecosystem.DefaultEcoGlossaryTerm;
import motive.ecosystem.Layer;
import motive.ecosystem.Namespace;
import motive.ecosystem.OverlayType;
import motive.ecosystem.PropertyDatatype;
import motive.ecosystem.ResourceType;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.servicemgmt.EcoPersistenceService;
import motive.ecosystem.xml.EcoGlossaryReader;

/**
 * Stores the default glossary that ships with the code (DefaultGlossary.xml) in the repository.
 */
public class DefaultGlossaryLoader {

	public static final String RESOURCE = "/motive/ecosystem/DefaultGlossary.xml";

	/** The term classes of the document. DataSource comes before Capability, whose reader looks its data sources up. */
	private static final Class[] TERM_CLASSES = { PropertyDatatype.class, Namespace.class, Layer.class,
			ComponentType.class, ComponentRelationshipType.class, DataSource.class, Capability.class,
			ConstraintTemplate.class, ResourceType.class, OverlayType.class };

	/** Saves each term of the default glossary whose key is not stored yet. */
	public static void load(EcoPersistenceService persistence) throws ServiceInvocationException {
		try {
			for (int i = 0; i < TERM_CLASSES.length; i++) {
				InputStream in = DefaultGlossaryLoader.class.getResourceAsStream(RESOURCE);
				Collection terms;
				try {
					terms = (Collection) EcoGlossaryReader.newInstance(TERM_CLASSES[i]).read(in);
				} finally {
					in.close();
				}
				for (Iterator it = terms.iterator(); it.hasNext();) {
					DefaultEcoGlossaryTerm term = (DefaultEcoGlossaryTerm) it.next();
					if (persistence.findByURI(TERM_CLASSES[i], term.getKey()) == null)
						persistence.save(term);
				}
			}
		} catch (ServiceInvocationException e) {
			throw e;
		} catch (Exception e) {
			throw new ServiceInvocationException(e);
		}
	}
}
