/*
 * Serves ConditionalActionTemplate glossary terms; every method forwards to one inherited glossary
 * operation, with the term class fixed by the constructor.
 */
package motive.ecosystem.baseservices;

import java.util.Collection;

import motive.ecosystem.ConditionalActionTemplate;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.services.IConditionalActionTemplateService;

public class ConditionalActionTemplateServiceImpl extends AbstractGlossaryServiceImpl implements IConditionalActionTemplateService {

	public ConditionalActionTemplateServiceImpl() {
		super(ConditionalActionTemplate.class);
	}

	public void saveConditionalActionTemplate(ConditionalActionTemplate term) throws ServiceInvocationException {
		saveGlossaryTerm(term);
	}

	public void deleteConditionalActionTemplate(ConditionalActionTemplate term) throws ServiceInvocationException {
		deleteGlossaryTerm(term);
	}

	public void setConditionalActionTemplateAsDefault(ConditionalActionTemplate term) throws ServiceInvocationException {
		setAsDefault(term);
	}

	public Collection findAllConditionalActionTemplates() throws ServiceInvocationException {
		return findAll();
	}

	public ConditionalActionTemplate findConditionalActionTemplateByKey(String key) throws ServiceInvocationException {
		// A null result from findByKey stays null through the cast; any other result must be a
		// ConditionalActionTemplate or the cast throws ClassCastException.
		return (ConditionalActionTemplate) findByKey(key);
	}
}
