/*
 * Declares the glossary service for component relationship types on top of IEcoGlossaryService. It
 * can save, delete, set a default, list all types and find one by key. Unlike ICapabilityService,
 * it offers no lookup by key and version.
 */
package motive.ecosystem.services;

import java.util.Collection;

import motive.ecosystem.ComponentRelationshipType;
import motive.ecosystem.ServiceInvocationException;

public interface IComponentRelationshipTypeService extends IEcoGlossaryService {

	public  void saveComponentRelationshipType(ComponentRelationshipType componentRelationshipType) throws ServiceInvocationException;

	public  void deleteComponentRelationshipType(ComponentRelationshipType componentRelationshipType) throws ServiceInvocationException;

	public  void setComponentRelationshipTypeAsDefault(ComponentRelationshipType componentRelationshipType) throws ServiceInvocationException;

	public  Collection findAllComponentRelationshipTypes() throws ServiceInvocationException;

	public  ComponentRelationshipType findComponentRelationshipTypeByKey(String key) throws  ServiceInvocationException;
}
