/*
 * Declares the glossary service for component types. It can save, delete and set a default, read
 * the current default, list all types and find one by key.
 */
package motive.ecosystem.services;

import java.util.Collection;

import motive.ecosystem.ComponentType;
import motive.ecosystem.ServiceInvocationException;

public interface IComponentTypeService extends IEcoGlossaryService {

	public  void saveComponentType(ComponentType componentType) throws ServiceInvocationException;

	public  void deleteComponentType(ComponentType componentType) throws  ServiceInvocationException;

	public  void setComponentTypeAsDefault(ComponentType componentType) throws ServiceInvocationException;

	/**
	 * No checked exception is declared here, so implementations cannot throw
	 * ServiceInvocationException from this getter as the other methods can.
	 */
	public  ComponentType getDefaultComponentType();

	public  Collection findAllComponentTypes() throws ServiceInvocationException;

	public  ComponentType findComponentTypeByKey(String key) throws ServiceInvocationException;
}
