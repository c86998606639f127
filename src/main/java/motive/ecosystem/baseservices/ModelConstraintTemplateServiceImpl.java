/*
 * Exposes save, delete, default-setting and lookup calls for ConstraintTemplate terms, each
 * forwarding to the matching inherited glossary operation of a base constructed with
 * ConstraintTemplate.class.
 */
package motive.ecosystem.baseservices;

import java.util.Collection;

import motive.ecosystem.ConstraintTemplate;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.services.IModelConstraintTemplateService;

public class ModelConstraintTemplateServiceImpl extends AbstractGlossaryServiceImpl implements IModelConstraintTemplateService {

	public ModelConstraintTemplateServiceImpl() {
		// The methods speak of model constraint templates, but the term class handed to the base
		// is ConstraintTemplate.
		super(ConstraintTemplate.class);
	}

	public void saveModelConstraintTemplate(ConstraintTemplate term) throws ServiceInvocationException {
		saveGlossaryTerm(term);
	}

	public void deleteModelConstraintTemplate(ConstraintTemplate term) throws ServiceInvocationException {
		deleteGlossaryTerm(term);
	}

	public void setModelConstraintTemplateAsDefault(ConstraintTemplate term) throws ServiceInvocationException {
		setAsDefault(term);
	}

	public Collection findAllModelConstraintTemplates() throws ServiceInvocationException {
		return findAll();
	}

	public ConstraintTemplate findModelConstraintTemplateByKey(String key) throws ServiceInvocationException {
		// A non-ConstraintTemplate result would fail the cast; null passes through.
		return (ConstraintTemplate) findByKey(key);
	}
}
