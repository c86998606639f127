/*
 * Declares the glossary service for capabilities on top of IEcoGlossaryService. It can save and
 * delete a capability, mark one as the default, and look capabilities up all at once, by key, or
 * by key and version. Each operation reports failure as ServiceInvocationException.
 */
package motive.ecosystem.services;

import java.util.Collection;

import motive.ecosystem.Capability;
import motive.ecosystem.ServiceInvocationException;

public interface ICapabilityService extends IEcoGlossaryService {

	public  void saveCapability(Capability capability) throws ServiceInvocationException;

	public  void deleteCapability(Capability capability) throws  ServiceInvocationException;

	public  void setCapabilityAsDefault(Capability capability) throws ServiceInvocationException;

	public  Collection findAllCapabilitys() throws ServiceInvocationException;

	public  Capability findCapabilityByKey(String key) throws ServiceInvocationException;
	
	public Capability findCapabilityByKeyAndVersion(String key, String version) throws ServiceInvocationException;
}
