/*
 * Exposes PropertyTemplate-named save, delete, default-setting and lookup calls, each forwarding
 * to the matching inherited glossary operation of a base constructed with PropertyTemplate.class,
 * plus a lookup that combines key and namespace.
 */
package motive.ecosystem.baseservices;

import java.util.Collection;

import motive.ecosystem.PropertyTemplate;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.services.IPropertyTemplateService;
import motive.utilities.QName;

public class PropertyTemplateServiceImpl extends AbstractGlossaryServiceImpl implements IPropertyTemplateService {

	public PropertyTemplateServiceImpl() {
		super(PropertyTemplate.class);
	}

	public void savePropertyTemplate(PropertyTemplate term) throws ServiceInvocationException {
		saveGlossaryTerm(term);
	}

	public void deletePropertyTemplate(PropertyTemplate term) throws ServiceInvocationException {
		deleteGlossaryTerm(term);
	}

	public void setPropertyTemplateAsDefault(PropertyTemplate term) throws ServiceInvocationException {
		setAsDefault(term);
	}

	public Collection findAllPropertyTemplates() throws ServiceInvocationException {
		return findAll();
	}

	public PropertyTemplate findPropertyTemplateByKey(String key) throws ServiceInvocationException {
		return (PropertyTemplate) findByKey(key);
	}

	/** The key is the name within the namespace. */
	public PropertyTemplate findPropertyTemplateByKeyAndNamespace(String key, String namespace) throws ServiceInvocationException {
		// Key and namespace are joined into one qualified key by the QName singleton before the
		// ordinary key lookup.
		return (PropertyTemplate) findByKey(QName.getInstance().toQName(key, namespace));
	}
}
