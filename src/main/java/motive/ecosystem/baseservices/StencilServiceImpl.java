/*
 * Exposes stencils through the generic glossary service, forwarding save, delete, set-default and
 * lookup calls to inherited glossary methods with Stencil.class as the term type. It adds one
 * derived list, the metadata representation of each stencil.
 */
package motive.ecosystem.baseservices;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import motive.ecosystem.Stencil;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.services.IStencilService;

public class StencilServiceImpl extends AbstractGlossaryServiceImpl implements IStencilService {

	public StencilServiceImpl() {
		super(Stencil.class);
	}

	public void saveStencil(Stencil term) throws ServiceInvocationException {
		saveGlossaryTerm(term);
	}

	public void deleteStencil(Stencil term) throws ServiceInvocationException {
		deleteGlossaryTerm(term);
	}

	public void setStencilAsDefault(Stencil term) throws ServiceInvocationException {
		setAsDefault(term);
	}

	public Collection findAllStencils() throws ServiceInvocationException {
		return findAll();
	}

	public Stencil findStencilByKey(String key) throws ServiceInvocationException {
		// The cast throws ClassCastException if findByKey yields anything other than a Stencil or
		// null.
		return (Stencil) findByKey(key);
	}

	/**
	 * Builds the list in the order findAll iterates, with one metadata entry per stencil; an empty
	 * collection gives an empty list.
	 */
	public List findAllStencilMetaData() throws ServiceInvocationException {
		List metaData = new ArrayList();
		for (Object stencil : findAll())
			metaData.add(((Stencil) stencil).getMetaDataRepresentation());
		return metaData;
	}
}
