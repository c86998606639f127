/*
 * Exposes Capability glossary terms by forwarding save, delete, set-as-default and lookups to the
 * inherited generic glossary methods, which the constructor binds to Capability.class.
 */
package motive.ecosystem.baseservices;

import java.util.Collection;

import motive.ecosystem.Capability;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.services.ICapabilityService;

public class CapabilityServiceImpl extends AbstractGlossaryServiceImpl implements ICapabilityService {

	public CapabilityServiceImpl() {
		super(Capability.class);
	}

	public void saveCapability(Capability term) throws ServiceInvocationException {
		saveGlossaryTerm(term);
	}

	public void deleteCapability(Capability term) throws ServiceInvocationException {
		deleteGlossaryTerm(term);
	}

	public void setCapabilityAsDefault(Capability term) throws ServiceInvocationException {
		setAsDefault(term);
	}

	public Collection findAllCapabilitys() throws ServiceInvocationException {
		return findAll();
	}

	public Capability findCapabilityByKey(String key) throws ServiceInvocationException {
		return (Capability) findByKey(key);
	}

	public Capability findCapabilityByKeyAndVersion(String key, String version) throws ServiceInvocationException {
		// The key is matched against the URI property together with the version; a null result
		// passes through the cast as null.
		return (Capability) findFirst("URI", key, "version", version);
	}
}
