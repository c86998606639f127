/*
 * Exposes shared functions through the generic glossary service: each operation forwards to an
 * inherited glossary method, and SharedFunction.class is passed to the superclass as the term
 * type.
 */
package motive.ecosystem.baseservices;

import java.util.Collection;

import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.javascript.functions.SharedFunction;
import motive.ecosystem.services.ISharedFunctionService;

/**
 * Shared functions are glossary terms; registered as the Spring bean "sharedFunctionService".
 */
public class SharedFunctionServiceImpl extends AbstractGlossaryServiceImpl implements ISharedFunctionService {

	public SharedFunctionServiceImpl() {
		super(SharedFunction.class);
	}

	/**
	 * Adding and editing both go through saveGlossaryTerm, so whether a term is inserted or
	 * updated is decided by that inherited method.
	 */
	public void addSharedFunction(SharedFunction sharedFunction) throws ServiceInvocationException {
		saveGlossaryTerm(sharedFunction);
	}

	public void editSharedFunction(SharedFunction sharedFunction) throws ServiceInvocationException {
		saveGlossaryTerm(sharedFunction);
	}

	public void deleteSharedFunction(SharedFunction sharedFunction) throws ServiceInvocationException {
		deleteGlossaryTerm(sharedFunction);
	}

	public Collection findAllSharedFunctions() throws ServiceInvocationException {
		return findAll();
	}
}
