/*
 * Exposes Namespace-named save, delete, default-setting and lookup calls, each forwarding to the
 * matching inherited glossary operation of a base constructed with Namespace.class.
 */
package motive.ecosystem.baseservices;

import java.util.Collection;

import motive.ecosystem.Namespace;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.services.INamespaceService;

public class NamespaceServiceImpl extends AbstractGlossaryServiceImpl implements INamespaceService {

	public NamespaceServiceImpl() {
		super(Namespace.class);
	}

	public void saveNamespace(Namespace term) throws ServiceInvocationException {
		saveGlossaryTerm(term);
	}

	public void deleteNamespace(Namespace term) throws ServiceInvocationException {
		deleteGlossaryTerm(term);
	}

	public void setNamespaceAsDefault(Namespace term) throws ServiceInvocationException {
		setAsDefault(term);
	}

	public Collection findAllNamespaces() throws ServiceInvocationException {
		return findAll();
	}

	public Namespace findNamespaceByKey(String key) throws ServiceInvocationException {
		// The cast throws ClassCastException on a non-Namespace result; null passes through.
		return (Namespace) findByKey(key);
	}
}
