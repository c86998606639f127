/*
 * Answers overlay queries and updates through persistence helpers statically imported from
 * EcoModelServiceImpl, such as ps, where, rows, distinct, first and store. Metadata queries build
 * a criteria map with where, fetch raw rows, optionally reduce them with distinct, and turn each
 * Object[] row into an OverlayMetaData with metas. Model-family queries first collect every model
 * URI sharing a base id and then run one overlay query per URI through rowsFor. Several deletions
 * also remove EcoDbModelOverlay link rows, and deleteOverlayAndAllRelatedData reaches other
 * services through the EcoServicesManager singleton. The class keeps no instance state.
 */
package motive.ecosystem.baseservices;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import motive.ecosystem.EcoModel;
import motive.ecosystem.Overlay;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.exceptions.ServiceException;
import motive.ecosystem.persistence.obj.EcoDbModelOverlay;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.services.IOverlayService;

import org.xml.sax.SAXException;

import static motive.ecosystem.baseservices.EcoModelServiceImpl.*;

/**
 * Overlays stored as EcoDbModel rows. An overlay points at its model through the query param
 * modelRefId; a model family is linked to an overlay family by an EcoDbModelOverlay row. "Distinct"
 * lists hold the latest version of each overlay family; a model family's overlays are those of
 * all its models.
 */
public class OverlayServiceImpl implements IOverlayService {

	/**
	 * Criteria key for an overlay's model reference: the modelRefId attribute name under the
	 * queryParams property path, matched against EcoModel URIs.
	 */
	private static final String REF = "queryParams." + Overlay.getModelRefIdAttribute();

	/**
	 * Maps each row by fixed positions: indexes 2, 0 and 3 go to the constructor, 1 is the base
	 * id, 4 the version, 5 the version name, 6 the creator, 7 the last-modified Date, 8 the
	 * current editor, 9 the type id and 10 the overlay type key. The column order of the incoming
	 * rows must match this. The same modelId is set on every entry, so family queries, whose rows
	 * span several models, pass null.
	 */
	private static List metas(List rows, String modelId) {
		List result = new ArrayList();
		for (Iterator it = rows.iterator(); it.hasNext();) {
			Object[] r = (Object[]) it.next();
			Overlay.OverlayMetaData md = new Overlay.OverlayMetaData((String) r[2], (String) r[0], (String) r[3]);
			md.setBaseID((String) r[1]);
			md.setVersion((String) r[4]);
			md.setVersionName((String) r[5]);
			md.setCreator((String) r[6]);
			md.setLastModified((Date) r[7]);
			md.setCurrentEditor((String) r[8]);
			md.setTypeId((String) r[9]);
			md.setOverlayTypeKey((String) r[10]);
			md.setModelID(modelId);
			result.add(md);
		}
		return result;
	}

	/** Metadata of the overlays matching the criteria (see where), of every version or the latest. */
	private List meta(boolean distinct, Object... kv) throws ServiceInvocationException {
		Map where = where(kv);
		// The model id is read back from the criteria so it can be stamped on each entry; without
		// a REF criterion it is null.
		String modelId = (String) where.get(REF);
		List rows = rows(Overlay.class, where);
		return metas(distinct ? distinct(rows) : rows, modelId);
	}

	/** Metadata rows of the overlays whose property key has one of the values, optionally of one type. */
	private List rowsFor(Collection values, String key, String type) throws ServiceInvocationException {
		List rows = new ArrayList();
		// One query per value with results appended in iteration order; an empty collection yields
		// an empty list, and duplicate values produce duplicate rows.
		for (Iterator it = values.iterator(); it.hasNext();)
			rows.addAll(rows(Overlay.class, where(key, it.next(), "typeId", type)));
		return rows;
	}

	/**
	 * Example: models m1 and m2 with base id B give two overlay queries, REF=m1 and REF=m2, whose
	 * rows are concatenated.
	 */
	private List family(String modelBaseId, String type) throws ServiceInvocationException {
		return rowsFor(modelIds(modelBaseId), REF, type);
	}

