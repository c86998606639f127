/*
 * Declares save, delete, set-as-default, list and lookup operations for PropertyTemplate,
 * extending IEcoGlossaryService; every method declares ServiceInvocationException.
 */
package motive.ecosystem.services;

import java.util.Collection;

import motive.ecosystem.PropertyTemplate;
import motive.ecosystem.ServiceInvocationException;

public interface IPropertyTemplateService extends IEcoGlossaryService
{
	public void savePropertyTemplate (PropertyTemplate pTemplate) throws ServiceInvocationException;

	public void deletePropertyTemplate (PropertyTemplate pTemplate) throws ServiceInvocationException;

	public void setPropertyTemplateAsDefault (PropertyTemplate pTemplate) throws ServiceInvocationException;

	public Collection findAllPropertyTemplates () throws ServiceInvocationException;

	public PropertyTemplate findPropertyTemplateByKey (String key) throws ServiceInvocationException;

	/**
	 * Returns the same type as findPropertyTemplateByKey but also takes a namespace alongside the
	 * key.
	 */
	public PropertyTemplate findPropertyTemplateByKeyAndNamespace (String key, String namespace) throws ServiceInvocationException;
}
