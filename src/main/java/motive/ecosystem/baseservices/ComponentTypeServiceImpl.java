/*
 * Serves ComponentType glossary terms by forwarding to the inherited glossary operations bound to
 * ComponentType.class, and also reads back the default term.
 */
package motive.ecosystem.baseservices;

import java.util.Collection;

import motive.ecosystem.ComponentType;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.services.IComponentTypeService;

public class ComponentTypeServiceImpl extends AbstractGlossaryServiceImpl implements IComponentTypeService {

	public ComponentTypeServiceImpl() {
		super(ComponentType.class);
	}

	public void saveComponentType(ComponentType term) throws ServiceInvocationException {
		saveGlossaryTerm(term);
	}

	public void deleteComponentType(ComponentType term) throws ServiceInvocationException {
		deleteGlossaryTerm(term);
	}

	public void setComponentTypeAsDefault(ComponentType term) throws ServiceInvocationException {
		setAsDefault(term);
	}

	public ComponentType getDefaultComponentType() {
		// Unlike the other methods here it declares no ServiceInvocationException, so callers need
		// no handler for it.
		return (ComponentType) getDefaultTerm();
	}

	public Collection findAllComponentTypes() throws ServiceInvocationException {
		return findAll();
	}

	public ComponentType findComponentTypeByKey(String key) throws ServiceInvocationException {
		return (ComponentType) findByKey(key);
	}
}
