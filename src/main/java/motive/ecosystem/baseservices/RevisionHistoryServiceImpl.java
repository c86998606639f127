/*
 * Stores EcoRevisionHistory objects as EcoDbRevisionHistory rows and reads them back, fetching the
 * ecosystem-domain persistence service from the EcoServicesManager singleton on each call. A save
 * copies the object onto an existing or new row and writes the row's db id and db version back
 * onto the object. Finds convert each row into a new EcoRevisionHistory, and deletes and lookups
 * by model id or model base id use a one-entry criteria map.
 */
package motive.ecosystem.baseservices;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import motive.ecosystem.EcoRevisionHistory;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.persistence.obj.EcoDbRevisionHistory;
import motive.ecosystem.persistence.obj.EcoPersistent;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.servicemgmt.EcoPersistenceService;
import motive.ecosystem.services.IEcoService;
import motive.ecosystem.services.IRevisionHistoryService;

/**
 * Revisions are stored as EcoDbRevisionHistory rows; criteria are the row's property names
 * (modelURI, modelBaseURI, modelVersion, versionName, creatorId, comments ...).
 */
public class RevisionHistoryServiceImpl implements IRevisionHistoryService {

	private EcoPersistenceService persistence() {
		// Fetched per call rather than kept in a field, so the class holds no state.
		return EcoServicesManager.getInstance().getPersistenceService(IEcoService.DOMAIN_ECOSYSTEM);
	}

	public void saveRevisionHistory(EcoRevisionHistory revisionHistory) throws ServiceInvocationException {
		EcoDbRevisionHistory row = null;
		// An object still carrying NEW_OBJECT_ID skips the lookup; a known id whose row no longer
		// exists also falls back to a new row.
		if (revisionHistory.getDbId() != EcoPersistent.NEW_OBJECT_ID)
			row = (EcoDbRevisionHistory) persistence().findById(EcoDbRevisionHistory.class, revisionHistory.getDbId());
		if (row == null)
			row = new EcoDbRevisionHistory();
		revisionHistory.updateDbObject(row);
		// The last-modified date is copied onto the row separately after updateDbObject.
		row.setLastModifiedDate(revisionHistory.getLastModifiedDate());
		persistence().save(row);
		// Writing back the id and db version lets the next save find this row instead of creating
		// another.
		revisionHistory.setDbId(row.getDbId());
		revisionHistory.setDbVersion(row.getDbVersion());
	}

	public void deleteRevisionHistory(EcoRevisionHistory revisionHistory) throws ServiceInvocationException {
		persistence().delete(EcoDbRevisionHistory.class, revisionHistory.getDbId());
	}

	public void deleteRevisionHistoryByModelId(String modelId) throws ServiceInvocationException {
		persistence().delete(EcoDbRevisionHistory.class, criteria(EcoRevisionHistory.ATTR_MODEL_ID, modelId));
	}

	public void deleteRevisionHistoryByModelBaseId(String modelBaseId) throws ServiceInvocationException {
		persistence().delete(EcoDbRevisionHistory.class, criteria(EcoRevisionHistory.ATTR_MODEL_BASE_ID, modelBaseId));
	}

	public Collection findRevisionHistoryByModelId(String modelId) throws ServiceInvocationException {
		// Passes no result limit (-1) and no order field.
		return findRevisionHistoryByCriteria(criteria(EcoRevisionHistory.ATTR_MODEL_ID, modelId), -1, null, true);
	}

	public Collection findRevisionHistoryByModelBaseId(String modelBaseId) throws ServiceInvocationException {
		return findRevisionHistoryByCriteria(criteria(EcoRevisionHistory.ATTR_MODEL_BASE_ID, modelBaseId), -1, null, true);
	}

	public Collection findRevisionHistoryByCriteria(Map criteria, int maxResults, String orderBy, boolean order) throws ServiceInvocationException {
		// Criteria are copied into a new map, and null becomes an empty map, so the caller's map
		// is never handed to persistence.
		Collection rows = persistence().findAll(EcoDbRevisionHistory.class, criteria == null ? new HashMap() : new HashMap(criteria), orderBy, order, maxResults);
		List result = new ArrayList();
		for (Iterator i = rows.iterator(); i.hasNext();) {
			EcoDbRevisionHistory row = (EcoDbRevisionHistory) i.next();
			EcoRevisionHistory revision = new EcoRevisionHistory();
			revision.initFromDbObject(row);
			// The db id is set after initFromDbObject so the returned object can later be saved to
			// or deleted from this same row.
			revision.setDbId(row.getDbId());
			result.add(revision);
		}
		return result;
	}

	/**
	 * A single-entry map of the property name to the value, as the criteria for lookups and
	 * deletes.
	 */
	private static Map criteria(String key, String value) {
		Map map = new HashMap();
		map.put(key, value);
		return map;
	}
}
