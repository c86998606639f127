/*
 * Turns blueprint XML or zip streams into Snapshot objects, and saves, deletes and queries them
 * through the ecosystem persistence service, which is looked up again on each call. Zip reading
 * and zip writing use the same layout, and reading passes the attachments to
 * saveBlueprintAttachments only after the blueprint entry has been found and linked. Metadata and
 * attachment lookups ask for scalar columns and build light objects from the rows, so attachment
 * payloads load only through loadBlueprintAttachmentPayload. Finders that take a caller's Map hand
 * the persistence service a copy.
 */
package motive.ecosystem.baseservices;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.activation.DataHandler;
import javax.mail.util.ByteArrayDataSource;

import motive.ecosystem.IDirectiveSet;
import motive.ecosystem.IPersistable;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.Snapshot;
import motive.ecosystem.SnapshotAttachment;
import motive.ecosystem.persistence.obj.EcoDbBlueprintAttachment;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.servicemgmt.EcoPersistenceService;
import motive.ecosystem.services.IBlueprintService;
import motive.ecosystem.services.IEcoService;

/**
 * Blueprints are Snapshots stored as EcoDbBlueprint rows, linked to the row of their model
 * (criteria "model.URI", "model.baseURI"). The zip form holds the blueprint XML in the entry
 * "blueprint.xml" and each attachment's bytes in an entry named after the attachment.
 * Attachments are EcoDbBlueprintAttachment rows that name their blueprint's id; reading a zip
 * stream stores the attachments it holds.
 */
public class BlueprintServiceImpl implements IBlueprintService {

	/**
	 * The zip reader and writer both use this name. The match is exact and case-sensitive, and
	 * every other entry is treated as an attachment.
	 */
	private static final String BLUEPRINT_ENTRY = "blueprint.xml";
	/**
	 * findMetaData reads each row by position in this order: name, URI, creationDate,
	 * classification, dbId. Reordering the list breaks its casts.
	 */
	private static final List META_PROPERTIES = Arrays.asList(new String[] {"name", "URI", "creationDate", "classification", "dbId"});
	/**
	 * findAttachments reads row[0] as a Long dbId, row[1] as the name and row[2] as the
	 * description. The content column is left out so payloads are not loaded.
	 */
	private static final List ATTACHMENT_PROPERTIES = Arrays.asList(new String[] {"dbId", "name", "description"});

	private EcoPersistenceService persistence() {
		return EcoServicesManager.getInstance().getPersistenceService(IEcoService.DOMAIN_ECOSYSTEM);
	}

	public Snapshot createBlueprintFromXML(String xmlAsStr) throws ServiceInvocationException {
		try {
			Snapshot blueprint = new Snapshot();
			blueprint.init(new StringReader(xmlAsStr));
			return blueprint;
		} catch (Exception e) {
			throw new ServiceInvocationException(e);
		}
	}

	public Snapshot createBlueprintFromXML(String xmlAsStr, Map chunkedStrs) throws ServiceInvocationException {
		return createBlueprintFromXML(xmlAsStr);
	}

	public Snapshot createBlueprintFromZipStream(DataHandler zipStream) throws ServiceInvocationException {
		return createBlueprintFromZipStream(zipStream, null, false);
	}

	public Snapshot createBlueprintFromZipStream(DataHandler zipStream, Map clientOSInfo) throws ServiceInvocationException {
		return createBlueprintFromZipStream(zipStream, clientOSInfo, false);
	}

