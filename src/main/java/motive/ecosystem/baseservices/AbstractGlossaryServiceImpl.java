package motive.ecosystem.baseservices;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import motive.ecosystem.DefaultEcoGlossaryTerm;
import motive.ecosystem.EcoGlossaryTerm;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.servicemgmt.EcoPersistenceService;
import motive.ecosystem.services.IEcoGlossaryService;
import motive.ecosystem.services.IEcoService;

/**
 * Work shared by the glossary services: every call goes to the persistence service with the
 * term class given to the constructor. Terms are stored under their key (the URI column).
 */
public abstract class AbstractGlossaryServiceImpl implements IEcoGlossaryService {

	protected final Class termClass;

	protected AbstractGlossaryServiceImpl(Class termClass) {
		this.termClass = termClass;
	}

	/** Asking for the repository key first makes an empty repository store its default glossary. */
	protected EcoPersistenceService persistence() throws ServiceInvocationException {
		EcoServicesManager.getInstance().getEcoModelService(IEcoService.DOMAIN_ECOSYSTEM).getRepositoryKey();
		return EcoServicesManager.getInstance().getPersistenceService(IEcoService.DOMAIN_ECOSYSTEM);
	}

	/** Terms of the term class matching the criteria, given as property name, value, name, value ... */
	protected Collection find(Object... criteria) throws ServiceInvocationException {
		Map map = new HashMap();
		for (int i = 0; i < criteria.length; i += 2)
			map.put(criteria[i], criteria[i + 1]);
		return persistence().findAll(termClass, map);
	}

	/** First term matching the criteria (see find), or null. */
	protected EcoGlossaryTerm findFirst(Object... criteria) throws ServiceInvocationException {
		Collection terms = find(criteria);
		return terms.isEmpty() ? null : (EcoGlossaryTerm) terms.iterator().next();
	}

	protected EcoGlossaryTerm findByKey(String key) throws ServiceInvocationException {
		return (EcoGlossaryTerm) persistence().findByURI(termClass, key);
	}

	/** Makes the term the only default of its class and saves the terms changed. */
	protected void setAsDefault(DefaultEcoGlossaryTerm term) throws ServiceInvocationException {
		for (Iterator i = find("isDefault", Boolean.TRUE).iterator(); i.hasNext();) {
			DefaultEcoGlossaryTerm old = (DefaultEcoGlossaryTerm) i.next();
			if (!old.getKey().equals(term.getKey())) {
				old.setIsDefault(false);
				saveGlossaryTerm(old);
			}
		}
		term.setIsDefault(true);
		saveGlossaryTerm(term);
	}

	private Collection findProperty(String property) {
		try {
			return persistence().findScalarProperty(termClass, property, null, property, true, -1);
		} catch (ServiceInvocationException e) {
			throw new RuntimeException(e);
		}
	}

	public EcoGlossaryTerm getDefaultTerm() {
		try {
			return findFirst("isDefault", Boolean.TRUE);
		} catch (ServiceInvocationException e) {
			throw new RuntimeException(e);
		}
	}

	public Vector getAllTermNames() {
		return new Vector(findProperty("name"));
	}

	public List getAllTermKeys() {
		return new ArrayList(findProperty("URI"));
	}

	public Vector findAllNames() {
		return getAllTermNames();
	}

	public void saveGlossaryTerm(DefaultEcoGlossaryTerm term) throws ServiceInvocationException {
		persistence().save(term);
	}

	public void deleteGlossaryTerm(DefaultEcoGlossaryTerm term) throws ServiceInvocationException {
		persistence().delete(term);
	}

	public Collection findAll() throws ServiceInvocationException {
		return find();
	}

	public void close() {
	}
}
