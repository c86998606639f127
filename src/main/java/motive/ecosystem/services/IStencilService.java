/*
 * Declares save, delete, set-as-default and lookup for Stencil, extending IEcoGlossaryService.
 * findAllStencils returns a raw Collection while findAllStencilMetaData returns a raw List, so
 * callers cast elements in both.
 */
package motive.ecosystem.services;

import java.util.Collection;
import java.util.List;

import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.Stencil;

public interface IStencilService extends IEcoGlossaryService
{
	public void saveStencil (Stencil stencil) throws ServiceInvocationException;

	public void deleteStencil (Stencil stencil) throws ServiceInvocationException;

	public void setStencilAsDefault (Stencil stencil) throws ServiceInvocationException;

	public Collection findAllStencils () throws ServiceInvocationException;

	public Stencil findStencilByKey (String id) throws ServiceInvocationException;

	public List findAllStencilMetaData () throws ServiceInvocationException;
}