	/**
	 * Entries may come in any order, because attachments are linked to the blueprint only after
	 * the loop. If blueprint.xml appears twice, the later entry replaces the earlier one.
	 */
	public Snapshot createBlueprintFromZipStream(DataHandler zipStream, Map clientOSInfo, boolean header_request) throws ServiceInvocationException {
		Snapshot blueprint = null;
		List attachments = new ArrayList();
		try {
			ZipInputStream zip = new ZipInputStream(zipStream.getInputStream());
			try {
				for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
					if (entry.getName().equals(BLUEPRINT_ENTRY)) {
						blueprint = new Snapshot();
						// readAllBytes stops at the end of the current entry, so init sees only
						// this entry's XML.
						blueprint.init(new ByteArrayInputStream(zip.readAllBytes()));
					} else {
						SnapshotAttachment attachment = new SnapshotAttachment();
						attachment.setName(entry.getName());
						attachment.setByteContent(zip.readAllBytes());
						attachments.add(attachment);
					}
				}
			} finally {
				zip.close();
			}
		} catch (Exception e) {
			throw new ServiceInvocationException(e);
		}
		// A zip without the blueprint entry throws here, after the stream is closed and before any
		// attachment is saved.
		if (blueprint == null)
			throw new ServiceInvocationException("The zip stream holds no " + BLUEPRINT_ENTRY);
		// The link must be set before saving, because saveBlueprintAttachments takes each row's
		// blueprintURI from getBlueprint().getID().
		for (Iterator i = attachments.iterator(); i.hasNext();)
			((SnapshotAttachment) i.next()).setBlueprint(blueprint);
		saveBlueprintAttachments(attachments);
		return blueprint;
	}

	/**
	 * The blueprint entry comes first, then one entry per attachment in array order. A null array
	 * gives a zip with only the blueprint, and null content gives an empty entry. A repeated
	 * attachment name, or one named blueprint.xml, makes ZipOutputStream throw, and this is
	 * wrapped in ServiceInvocationException.
	 */
	public DataHandler getBluePrintAsZipStream(Snapshot blueprintData, SnapshotAttachment[] attachments) throws ServiceInvocationException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(bytes);
			zip.putNextEntry(new ZipEntry(BLUEPRINT_ENTRY));
			blueprintData.write(zip);
			for (int i = 0; attachments != null && i < attachments.length; i++) {
				zip.putNextEntry(new ZipEntry(attachments[i].getName()));
				if (attachments[i].getByteContent() != null)
					zip.write(attachments[i].getByteContent());
			}
			// Closing writes the zip's central directory, so the bytes must be taken after this
			// call or the archive is incomplete.
			zip.close();
			return new DataHandler(new ByteArrayDataSource(bytes.toByteArray(), "application/zip"));
		} catch (Exception e) {
			throw new ServiceInvocationException(e);
		}
	}

	/**
	 * A parse failure throws before anything is stored.
	 */
	public Snapshot saveBlueprintFromXML(String xmlAsStr) throws ServiceInvocationException {
		Snapshot blueprint = createBlueprintFromXML(xmlAsStr);
		saveBlueprint(blueprint);
		return blueprint;
	}

	public Snapshot saveBlueprintFromXML(String xmlAsStr, Map params) throws ServiceInvocationException {
		return saveBlueprintFromXML(xmlAsStr);
	}

	public void saveBlueprint(Snapshot blueprintData) throws ServiceInvocationException {
		persistence().save(blueprintData);
	}

	public void deleteBlueprint(Snapshot blueprintData) throws ServiceInvocationException {
		persistence().delete(blueprintData);
	}

	/**
	 * Deletes by the database id carried in the metadata, not by the blueprint's URI.
	 */
	public void deleteBlueprint(Snapshot.SnapshotMetaData snapshotmd) throws ServiceInvocationException {
		persistence().delete(Snapshot.class, snapshotmd.getDbId());
	}

	public void deleteBlueprint(String blueprintId) throws ServiceInvocationException {
		persistence().delete(Snapshot.class, criteria("URI", blueprintId));
	}

	public Snapshot findBlueprintById(String id) throws ServiceInvocationException {
		return (Snapshot) persistence().findByURI(Snapshot.class, id);
	}

	public Snapshot findBlueprintByDbId(long dbId) throws ServiceInvocationException {
		return (Snapshot) persistence().findById(Snapshot.class, dbId);
	}

	public List findAllBlueprintMetaData() throws ServiceInvocationException {
		return findMetaData(new HashMap(), -1);
	}

	public Snapshot.SnapshotMetaData findBlueprintMetaData(String id) throws ServiceInvocationException {
		// With limit 1 and creationDate descending, if several rows share the URI the newest is
		// returned. No row gives null.
		List found = findMetaData(criteria("URI", id), 1);
		return found.isEmpty() ? null : (Snapshot.SnapshotMetaData) found.get(0);
	}

	public Collection findAllBlueprintsForModel(String modelId) throws ServiceInvocationException {
		// Blueprints are returned newest first (ascending is false).
		return findBlueprintsByCriteria(criteria("model.URI", modelId), -1, "creationDate", false);
	}

	public Collection findAllBlueprintsForExternalCaseId(String externalCaseID) throws ServiceInvocationException {
		return findBlueprintsByCriteria(criteria("externalCaseId", externalCaseID), -1, "creationDate", false);
	}

	public Snapshot findLatestBlueprintForModel(String modelId) throws ServiceInvocationException {
		// Limit 1 with creationDate descending gives the newest blueprint of the model, and first
		// turns an empty result into null.
		return first(findBlueprintsByCriteria(criteria("model.URI", modelId), 1, "creationDate", false));
	}

	/** blueprintSource has no stored counterpart, so only the external case id selects. */
	public Snapshot findLatestBlueprintForExternalCaseId(String externalCaseID, String blueprintSource) throws ServiceInvocationException {
		return first(findBlueprintsByCriteria(criteria("externalCaseId", externalCaseID), 1, "creationDate", false));
	}

	/** The interface declares no checked exception, so a repository failure is a RuntimeException. */
	public void loadBlueprintAttachmentPayload(SnapshotAttachment attachment) {
		try {
			// If the row is missing, the attachment's content is set to null instead of throwing.
			EcoDbBlueprintAttachment row = (EcoDbBlueprintAttachment) persistence().findById(EcoDbBlueprintAttachment.class, attachment.getDbId());
			attachment.setByteContent(row == null ? null : row.getContent());
		} catch (ServiceInvocationException e) {
			throw new RuntimeException(e);
		}
	}

	public void saveDirectiveSet(IDirectiveSet directiveSet) throws ServiceInvocationException {
		try {
			// A directive set that does not implement IPersistable fails this cast, and the catch
			// below wraps that failure.
			persistence().save((IPersistable) directiveSet);
		} catch (ServiceInvocationException e) {
			// Rethrown as is, so a persistence failure is not wrapped twice.
			throw e;
		} catch (Exception e) {
			throw new ServiceInvocationException(e);
		}
	}

	public List findAllBlueprintsMetaDataByModelBaseID(String baseID) throws ServiceInvocationException {
		return findMetaData(criteria("model.baseURI", baseID), -1);
	}

	public Integer findBlueprintsCountForModel(String modelID) throws ServiceInvocationException {
		// Counts by the model's URI. findBlueprintsCountForModelFamily counts the same way by
		// baseURI.
		return count("URI", modelID);
	}

	public Integer findBlueprintsCountForModelFamily(String baseID) throws ServiceInvocationException {
		return count("baseURI", baseID);
	}

	public Collection findBlueprintsByClassification(String classification, int limit) throws ServiceInvocationException {
		// The classification string is parsed, so "3" matches a stored 3. A non-numeric string
		// throws NumberFormatException before any query runs.
		return findBlueprintsByCriteria(criteria("classification", Integer.valueOf(classification)), limit, "creationDate", false);
	}

	public Collection findBlueprintsByCriteria(Map criteria, int limit, String orderByPropertyName, boolean isAscendingOrder) throws ServiceInvocationException {
		return persistence().findAll(Snapshot.class, copy(criteria), orderByPropertyName, isAscendingOrder, limit);
	}

	public Collection findBlueprintPropertiesByCriteria(List propertyNames, Map where, int limit, String orderByPropertyName,
			boolean isAscendingOrder) throws ServiceInvocationException {
		return persistence().findScalarProperties(Snapshot.class, propertyNames, copy(where), orderByPropertyName, isAscendingOrder, limit);
	}

	/** Each attachment must have its blueprint set; it gets the dbId of its row. */
	public void saveBlueprintAttachments(List attachments) throws ServiceInvocationException {
		for (Iterator i = attachments.iterator(); i.hasNext();) {
			SnapshotAttachment attachment = (SnapshotAttachment) i.next();
			EcoDbBlueprintAttachment row = new EcoDbBlueprintAttachment();
			// The existing dbId and version are copied onto the new row, so the persistence
			// service gets the attachment's current identity.
			row.setDbId(attachment.getDbId());
			row.setDbVersion(attachment.getDbVersion());
			// A null blueprint throws NullPointerException here, and attachments earlier in the
			// list are already saved.
			row.setBlueprintURI(attachment.getBlueprint().getID());
			row.setName(attachment.getName());
			row.setDescription(attachment.getDescription());
			row.setContent(attachment.getByteContent());
			persistence().save(row);
			// Copied back so that findBlueprintAttachmentByDbId and loadBlueprintAttachmentPayload
			// can find this row later.
			attachment.setDbId(row.getDbId());
			attachment.setDbVersion(row.getDbVersion());
		}
	}

	/** baseID is the blueprint's id. */
	public List findAllBlueprintAttachmentMetaData(String baseID) throws ServiceInvocationException {
		List result = new ArrayList();
		// blueprintURI is the column that saveBlueprintAttachments fills from the blueprint's id.
		for (Iterator i = findAttachments(criteria("blueprintURI", baseID)).iterator(); i.hasNext();) {
			SnapshotAttachment attachment = (SnapshotAttachment) i.next();
			SnapshotAttachment.BlueprintAttachmentMetaData meta = new SnapshotAttachment.BlueprintAttachmentMetaData();
			meta.setDbId(attachment.getDbId());
			meta.setName(attachment.getName());
			meta.setDescription(attachment.getDescription());
			result.add(meta);
		}
		return result;
	}

	public Collection findAllBlueprintAttachments(String baseID) throws ServiceInvocationException {
		return findAttachments(criteria("blueprintURI", baseID));
	}

	public SnapshotAttachment findBlueprintAttachmentByDbId(long dbId) throws ServiceInvocationException {
		// Boxed as a Long to match the type of the dbId column.
		return firstAttachment(findAttachments(criteria("dbId", Long.valueOf(dbId))));
	}

	public SnapshotAttachment findBlueprintAttachmentByName(String blueprintId, String attachmentName) throws ServiceInvocationException {
		Map criteria = criteria("blueprintURI", blueprintId);
		criteria.put("name", attachmentName);
		// Both criteria must match. If the name repeats, the attachment with the lowest dbId is
		// returned, because findAttachments sorts by dbId ascending.
		return firstAttachment(findAttachments(criteria));
	}

	public void close() {
	}

	/** The attachments matching the criteria, without their payload: getByteContent loads it. */
	private List findAttachments(Map criteria) throws ServiceInvocationException {
		List result = new ArrayList();
		Collection rows = persistence().findScalarProperties(EcoDbBlueprintAttachment.class, ATTACHMENT_PROPERTIES, criteria, "dbId", true, -1);
		for (Iterator i = rows.iterator(); i.hasNext();) {
			Object[] row = (Object[]) i.next();
			SnapshotAttachment attachment = new SnapshotAttachment();
			// The cast assumes the dbId column comes back as a Long, as ATTACHMENT_PROPERTIES puts
			// it first.
			attachment.setDbId(((Long) row[0]).longValue());
			attachment.setName((String) row[1]);
			attachment.setDescription((String) row[2]);
			result.add(attachment);
		}
		return result;
	}

	/** Metadata of the blueprints matching the criteria, latest first. */
	private List findMetaData(Map criteria, int limit) throws ServiceInvocationException {
		List result = new ArrayList();
		// The limit is passed through, so 1 gives only the newest blueprint's metadata.
		Collection rows = persistence().findScalarProperties(Snapshot.class, META_PROPERTIES, criteria, "creationDate", false, limit);
		for (Iterator i = rows.iterator(); i.hasNext();) {
			Object[] row = (Object[]) i.next();
			result.add(new Snapshot.SnapshotMetaData((String) row[0], (String) row[1], (Date) row[2], (Integer) row[3], (Long) row[4]));
		}
		return result;
	}

	/** Number of blueprints whose model has the given value of the model property (URI or baseURI). */
	private Integer count(String modelProperty, String value) throws ServiceInvocationException {
		// The property name is joined into the query text, and the value is bound as :id. For
		// example, count("URI", "m1") runs "... where b.model.URI = :id" with id = m1, and the
		// single result row holds the count.
		List result = persistence().findByQueryString("select count(*) from EcoDbBlueprint b where b.model." + modelProperty + " = :id",
				criteria("id", value), -1);
		// The count comes back as some Number type, so it is converted through intValue.
		return Integer.valueOf(((Number) result.get(0)).intValue());
	}

	private static Snapshot first(Collection blueprints) {
		return blueprints.isEmpty() ? null : (Snapshot) blueprints.iterator().next();
	}

	private static SnapshotAttachment firstAttachment(List attachments) {
		return attachments.isEmpty() ? null : (SnapshotAttachment) attachments.get(0);
	}

	/** The persistence service adds to and removes from the criteria map, so it gets a copy. */
	private static Map copy(Map criteria) {
		// A null map becomes an empty one, which the callers use to mean no filter.
		return criteria == null ? new HashMap() : new HashMap(criteria);
	}

	private static Map criteria(String key, Object value) {
		// A mutable HashMap, so callers such as findBlueprintAttachmentByName can add more
		// criteria.
		Map map = new HashMap();
		map.put(key, value);
		return map;
	}
}
