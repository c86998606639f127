/*
 * Declares save, delete, set-as-default, list and key lookup for PropertySet, extending
 * IEcoGlossaryService; every method declares ServiceInvocationException, and findAllPropertySets
 * returns a raw Collection whose elements callers cast.
 */
package motive.ecosystem.services;

import java.util.Collection;

import motive.ecosystem.PropertySet;
import motive.ecosystem.ServiceInvocationException;

public interface IPropertySetService extends IEcoGlossaryService
{
	public void savePropertySet (PropertySet ps) throws ServiceInvocationException;

	public void deletePropertySet (PropertySet ps) throws ServiceInvocationException;

	public void setPropertySetAsDefault (PropertySet ps) throws ServiceInvocationException;

	public Collection findAllPropertySets () throws ServiceInvocationException;

	public PropertySet findPropertySetByKey (String key) throws ServiceInvocationException;
}
