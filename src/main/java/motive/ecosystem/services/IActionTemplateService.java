/*
 * Declares the glossary service for action templates. It can save and delete a template, mark one
 * as the default, and look templates up all at once, by key, or by key and version. Its save,
 * delete and set-default methods throw plain Exception, unlike those of ICapabilityService or
 * ILayerService.
 */
package motive.ecosystem.services;

import java.util.Collection;

import motive.ecosystem.ActionTemplate;
import motive.ecosystem.ServiceInvocationException;

public interface IActionTemplateService extends IEcoGlossaryService {

	public  void saveActionTemplate(ActionTemplate actionTemplate) throws Exception;

	public  void setActionTemplateAsDefault(ActionTemplate actionTemplate) throws Exception;
	
	public  void deleteActionTemplate(ActionTemplate actionTemplate) throws Exception;

	public  Collection findAllActionTemplates() throws ServiceInvocationException;

	public  ActionTemplate findActionTemplateByKey(String key) throws ServiceInvocationException;
	
	public ActionTemplate findActionTemplateByKeyAndVersion(String key, String version) throws ServiceInvocationException;
}
