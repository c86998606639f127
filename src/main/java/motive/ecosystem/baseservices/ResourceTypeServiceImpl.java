/*
 * Exposes ResourceType-named save, delete, default-setting and lookup calls, each forwarding to
 * the matching inherited glossary operation of a base constructed with ResourceType.class.
 */
package motive.ecosystem.baseservices;

import java.util.Collection;

import motive.ecosystem.ResourceType;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.services.IResourceTypeService;

public class ResourceTypeServiceImpl extends AbstractGlossaryServiceImpl implements IResourceTypeService {

	public ResourceTypeServiceImpl() {
		super(ResourceType.class);
	}

	public void saveResourceType(ResourceType term) throws ServiceInvocationException {
		saveGlossaryTerm(term);
	}

	public void deleteResourceType(ResourceType term) throws ServiceInvocationException {
		deleteGlossaryTerm(term);
	}

	public void setResourceTypeAsDefault(ResourceType term) throws ServiceInvocationException {
		setAsDefault(term);
	}

	public Collection findAllResourceTypes() throws ServiceInvocationException {
		return findAll();
	}

	public ResourceType findResourceTypeByKey(String key) throws ServiceInvocationException {
		// The cast throws ClassCastException on a non-ResourceType result; null passes through.
		return (ResourceType) findByKey(key);
	}
}
