/*
 * Declares add, edit, delete and list operations for SharedFunction objects; it extends no other
 * interface, and every method declares ServiceInvocationException.
 */
package motive.ecosystem.services;

import java.util.Collection;

import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.javascript.functions.SharedFunction;

public interface ISharedFunctionService
{
	public void addSharedFunction (SharedFunction sharedFunction) throws ServiceInvocationException;
	
	public void editSharedFunction (SharedFunction sharedFunction) throws ServiceInvocationException;
	
	public void deleteSharedFunction (SharedFunction sharedFunction) throws ServiceInvocationException;
	
	public Collection findAllSharedFunctions () throws ServiceInvocationException;
}
