/*
 * Common base for every glossary term service. It reads the default term, term names and keys, and
 * saves, deletes and lists terms. Each term-specific interface, such as ILayerService or
 * INamespaceService, extends it and adds typed methods for its own term class.
 */
package motive.ecosystem.services;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

import motive.ecosystem.DefaultEcoGlossaryTerm;
import motive.ecosystem.EcoGlossaryTerm;
import motive.ecosystem.ServiceInvocationException;

public interface IEcoGlossaryService extends IEcoService {

	public EcoGlossaryTerm getDefaultTerm();

	public Vector getAllTermNames();
	
	//TODO: deprecate this method - This should just be java.util.Properties map.
	public List getAllTermKeys();
	
	public Vector findAllNames();
	
	/**
	 * Saving and deleting take the concrete DefaultEcoGlossaryTerm, while getDefaultTerm returns
	 * the EcoGlossaryTerm type.
	 */
	public void saveGlossaryTerm(DefaultEcoGlossaryTerm term) throws Exception;
	
	public void deleteGlossaryTerm(DefaultEcoGlossaryTerm term) throws Exception;
	
	public Collection findAll() throws ServiceInvocationException;
}
