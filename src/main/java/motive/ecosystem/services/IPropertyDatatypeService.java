/*
 * Declares save, delete, set-as-default, list and lookup operations for PropertyDatatype,
 * extending IEcoGlossaryService; every method declares ServiceInvocationException.
 */
package motive.ecosystem.services;

import java.util.Collection;

import motive.ecosystem.PropertyDatatype;
import motive.ecosystem.ServiceInvocationException;

public interface IPropertyDatatypeService extends IEcoGlossaryService
{
	public void savePropertyDatatype (PropertyDatatype spType) throws ServiceInvocationException;

	public void deletePropertyDatatype (PropertyDatatype spType) throws ServiceInvocationException;

	public void setPropertyDatatypeAsDefault (PropertyDatatype spType) throws ServiceInvocationException;

	public Collection findAllPropertyDatatypes () throws ServiceInvocationException;

	public PropertyDatatype findPropertyDatatypeByKey (String key) throws ServiceInvocationException;

	/**
	 * Returns the same type as findPropertyDatatypeByKey but also takes a namespace alongside the
	 * key.
	 */
	public PropertyDatatype findPropertyDatatypeByKeyAndNamespace (String key, String namespace) throws ServiceInvocationException;
}
