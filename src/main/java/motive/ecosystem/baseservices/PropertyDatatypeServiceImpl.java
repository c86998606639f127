/*
 * Exposes PropertyDatatype-named save, delete, default-setting and lookup calls, each forwarding
 * to the matching inherited glossary operation of a base constructed with PropertyDatatype.class,
 * plus a lookup that combines key and namespace.
 */
package motive.ecosystem.baseservices;

import java.util.Collection;

import motive.ecosystem.PropertyDatatype;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.services.IPropertyDatatypeService;
import motive.utilities.QName;

public class PropertyDatatypeServiceImpl extends AbstractGlossaryServiceImpl implements IPropertyDatatypeService {

	public PropertyDatatypeServiceImpl() {
		super(PropertyDatatype.class);
	}

	public void savePropertyDatatype(PropertyDatatype term) throws ServiceInvocationException {
		saveGlossaryTerm(term);
	}

	public void deletePropertyDatatype(PropertyDatatype term) throws ServiceInvocationException {
		deleteGlossaryTerm(term);
	}

	public void setPropertyDatatypeAsDefault(PropertyDatatype term) throws ServiceInvocationException {
		setAsDefault(term);
	}

	public Collection findAllPropertyDatatypes() throws ServiceInvocationException {
		return findAll();
	}

	public PropertyDatatype findPropertyDatatypeByKey(String key) throws ServiceInvocationException {
		return (PropertyDatatype) findByKey(key);
	}

	/** The key is the name within the namespace. */
	public PropertyDatatype findPropertyDatatypeByKeyAndNamespace(String key, String namespace) throws ServiceInvocationException {
		// Key and namespace are combined into one qualified key by the QName singleton, and that
		// key goes through the ordinary key lookup.
		return (PropertyDatatype) findByKey(QName.getInstance().toQName(key, namespace));
	}
}
