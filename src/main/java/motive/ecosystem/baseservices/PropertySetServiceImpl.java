/*
 * Exposes PropertySet-named save, delete, default-setting and lookup calls, each forwarding to the
 * matching inherited glossary operation of a base constructed with PropertySet.class.
 */
package motive.ecosystem.baseservices;

import java.util.Collection;

import motive.ecosystem.PropertySet;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.services.IPropertySetService;

public class PropertySetServiceImpl extends AbstractGlossaryServiceImpl implements IPropertySetService {

	public PropertySetServiceImpl() {
		super(PropertySet.class);
	}

	public void savePropertySet(PropertySet term) throws ServiceInvocationException {
		saveGlossaryTerm(term);
	}

	public void deletePropertySet(PropertySet term) throws ServiceInvocationException {
		deleteGlossaryTerm(term);
	}

	public void setPropertySetAsDefault(PropertySet term) throws ServiceInvocationException {
		setAsDefault(term);
	}

	public Collection findAllPropertySets() throws ServiceInvocationException {
		return findAll();
	}

	public PropertySet findPropertySetByKey(String key) throws ServiceInvocationException {
		// The cast throws ClassCastException on a non-PropertySet result; null passes through.
		return (PropertySet) findByKey(key);
	}
}