	private Collection modelIds(String modelBaseId) throws ServiceInvocationException {
		// URIs of every EcoModel whose baseURI equals the given base id.
		return ps().findScalarProperty(EcoModel.class, "URI", where("baseURI", modelBaseId), null, true, -1);
	}

	/** Base id of the overlay with this id, or the id itself when there is none. */
	private String baseOf(String id) throws ServiceInvocationException {
		// When no stored overlay has this URI, base is null and the id is returned unchanged, so
		// callers may pass either a version id or a base id.
		Object base = first(ps().findScalarProperty(Overlay.class, "baseURI", where("URI", id), null, true, 1));
		return base == null ? id : (String) base;
	}

	/**
	 * Parses the overlay from the reader, attaches it to the model only when one is given, and
	 * returns store's result for the overwrite flag, cast to Overlay.
	 */
	private Overlay importWith(Reader reader, boolean overwrite, EcoModel model) throws ServiceInvocationException, SAXException, IOException {
		Overlay overlay = (Overlay) new Overlay().getReader().read(reader);
		if (model != null)
			overlay.setEcoModel(model);
		return (Overlay) store(overlay, overwrite);
	}

	/**
	 * Without a source a new overlay on the model is made; with one, the source is cloned onto the
	 * model with a fresh HashMap. The type is only replaced when given, the creator is always set,
	 * and the overlay is saved before it is returned. An unknown modelId gives a null model to the
	 * constructor or clone.
	 */
	public Overlay createOverlay(Overlay src, String modelId, String type, String user_id) throws ServiceInvocationException {
		EcoModel model = (EcoModel) ps().findByURI(EcoModel.class, modelId);
		try {
			Overlay overlay = src == null ? new Overlay(model, null) : src.cloneToModel(model, new HashMap());
			if (type != null)
				overlay.setTypeId(type);
			overlay.setCreatorId(user_id);
			saveOverlay(overlay);
			return overlay;
		} catch (CloneNotSupportedException e) {
			// Clone failure is rethrown as ServiceInvocationException, the only checked exception
			// this method declares.
			throw new ServiceInvocationException(e);
		}
	}

	public List findAllDistinctMetaInfo() throws ServiceInvocationException {
		return meta(true);
	}

	public List findDistinctMetaDataByType(String type) throws ServiceInvocationException {
		return meta(true, "typeId", type);
	}

	public List findAllMetaInfoForBaseID(String overlay_base_id) throws ServiceInvocationException {
		return meta(false, "baseURI", overlay_base_id);
	}

	public List findAllMetaInfoByType(String type) throws ServiceInvocationException {
		return meta(false, "typeId", type);
	}

	/**
	 * Only the first match is returned, even when several versions on this model share the name.
	 */
	public Overlay.OverlayMetaData findOverlayMetaInfoForModel(String etotal_model_id, String name) throws ServiceInvocationException {
		return (Overlay.OverlayMetaData) first(meta(false, REF, etotal_model_id, "name", name));
	}

	public List findDistinctMetaDataForModel(String etotal_model_id) throws ServiceInvocationException {
		return meta(true, REF, etotal_model_id);
	}

	/**
	 * Family rows come from several models, so no single model id is stamped on the entries.
	 */
	public List findDistinctMetaDataForModelFamily(String etotal_model_base_id) throws ServiceInvocationException {
		return metas(distinct(family(etotal_model_base_id, null)), null);
	}

	public List findDistinctMetaDataForModelFamilyByType(String etotal_model_base_id, String type) throws ServiceInvocationException {
		return metas(distinct(family(etotal_model_base_id, type)), null);
	}

	/**
	 * Same query as findAllMetaInfoForBaseID.
	 */
	public List findAllMetaInfoByBaseID(String etotal_overlay_base_id) throws ServiceInvocationException {
		return meta(false, "baseURI", etotal_overlay_base_id);
	}

	public List findOverlaysByBaseID(String etotal_overlay_base_id) throws ServiceInvocationException {
		return new ArrayList(ps().findAll(Overlay.class, where("baseURI", etotal_overlay_base_id)));
	}

