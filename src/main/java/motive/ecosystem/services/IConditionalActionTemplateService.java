/*
 * Declares the glossary service for conditional action templates, kept apart from
 * IActionTemplateService. It can save, delete, set a default, list all and find one by key. All
 * five methods throw ServiceInvocationException rather than plain Exception.
 */
package motive.ecosystem.services;

import java.util.Collection;

import motive.ecosystem.ConditionalActionTemplate;
import motive.ecosystem.ServiceInvocationException;

public interface IConditionalActionTemplateService extends IEcoGlossaryService {

	public  void saveConditionalActionTemplate(ConditionalActionTemplate conditionalActionTemplate) throws ServiceInvocationException;

	public  void deleteConditionalActionTemplate(ConditionalActionTemplate conditionalActionTemplate) throws  ServiceInvocationException;

	public  void setConditionalActionTemplateAsDefault(ConditionalActionTemplate conditionalActionTemplate) throws ServiceInvocationException;

	public  Collection findAllConditionalActionTemplates() throws ServiceInvocationException;

	public  ConditionalActionTemplate findConditionalActionTemplateByKey(String key) throws  ServiceInvocationException;
}
