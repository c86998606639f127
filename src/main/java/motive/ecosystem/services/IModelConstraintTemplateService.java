/*
 * Declares the glossary service for model constraint templates, whose term objects are
 * ConstraintTemplate instances. It can save, delete, set a default, list all and find one by key,
 * each reporting failure as ServiceInvocationException.
 */
package motive.ecosystem.services;

import java.util.Collection;

import motive.ecosystem.ConstraintTemplate;
import motive.ecosystem.ServiceInvocationException;

public interface IModelConstraintTemplateService extends IEcoGlossaryService {

	public  void saveModelConstraintTemplate(ConstraintTemplate modelConstraintTemplate) throws ServiceInvocationException;

	public  void deleteModelConstraintTemplate(ConstraintTemplate modelConstraintTemplate) throws ServiceInvocationException;

	public  void setModelConstraintTemplateAsDefault(ConstraintTemplate modelConstraintTemplate) throws ServiceInvocationException;

	public  Collection findAllModelConstraintTemplates() throws ServiceInvocationException;

	public  ConstraintTemplate findModelConstraintTemplateByKey(String key) throws ServiceInvocationException;
}
