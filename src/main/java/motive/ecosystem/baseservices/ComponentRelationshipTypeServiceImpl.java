/*
 * Serves ComponentRelationshipType glossary terms: each method renames one inherited generic
 * glossary operation, and the super call in the constructor fixes the term class those operations
 * use.
 */
package motive.ecosystem.baseservices;

import java.util.Collection;

import motive.ecosystem.ComponentRelationshipType;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.services.IComponentRelationshipTypeService;

public class ComponentRelationshipTypeServiceImpl extends AbstractGlossaryServiceImpl implements IComponentRelationshipTypeService {

	public ComponentRelationshipTypeServiceImpl() {
		super(ComponentRelationshipType.class);
	}

	public void saveComponentRelationshipType(ComponentRelationshipType term) throws ServiceInvocationException {
		saveGlossaryTerm(term);
	}

	public void deleteComponentRelationshipType(ComponentRelationshipType term) throws ServiceInvocationException {
		deleteGlossaryTerm(term);
	}

	public void setComponentRelationshipTypeAsDefault(ComponentRelationshipType term) throws ServiceInvocationException {
		setAsDefault(term);
	}

	public Collection findAllComponentRelationshipTypes() throws ServiceInvocationException {
		return findAll();
	}

	public ComponentRelationshipType findComponentRelationshipTypeByKey(String key) throws ServiceInvocationException {
		// The cast expects the term found for the key to be a ComponentRelationshipType; a null
		// result stays null through the cast.
		return (ComponentRelationshipType) findByKey(key);
	}
}