	public Overlay findLatestOverlayByBaseID(String etotal_overlay_base_id) throws ServiceInvocationException {
		// Two steps: find the latest version's metadata, then load the full overlay by its id;
		// null when the family has no metadata.
		Overlay.OverlayMetaData md = findLatestMetaInfoByBaseID(etotal_overlay_base_id);
		return md == null ? null : findOverlayById(md.getID());
	}

	public Overlay.OverlayMetaData findLatestMetaInfoByBaseID(String etotal_overlay_base_id) throws ServiceInvocationException {
		// The first entry of the distinct list for this base id, which per the class comment is
		// the family's latest version.
		return (Overlay.OverlayMetaData) first(meta(true, "baseURI", etotal_overlay_base_id));
	}

	public List findDistinctMetaDataByModelAndType(String etotal_model_base_id, String type) throws ServiceInvocationException {
		// Delegates directly; the id is treated as a model base id, as the family query expects.
		return findDistinctMetaDataForModelFamilyByType(etotal_model_base_id, type);
	}

	public Overlay findOverlayForModel(String name, String etotal_model_id) throws ServiceInvocationException {
		// Parameter order here is name then model id, the reverse of findOverlayMetaInfoForModel.
		return (Overlay) first(ps().findAll(Overlay.class, where("name", name, REF, etotal_model_id)));
	}

	public List findAllOverlayMetaData() throws ServiceInvocationException {
		return meta(false);
	}

	public Collection findAllOverlayNames() throws ServiceInvocationException {
		return ps().findScalarProperty(Overlay.class, "name", null, null, true, -1);
	}

	public Collection findAllOverlayIds() throws ServiceInvocationException {
		return ps().findScalarProperty(Overlay.class, "URI", null, null, true, -1);
	}

	public Collection findAllOverlays() throws ServiceInvocationException {
		return ps().findAll(Overlay.class, null);
	}

	public Collection findAllOverlaysForModel(String modelId) throws ServiceInvocationException {
		return ps().findAll(Overlay.class, where(REF, modelId));
	}

	public Overlay findOverlayById(String etotal_overlay_id) throws ServiceInvocationException {
		return (Overlay) ps().findByURI(Overlay.class, etotal_overlay_id);
	}

	public Overlay findOverlayByIdNoCacheReloading(String etotal_overlay_id) throws ServiceInvocationException {
		// Same lookup as findOverlayById, but through findByURINoCache.
		return (Overlay) ps().findByURINoCache(Overlay.class, etotal_overlay_id);
	}

	public void changeFamilyName(Overlay transient_overlay) throws ServiceInvocationException {
		// The two flags handed to changeFamily select name and description; these three methods
		// differ only in them.
		changeFamily(transient_overlay, true, false);
	}

	public void changeFamilyDescription(Overlay transient_overlay) throws ServiceInvocationException {
		changeFamily(transient_overlay, false, true);
	}

	public void changeFamilyNameAndDescription(Overlay transient_overlay) throws ServiceInvocationException {
		changeFamily(transient_overlay, true, true);
	}

	public List getOverlayVersions(String overlay_id) throws ServiceInvocationException {
		// Resolves the family from any version id through baseOf and lists its version values,
		// ordered by version.
		return new ArrayList(ps().findScalarProperty(Overlay.class, "version", where("baseURI", baseOf(overlay_id)), "version", true, -1));
	}

	public String getOverlayNextVersion(Overlay transient_overlay) throws ServiceInvocationException {
		// The next version is derived from the overlay's base id, so that id must already be set.
		return nextVersion(Overlay.class, transient_overlay.getBaseID());
	}

	/**
	 * Saves one link row joining the model family and overlay family, then returns the overlay
	 * family's latest version, or null if it has none.
	 */
	public Overlay createModelOverlayLink(String etotal_model_base_id, String etotal_overlay_base_id, String type, String model_family_name) throws ServiceInvocationException {
		EcoDbModelOverlay link = new EcoDbModelOverlay();
		link.setModelBaseURI(etotal_model_base_id);
		link.setOverlayBaseURI(etotal_overlay_base_id);
		link.setType(type);
		link.setModelFamilyName(model_family_name);
		ps().save(link);
		return findLatestOverlayByBaseID(etotal_overlay_base_id);
	}

