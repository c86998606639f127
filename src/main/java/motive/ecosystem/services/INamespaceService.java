/*
 * Declares the glossary service for namespaces on top of IEcoGlossaryService. It can save, delete,
 * set a default, list all namespaces and find one by key.
 */
package motive.ecosystem.services;

import java.util.Collection;

import motive.ecosystem.Namespace;
import motive.ecosystem.ServiceInvocationException;

public interface INamespaceService extends IEcoGlossaryService {

	public  void saveNamespace(Namespace namespace) throws ServiceInvocationException;

	public  void deleteNamespace(Namespace namespace) throws  ServiceInvocationException;

	public  void setNamespaceAsDefault(Namespace namespace) throws ServiceInvocationException;

	public  Collection findAllNamespaces() throws ServiceInvocationException;

	public  Namespace findNamespaceByKey(String key) throws ServiceInvocationException;
}
