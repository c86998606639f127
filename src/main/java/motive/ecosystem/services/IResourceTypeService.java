/*
 * Declares save, delete, set-as-default, list and key lookup for ResourceType, extending
 * IEcoGlossaryService; every method declares ServiceInvocationException, and findAllResourceTypes
 * returns a raw Collection.
 */
package motive.ecosystem.services;

import java.util.Collection;

import motive.ecosystem.ResourceType;
import motive.ecosystem.ServiceInvocationException;

public interface IResourceTypeService extends IEcoGlossaryService
{
	public void saveResourceType (ResourceType resourceType) throws ServiceInvocationException;

	public void deleteResourceType (ResourceType resourceType) throws ServiceInvocationException;

	public void setResourceTypeAsDefault (ResourceType resourceType) throws ServiceInvocationException;

	public Collection findAllResourceTypes () throws ServiceInvocationException;

	public ResourceType findResourceTypeByKey (String key) throws ServiceInvocationException;
}