	public Overlay replaceModelOverlayLink(String etotal_model_base_id, String etotal_overlay_base_id, String type, String model_family_name, String base_overlay_base_id) throws ServiceInvocationException {
		// The old link is removed first with version search off, so base_overlay_base_id must
		// already be a base id; then the new link is created.
		deleteModelOverlayLink(etotal_model_base_id, base_overlay_base_id, type, model_family_name, false);
		return createModelOverlayLink(etotal_model_base_id, etotal_overlay_base_id, type, model_family_name);
	}

	public void saveOverlay(Overlay overlay) throws ServiceInvocationException {
		ps().save(overlay);
	}

	public void deleteOverlay(Overlay transient_overlay) throws ServiceInvocationException {
		ps().delete(transient_overlay);
	}

	public void deleteOverlay(Overlay transient_overlay, String etotal_model_base_id, String type) throws ServiceInvocationException {
		// The link is removed first, using the overlay's base id and a null model family name,
		// then the overlay row is deleted.
		deleteModelOverlayLink(etotal_model_base_id, transient_overlay.getBaseID(), type, null, false);
		deleteOverlay(transient_overlay);
	}

	public void deleteOverlaysForModel(String baseModelId) throws ServiceInvocationException {
		// For each model of the family, every overlay pointing at that model URI is deleted.
		for (Iterator it = modelIds(baseModelId).iterator(); it.hasNext();)
			deleteAll(findAllOverlaysForModel((String) it.next()));
	}

	/** Deletes the links of the model family and overlay family; the overlay id of a version is resolved if asked. */
	public void deleteModelOverlayLink(String etotal_model_base_id, String etotal_overlay_base_id, String type, String model_family_name, boolean sarch_for_version) throws ServiceInvocationException {
		String overlayBaseId = sarch_for_version ? baseOf(etotal_overlay_base_id) : etotal_overlay_base_id;
		// Model base id, resolved overlay base id and type all go into the criteria.
		ps().delete(EcoDbModelOverlay.class, where("modelBaseURI", etotal_model_base_id, "overlayBaseURI", overlayBaseId, "type", type));
	}

	public void deleteOverlaysByBaseID(String etotal_overlay_base_id) throws ServiceInvocationException {
		// Deletes every version of the family, then every link to the family regardless of model
		// or type.
		deleteAll(findOverlaysByBaseID(etotal_overlay_base_id));
		ps().delete(EcoDbModelOverlay.class, where("overlayBaseURI", etotal_overlay_base_id));
	}

	/** Deletes the overlay with its evaluations and revision history. */
	public void deleteOverlayAndAllRelatedData(String etotal_overlay_id) throws ServiceInvocationException {
		// Order: evaluations by the overlay's db id, then revision history keyed by the overlay
		// id, then the overlay itself. An unknown id leaves overlay null, and the first
		// dereference throws NullPointerException.
		Overlay overlay = findOverlayById(etotal_overlay_id);
		EcoServicesManager services = EcoServicesManager.getInstance();
		try {
			services.getEvaluatedModelService(DOMAIN_ECOSYSTEM).deleteAllByOverlay(overlay.getDbId());
		} catch (ServiceException e) {
			// The evaluated-model service throws ServiceException, which is wrapped to match this
			// method's declared exception.
			throw new ServiceInvocationException(e);
		}
		services.getRevisionHistoryService(DOMAIN_ECOSYSTEM).deleteRevisionHistoryByModelId(etotal_overlay_id);
		deleteOverlay(overlay);
	}

	public void closeOverlay(Overlay overlay) throws ServiceInvocationException {
		ps().close(overlay);
	}

	public List findAllOverlaysMetaDataForModel(String baseModelId) throws ServiceInvocationException {
		// Same result as findAllOverlayMetaInfoForModelFamily.
		return metas(family(baseModelId, null), null);
	}

	public Collection findOverlaysByCriteria(Map criteria, int maxResults, String orderBy, boolean order) throws ServiceInvocationException {
		// The criteria map is handed to the persistence layer as given, with orderBy, order and
		// maxResults.
		return ps().findAll(Overlay.class, criteria, orderBy, order, maxResults);
	}

