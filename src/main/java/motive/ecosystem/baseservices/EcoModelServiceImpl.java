/*
 * Reads and writes models of one class, cls, through the persistence service for the ecosystem
 * domain, which ps() fetches afresh on each call. Lookups either load full objects through findAll
 * or findByURI, or fetch metadata rows: rows() returns the PROPS columns as Object[] arrays
 * ordered by version, distinct() keeps the highest-numbered version of each baseURI family, and
 * toMeta() and metas() turn rows into ModelMetaData. Versions take the form repositoryKey:NNN,
 * which nextVersion() builds from the highest number in the family. The repository key is cached
 * in the instance once it is read or created, and creating a repository also loads the default
 * glossary.
 */
package motive.ecosystem.baseservices;

import java.io.IOException;
import java.io.Reader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import motive.ecosystem.EcoModel;
import motive.ecosystem.Overlay;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.Snapshot;
import motive.ecosystem.persistence.hibernate.EcoPersistenceManager;
import motive.ecosystem.persistence.obj.EcoDbParam;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.servicemgmt.EcoPersistenceService;
import motive.ecosystem.services.IBlueprintService;
import motive.ecosystem.services.IEcoModelService;
import motive.ecosystem.services.IOverlayService;

import org.hibernate.cfg.Environment;
import org.xml.sax.SAXException;

/**
 * Models stored as EcoDbModel rows through the persistence service. A family is the set of rows
 * with one baseURI. EcoResourceModelServiceImpl reuses this class with EcoResourceModel; the static
 * helpers also serve OverlayServiceImpl.
 */
public class EcoModelServiceImpl implements IEcoModelService {

	/** Columns of a metadata row, in the order the row arrays hold them. */
	static final List PROPS = Arrays.asList(new String[] {"URI", "baseURI", "name", "description", "version",
			"versionName", "creatorId", "lastModifiedDate", "currentEditor", "typeId", "overlayTypeKey"});

	/** Query param holding a model's state (ARCHIVE, DELETE). */
	static final String STATE = "state";

	/**
	 * The persistent class that every query of this instance runs against; subclasses pass their
	 * own class, so the same lookups serve another model class.
	 */
	protected final Class cls;

	/** The stored repository key, read once: it is asked for by every new model and overlay. */
	private String repositoryKey;

	public EcoModelServiceImpl() {
		this(EcoModel.class);
	}

	protected EcoModelServiceImpl(Class cls) {
		this.cls = cls;
	}

	/**
	 * Looked up on each call rather than held in a field, so nothing carries the service from one
	 * call to the next.
	 */
	static EcoPersistenceService ps() {
		return EcoServicesManager.getInstance().getPersistenceService(DOMAIN_ECOSYSTEM);
	}

	/** Criteria map from name, value, name, value ...; null values are left out (any value). */
	static Map where(Object... kv) {
		// For example, where("baseURI", "b1", "version", null) gives {baseURI=b1}, and where()
		// gives an empty map that sets no criterion.
		Map map = new HashMap();
		// Arguments must come in pairs: an odd count makes kv[i + 1] throw
		// ArrayIndexOutOfBoundsException on the last name.
		for (int i = 0; i < kv.length; i += 2)
			if (kv[i + 1] != null)
				map.put(kv[i], kv[i + 1]);
		return map;
	}

	static Object first(Collection c) {
		// Returns null for an empty collection, otherwise whatever the iterator yields first, so
		// the ordering of the query decides which element is picked.
		return c.isEmpty() ? null : c.iterator().next();
	}

	/** Metadata rows (Object[] in PROPS order) of the class matching the criteria, by version. */
	static List rows(Class c, Map where) throws ServiceInvocationException {
		// Rows come ordered by version ascending; they are copied into an ArrayList so that
		// callers such as findAllMetaInfo can remove rows through its iterator.
		return new ArrayList(ps().findScalarProperties(c, PROPS, where, "version", true, -1));
	}

	/**
	 * Builds the same Object[] that a stored row gives, in PROPS order, so toMeta can read a model
	 * that was never saved.
	 */
	static Object[] row(EcoModel m) {
		return new Object[] {m.getID(), m.getBaseID(), m.getName(), m.getDescription(), m.getVersion(),
				m.getVersionName(), m.getCreatorId(), m.getLastModifiedDate(), m.getCurrentEditor(), m.getTypeId(),
				m.getOverlayTypeKey()};
	}

