/*
 * Stores, deletes and looks up action templates by passing each call to the shared glossary
 * service code, which queries the persistence service with ActionTemplate as the term class.
 */
package motive.ecosystem.baseservices;

import java.util.Collection;

import motive.ecosystem.ActionTemplate;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.services.IActionTemplateService;

public class ActionTemplateServiceImpl extends AbstractGlossaryServiceImpl implements IActionTemplateService {

	public ActionTemplateServiceImpl() {
		super(ActionTemplate.class);
	}

	public void saveActionTemplate(ActionTemplate term) throws ServiceInvocationException {
		saveGlossaryTerm(term);
	}

	public void deleteActionTemplate(ActionTemplate term) throws ServiceInvocationException {
		deleteGlossaryTerm(term);
	}

	public void setActionTemplateAsDefault(ActionTemplate term) throws ServiceInvocationException {
		setAsDefault(term);
	}

	public Collection findAllActionTemplates() throws ServiceInvocationException {
		return findAll();
	}

	public ActionTemplate findActionTemplateByKey(String key) throws ServiceInvocationException {
		return (ActionTemplate) findByKey(key);
	}

	public ActionTemplate findActionTemplateByKeyAndVersion(String key, String version) throws ServiceInvocationException {
		// Both the URI column and the version must match; if several rows match, the first one the
		// persistence service returns is used, and no match gives null.
		return (ActionTemplate) findFirst("URI", key, "version", version);
	}
}
