/*
 * Declares persistence for EcoRevisionHistory records: save and delete single records, delete or
 * find them by model ID or model base ID, and query them by criteria. Unlike the glossary services
 * it extends no other interface; every method declares ServiceInvocationException.
 */
package motive.ecosystem.services;

import java.util.Collection;
import java.util.Map;

import motive.ecosystem.EcoRevisionHistory;
import motive.ecosystem.ServiceInvocationException;

public interface IRevisionHistoryService
{
	public void saveRevisionHistory (EcoRevisionHistory revisionHistory) throws ServiceInvocationException;

	public void deleteRevisionHistory (EcoRevisionHistory revisionHistory) throws ServiceInvocationException;

	public void deleteRevisionHistoryByModelId (String modelId) throws ServiceInvocationException;

	public void deleteRevisionHistoryByModelBaseId (String modelBaseId) throws ServiceInvocationException;

	public Collection findRevisionHistoryByModelId (String modelId) throws ServiceInvocationException;

	public Collection findRevisionHistoryByModelBaseId (String modelBaseId) throws ServiceInvocationException;

	/**
	 * Takes a raw criteria Map, an int maxResults, an orderBy string and a boolean order, the same
	 * shape as IOverlayService.findOverlaysByCriteria.
	 */
	public Collection findRevisionHistoryByCriteria (Map criteria, int maxResults, String orderBy, boolean order) throws ServiceInvocationException;
}