	/** The NNN of a version "key:NNN", 0 when there is none. */
	static int num(String version) {
		// Takes the text after the last colon: "k:007" gives 7; with no colon lastIndexOf is -1,
		// so "12" parses whole to 12; null, "k:" or "k:abc" throw and give 0.
		try {
			return Integer.parseInt(version.substring(version.lastIndexOf(':') + 1));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** The row of the highest version of each family. */
	static List distinct(List rows) {
		// Keyed by baseURI (r[1]); the LinkedHashMap keeps each family at the position where it
		// was first seen, even when a later row replaces it.
		Map latest = new LinkedHashMap();
		for (Iterator it = rows.iterator(); it.hasNext();) {
			Object[] r = (Object[]) it.next();
			Object[] old = (Object[]) latest.get(r[1]);
			// Ties go to the later row. Example: versions k:001, k:003 and k:002 of family b1
			// leave the k:003 row, and a version with no number counts as 0.
			if (old == null || num((String) old[4]) <= num((String) r[4]))
				latest.put(r[1], r);
		}
		return new ArrayList(latest.values());
	}

	static String nextVersion(Class c, String baseID) throws ServiceInvocationException {
		// Example: stored versions k:001 and k:004 give a max of 4, so the result is the
		// repository key followed by :005; an empty family gives :001.
		int max = 0;
		for (Iterator it = ps().findScalarProperty(c, "version", where("baseURI", baseID), null, true, -1).iterator(); it.hasNext();)
			max = Math.max(max, num((String) it.next()));
		// The key comes from the model service that the manager hands out for the domain, which
		// need not be this instance.
		String key = EcoServicesManager.getInstance().getEcoModelService(DOMAIN_ECOSYSTEM).getRepositoryKey();
		// The pattern 000 pads to three digits; numbers past 999 simply print with more digits,
		// such as 1000.
		return key + ":" + new DecimalFormat("000").format(max + 1);
	}

	/** Gives every stored member of the item's family the item's name and/or description. */
	static void changeFamily(EcoModel item, boolean name, boolean description) throws ServiceInvocationException {
		// Queries by the runtime class of the item, so a resource model updates only its own
		// family; every member is saved, including any stored row of the item itself.
		for (Iterator it = ps().findAll(item.getClass(), where("baseURI", item.getBaseID())).iterator(); it.hasNext();) {
			EcoModel m = (EcoModel) it.next();
			if (name)
				m.setName(item.getName());
			if (description)
				m.setDescription(item.getDescription());
			ps().save(m);
		}
	}

	static void deleteAll(Collection c) throws ServiceInvocationException {
		for (Iterator it = c.iterator(); it.hasNext();)
			ps().delete((EcoModel) it.next());
	}

	/**
	 * Saves an imported model or overlay. One stored under the same id is kept and returned unless
	 * overwrite is set; then the imported one replaces its row.
	 */
	static EcoModel store(EcoModel m, boolean overwrite) throws ServiceInvocationException {
		EcoModel old = (EcoModel) ps().findByURI(m.getClass(), m.getID());
		if (old != null) {
			// Without overwrite, the imported object is dropped and the stored one is returned, so
			// callers must use the return value.
			if (!overwrite)
				return old;
			// The stored object is closed and its database id and version are copied onto m, so
			// the save below writes over that row rather than adding a second one under the same
			// URI.
			ps().close(old);
			m.setDbId(old.getDbId());
			m.setDbVersion(old.getDbVersion());
		}
		ps().save(m);
		return m;
	}

	static EcoModel.ModelMetaData toMeta(Object[] r) {
		// The ModelMetaData constructor takes name, URI and description, which are r[2], r[0] and
		// r[3]; the remaining fields are set from their PROPS positions.
		EcoModel.ModelMetaData md = new EcoModel.ModelMetaData((String) r[2], (String) r[0], (String) r[3]);
		md.setBaseID((String) r[1]);
		md.setVersion((String) r[4]);
		md.setVersionName((String) r[5]);
		md.setCreator((String) r[6]);
		md.setLastModified((Date) r[7]);
		md.setCurrentEditor((String) r[8]);
		return md;
	}

	static List metas(List rows) {
		List result = new ArrayList();
		for (Iterator it = rows.iterator(); it.hasNext();)
			result.add(toMeta((Object[]) it.next()));
		return result;
	}

	private List meta(Object... kv) throws ServiceInvocationException {
		return metas(rows(cls, where(kv)));
	}

	public void saveModel(EcoModel ecoModel) throws ServiceInvocationException {
		ps().save(ecoModel);
	}

	public void updateModel(EcoModel ecoModel) throws ServiceInvocationException {
		ps().save(ecoModel);
	}

	public void closeModel(EcoModel ecoModel) throws ServiceInvocationException {
		ps().close(ecoModel);
	}

	public void deleteModel(EcoModel ecoModel) throws ServiceInvocationException {
		ps().delete(ecoModel);
	}

	public void deleteModel(EcoModel ecoModel, String baseID, String version) throws ServiceInvocationException {
		deleteAll(ps().findAll(cls, where("baseURI", baseID, "version", version)));
	}

	public Collection findAllModels() throws ServiceInvocationException {
		return ps().findAll(cls, null);
	}

	public List findAllModelMetaData() throws ServiceInvocationException {
		return meta();
	}

	public List findAllMetaInfo(boolean noClosed) throws ServiceInvocationException {
		List rows = rows(cls, where());
		// A model counts as closed when its state query parameter is ARCHIVE or DELETE; those URIs
		// are gathered in a set and their rows removed, which keeps rows with any other state or
		// with no state.
		if (noClosed) {
			Set closed = new HashSet();
			closed.addAll(ps().findScalarProperty(cls, "URI", where("queryParams." + STATE, ARCHIVE), null, true, -1));
			closed.addAll(ps().findScalarProperty(cls, "URI", where("queryParams." + STATE, DELETE), null, true, -1));
			for (Iterator it = rows.iterator(); it.hasNext();)
				if (closed.contains(((Object[]) it.next())[0]))
					it.remove();
		}
		return metas(rows);
	}

	public EcoModel findModelByMetaInfo(EcoModel.ModelMetaData modelMetaInfo) throws ServiceInvocationException {
		return findModelById(modelMetaInfo.getID());
	}

	public EcoModel findModelById(String id) throws ServiceInvocationException {
		return (EcoModel) ps().findByURI(cls, id);
	}

	public EcoModel findModelByDbId(long dbId) throws ServiceInvocationException {
		return (EcoModel) ps().findById(cls, dbId);
	}

	public EcoModel.ModelMetaData findAllModelMetaDataById(String id) throws ServiceInvocationException {
		return (EcoModel.ModelMetaData) first(meta("URI", id));
	}

	public Collection findModelsByBaseIDAndState(String baseID, String state) throws ServiceInvocationException {
		return ps().findAll(cls, where("baseURI", baseID, "queryParams." + STATE, state));
	}

	public EcoModel.ModelMetaData findMetaInfoByBaseIDAndVersion(String baseID, String version) throws ServiceInvocationException {
		return (EcoModel.ModelMetaData) first(meta("baseURI", baseID, "version", version));
	}

	public List findMetaInfoByBaseID(String baseID) throws ServiceInvocationException {
		return meta("baseURI", baseID);
	}

	public Collection findModelsByBaseID(String baseID) throws ServiceInvocationException {
		return ps().findAll(cls, where("baseURI", baseID));
	}

	public EcoModel findLatestModelByBaseID(String baseID) throws ServiceInvocationException {
		// Goes through the metadata first, so only one full model is loaded; returns null when the
		// family is empty.
		EcoModel.ModelMetaData md = findLatestModelMetaInfoByBaseID(baseID);
		return md == null ? null : findModelById(md.getID());
	}

	public EcoModel.ModelMetaData findLatestModelMetaInfoByBaseID(String baseID) throws ServiceInvocationException {
		// Within one family, distinct() leaves at most one row, so first() returns the metadata of
		// that row or null.
		return (EcoModel.ModelMetaData) first(metas(distinct(rows(cls, where("baseURI", baseID)))));
	}

	public void createRepository(String repositoryName, String repositoryKey) throws ServiceInvocationException {
		// EcoDbParam is no IPersistable, so its rows are written through Hibernate directly
		EcoPersistenceManager epm = EcoPersistenceManager.getInstance();
		try {
			// Both parameters are written in one transaction; a ServiceInvocationException rolls
			// both back and is rethrown.
			epm.beginTransaction();
			saveParam(epm, REPOSITORY_KEY, repositoryKey);
			saveParam(epm, REPOSITORY_NAME, repositoryName);
			epm.commitTransaction();
		} catch (ServiceInvocationException e) {
			epm.rollbackTransaction();
			throw e;
		}
		// The key is cached only after the commit, so after a failed write the field stays null
		// and getRepositoryKey reads the store again.
		this.repositoryKey = repositoryKey;
		// The loader saves only terms whose key is not stored yet, so running this a second time
		// adds no duplicate terms.
		DefaultGlossaryLoader.load(ps());
	}

	private static void saveParam(EcoPersistenceManager epm, String key, String value) throws ServiceInvocationException {
		// Any existing row for the key is deleted first, so each key keeps a single row and a
		// second createRepository overwrites the values.
		epm.delete(EcoDbParam.class, where("queryKey", key));
		EcoDbParam param = new EcoDbParam();
		param.setQueryKey(key);
		param.setQueryValue(value);
		epm.save(param);
	}

	public EcoModel findModelByIdAndVersion(String modelID, String version) throws ServiceInvocationException {
		return (EcoModel) first(ps().findAll(cls, where("URI", modelID, "version", version)));
	}

	public Collection findModelsByCriteria(Map where, int noResults, String orderByProperty, boolean isAscending) throws ServiceInvocationException {
		return ps().findAll(cls, where, orderByProperty, isAscending, noResults);
	}

	public Collection findModelPropertiesByCriteria(List properties, Map where, int noResults, String orderByProperty, boolean isAscending) throws ServiceInvocationException {
		return ps().findScalarProperties(cls, properties, where, orderByProperty, isAscending, noResults);
	}

	public EcoModel createNewModelVersion(EcoModel model, String version, String modelBaseID, String state) throws ServiceInvocationException {
		try {
			// The copy gets the new version and baseURI but is not saved; the caller must store
			// it.
			EcoModel copy = (EcoModel) model.clone();
			copy.setVersion(version);
			copy.setBaseID(modelBaseID);
			// A null state adds no state parameter.
			if (state != null)
				copy.addQueryParameter(STATE, state);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new ServiceInvocationException(e);
		}
	}

	public void changeFamilyName(EcoModel baseDataItem) throws ServiceInvocationException {
		changeFamily(baseDataItem, true, false);
	}

	public void changeFamilyDescription(EcoModel baseDataItem) throws ServiceInvocationException {
		changeFamily(baseDataItem, false, true);
	}

	public void changeFamilyNameAndDescription(EcoModel baseDataItem) throws ServiceInvocationException {
		changeFamily(baseDataItem, true, true);
	}

	public EcoModel createModel(String modelID) throws ServiceInvocationException {
		return new EcoModel(modelID, null);
	}

	public EcoModel.ModelMetaData findModelMetaInfo(Reader ecoModelStream) throws ServiceInvocationException {
		try {
			// Parses the model only to build its metadata through row() and toMeta(); nothing is
			// stored.
			return toMeta(row((EcoModel) new EcoModel().getReader().read(ecoModelStream)));
		} catch (SAXException | IOException e) {
			throw new ServiceInvocationException(e);
		}
	}

	public EcoModel importModel(Reader modelAsStream, boolean doDetach) throws ServiceInvocationException, SAXException, IOException {
		// Stored without overwrite, so importing a URI that already exists returns the stored
		// model and discards the parsed one.
		EcoModel model = store((EcoModel) new EcoModel().getReader().read(modelAsStream), false);
		if (doDetach)
			closeModel(model);
		return model;
	}

	public EcoModel importModel(Reader modelAsStream, String treeClusterRule, boolean doDetach) throws ServiceInvocationException, SAXException, IOException {
		return importModel(modelAsStream, doDetach);
	}

	public void deleteModelGraph(EcoModel doomedModel) throws ServiceInvocationException {
		// Blueprints, overlays and revision history found for the model id are deleted first, so
		// the model itself is removed last.
		String id = doomedModel.getID();
		IBlueprintService blueprints = EcoServicesManager.getInstance().getBlueprintService(DOMAIN_ECOSYSTEM);
		for (Iterator it = blueprints.findAllBlueprintsForModel(id).iterator(); it.hasNext();)
			blueprints.deleteBlueprint((Snapshot) it.next());
		deleteAll(EcoServicesManager.getInstance().getOverlayService(DOMAIN_ECOSYSTEM).findAllOverlaysForModel(id));
		EcoServicesManager.getInstance().getRevisionHistoryService(DOMAIN_ECOSYSTEM).deleteRevisionHistoryByModelId(id);
		deleteModel(doomedModel);
	}

	public void deleteModelGraph(EcoModel doomedModel, boolean deleteNonReferencedGlossaryTermsOnly, String tsbmHome, String machineID) throws ServiceInvocationException {
		deleteModelGraph(doomedModel);
	}

	public void deleteModelsByBaseID(String baseID) throws ServiceInvocationException {
		deleteAll(findModelsByBaseID(baseID));
	}

	public String getRepositoryName() throws ServiceInvocationException {
		// Read from the map that initRepository returns; unlike getRepositoryKey, the value is not
		// cached and no repository is created.
		return (String) ps().initRepository().get("repositoryName");
	}

	public String getRepositoryKey() throws ServiceInvocationException {
		// The stored key is read once per instance; when none is stored, the repository is created
		// from the Hibernate properties named by REPOSITORY_NAME and REPOSITORY_KEY, and
		// createRepository sets the field.
		if (repositoryKey == null) {
			repositoryKey = (String) ps().initRepository().get("repositoryKey");
			if (repositoryKey == null) {
				Properties settings = Environment.getProperties();
				createRepository(settings.getProperty(REPOSITORY_NAME), settings.getProperty(REPOSITORY_KEY));
			}
		}
		return repositoryKey;
	}

	public String getNextModelVersion(EcoModel baseEcoModel) throws ServiceInvocationException {
		return nextVersion(cls, baseEcoModel.getBaseID());
	}

	public List findAllDistinctMetaInfo() throws ServiceInvocationException {
		// One metadata entry per family, holding its highest version, with families in the order
		// their first row came back.
		return metas(distinct(rows(cls, where())));
	}

	public List findAllMetaInfoForBaseID(String baseID) throws ServiceInvocationException {
		return meta("baseURI", baseID);
	}

	public Map getModelDependencies(String modelID) throws ServiceInvocationException {
		IOverlayService overlays = EcoServicesManager.getInstance().getOverlayService(DOMAIN_ECOSYSTEM);
		// For a single model: its metadata, its triage and diagnostic overlay metadata, and its
		// blueprint count.
		return dependencies(meta("URI", modelID), overlays.findAllMetaInfoByModelAndType(modelID, Overlay.TRIAGE_TYPE_ID),
				overlays.findAllMetaInfoByModelAndType(modelID, Overlay.DIAGNOSTIC_TYPE_ID),
				EcoServicesManager.getInstance().getBlueprintService(DOMAIN_ECOSYSTEM).findBlueprintsCountForModel(modelID));
	}

	public Map getModelFamilyDependencies(String modelBaseID) throws ServiceInvocationException {
		IOverlayService overlays = EcoServicesManager.getInstance().getOverlayService(DOMAIN_ECOSYSTEM);
		// The family form: metadata of every version, overlays looked up by the family id, and the
		// blueprint count of the whole family.
		return dependencies(meta("baseURI", modelBaseID), overlays.findAllOverlayMetaDataByModelAndType(modelBaseID, Overlay.TRIAGE_TYPE_ID),
				overlays.findAllOverlayMetaDataByModelAndType(modelBaseID, Overlay.DIAGNOSTIC_TYPE_ID),
				EcoServicesManager.getInstance().getBlueprintService(DOMAIN_ECOSYSTEM).findBlueprintsCountForModelFamily(modelBaseID));
	}

	private static Map dependencies(List models, List triage, List diagnostic, Integer blueprintCount) {
		Map map = new HashMap();
		map.put(MODEL_LIST, models);
		map.put(TRIAGE_LIST, triage);
		map.put(DIAGNOSTIC_LIST, diagnostic);
		map.put(BLUEPRINT_COUNT, blueprintCount);
		return map;
	}

	public void close() {
	}
}