	public List findAllOverlayMetaInfoForModel(String modelId) throws ServiceInvocationException {
		return meta(false, REF, modelId);
	}

	/** Latest versions of the overlay families linked to the model family with this link type. */
	public List findExclusiveOverlayMetaInfoForModel(String baseModelId, String type) throws ServiceInvocationException {
		// Only link rows with this model base id and link type count; each linked overlay base id
		// is then queried by baseURI, and the rows are reduced to one per family.
		Collection overlayBaseIds = ps().findScalarProperty(EcoDbModelOverlay.class, "overlayBaseURI",
				where("modelBaseURI", baseModelId, "type", type), null, true, -1);
		return metas(distinct(rowsFor(overlayBaseIds, "baseURI", null)), null);
	}

	public List findAllOverlayMetaInfoForModelFamily(String baseModelId) throws ServiceInvocationException {
		return metas(family(baseModelId, null), null);
	}

	public List findMetaInfoByType(String type, String baseModelId) throws ServiceInvocationException {
		// Parameter order is type then model base id, unlike the other family-by-type queries.
		return metas(family(baseModelId, type), null);
	}

	/** name is the model id. */
	public List findAllMetaInfoByModelAndType(String name, String type) throws ServiceInvocationException {
		return meta(false, REF, name, "typeId", type);
	}

	public List findMetaInfoByModelAndType(String name, String type) throws ServiceInvocationException {
		return meta(true, REF, name, "typeId", type);
	}

	public List findOverlayMetaInfoForModelFamily(String baseModelId, String type) throws ServiceInvocationException {
		// Same query as findMetaInfoByType with the arguments swapped.
		return metas(family(baseModelId, type), null);
	}

	public List findAllOverlayMetaDataByModelAndType(String baseModelId, String type) throws ServiceInvocationException {
		// Same query as findOverlayMetaInfoForModelFamily.
		return metas(family(baseModelId, type), null);
	}

	public List findAllOverlayMetaDataByType(String type) throws ServiceInvocationException {
		return meta(false, "typeId", type);
	}

	public Overlay importOverlayForModel(Reader reader, boolean overwrite, String modelId) throws ServiceInvocationException, SAXException, IOException {
		// An unknown model id yields null, and then the overlay keeps whatever model the parsed
		// document carries.
		return importWith(reader, overwrite, (EcoModel) ps().findByURI(EcoModel.class, modelId));
	}

	public Overlay importOverlay(Reader reader, boolean overwrite) throws ServiceInvocationException, SAXException, IOException {
		return importWith(reader, overwrite, null);
	}

	/** The overlay is put on the latest model of the family. */
	public Overlay importOverlay(Reader reader, String modelBaseId, boolean overwrite) throws ServiceInvocationException, SAXException, IOException {
		// The latest model comes from the EcoModel service of the EcoServicesManager singleton; a
		// null result leaves the parsed model in place.
		return importWith(reader, overwrite, EcoServicesManager.getInstance().getEcoModelService(DOMAIN_ECOSYSTEM).findLatestModelByBaseID(modelBaseId));
	}

	public Overlay.OverlayMetaData findOverlayMetaInfo(Reader reader) throws ServiceInvocationException {
		// Parses the document without storing it, turns the overlay into a single row with row,
		// and reuses metas so the same column mapping applies. Parse errors become
		// ServiceInvocationException.
		try {
			Overlay overlay = (Overlay) new Overlay().getReader().read(reader);
			List one = new ArrayList();
			one.add(row(overlay));
			return (Overlay.OverlayMetaData) metas(one, overlay.getEcoModelId()).get(0);
		} catch (SAXException | IOException e) {
			throw new ServiceInvocationException(e);
		}
	}

	/** True when an overlay with this id is stored. */
	public boolean isValidOverlayID(String id) throws ServiceInvocationException {
		// Only existence is checked; the overlay itself is not loaded.
		return !ps().findScalarProperty(Overlay.class, "URI", where("URI", id), null, true, 1).isEmpty();
	}

	/**
	 * Nothing to release; persistence is reached per call through ps().
	 */
	public void close() {
	}
}
