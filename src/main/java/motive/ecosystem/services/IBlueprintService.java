/*
 * Declares the service for blueprints, which are handled as Snapshot objects with attachments.
 * Blueprints come from an XML string or a zipped DataHandler stream, with separate create and save
 * variants for XML, and can be written back out as a zip stream. Lookups go by string id, database
 * id, model, model family base id, external case id, classification or a criteria map. Several
 * lookups return only metadata or counts. Attachment payloads are handled apart from attachment
 * metadata and are loaded on their own through loadBlueprintAttachmentPayload.
 */
package motive.ecosystem.services;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.activation.DataHandler;

import motive.ecosystem.IDirectiveSet;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.Snapshot;
import motive.ecosystem.SnapshotAttachment;

public interface IBlueprintService extends IEcoService {
	
	public Snapshot createBlueprintFromXML(String xmlAsStr) throws ServiceInvocationException ;
	
	public Snapshot createBlueprintFromXML(String xmlAsStr, Map chunkedStrs) throws ServiceInvocationException ;
	
	public Snapshot createBlueprintFromZipStream(DataHandler zipStream) throws ServiceInvocationException;

	public Snapshot createBlueprintFromZipStream(DataHandler zipStream, Map clientOSInfo) throws ServiceInvocationException;

	/**
	 * The zip-stream creation comes in three overloads: the stream alone, with a client OS info
	 * map, or with that map and a header_request flag.
	 */
	public Snapshot createBlueprintFromZipStream(DataHandler zipStream, Map clientOSInfo, boolean header_request) throws ServiceInvocationException;

	/**
	 * The array lists attachments handed in next to the snapshot when building the outgoing zip
	 * stream.
	 */
	public DataHandler  getBluePrintAsZipStream(Snapshot blueprintData, SnapshotAttachment[] skipttachments) throws ServiceInvocationException;

	public Snapshot saveBlueprintFromXML(String xmlAsStr) throws ServiceInvocationException ;

	public Snapshot saveBlueprintFromXML(String xmlAsStr, Map params) throws ServiceInvocationException ;

	public void  saveBlueprint(Snapshot blueprintData) 	throws ServiceInvocationException;

	public  void deleteBlueprint(Snapshot blueprintData) throws ServiceInvocationException;

	public void deleteBlueprint(Snapshot.SnapshotMetaData snapshotmd) throws ServiceInvocationException;
	
	/**
	 * Declared without public, but as an interface member it is public all the same, like the
	 * other two deleteBlueprint overloads.
	 */
	void deleteBlueprint(String blueprintId) throws ServiceInvocationException;
	
	public  Snapshot findBlueprintById(String id) throws ServiceInvocationException;
	
	/**
	 * Blueprints have two identities: the string id taken by findBlueprintById and the long
	 * database key taken here.
	 */
	public  Snapshot findBlueprintByDbId(long dbId) throws ServiceInvocationException;

	public  List findAllBlueprintMetaData() throws ServiceInvocationException;

	public  Snapshot.SnapshotMetaData findBlueprintMetaData(String id) throws ServiceInvocationException;

	public Collection findAllBlueprintsForModel(String modelId) throws ServiceInvocationException;
	
	public Collection findAllBlueprintsForExternalCaseId(String externalCaseID) throws ServiceInvocationException;
	
	public Snapshot findLatestBlueprintForModel(String modelId) throws ServiceInvocationException;
	  
	/**
	 * The latest-blueprint lookup by case id also takes a blueprintSource string, which the lookup
	 * by model does not.
	 */
	public Snapshot findLatestBlueprintForExternalCaseId(String externalCaseID, String blueprintSource) throws ServiceInvocationException;
    
	// lazy load attachment payload. Blueprint contains attachment meta data and its attachment payload link.
	// However we might not want to load attachment payload during blueprint load
	// So we have to call this method when needed.
	public void loadBlueprintAttachmentPayload(SnapshotAttachment attachment);

	public void saveDirectiveSet(IDirectiveSet directiveSet) throws ServiceInvocationException;

	public List findAllBlueprintsMetaDataByModelBaseID(String baseID) throws ServiceInvocationException;

	/**
	 * Counts come back as boxed Integer values, either for one model id or for a whole family
	 * sharing a base id.
	 */
	public Integer findBlueprintsCountForModel(String modelID) throws ServiceInvocationException;
	
	public Integer findBlueprintsCountForModelFamily(String baseID) throws ServiceInvocationException;

	public Collection findBlueprintsByClassification(String classification, int limit) throws ServiceInvocationException;

	/**
	 * The criteria queries take a where map, a result limit, an ordering property and its
	 * direction. The property variant returns only the named properties instead of whole
	 * snapshots.
	 */
	public Collection findBlueprintsByCriteria(Map criteria, int limit, String orderByPropertyName, boolean isAscendingOrder) throws ServiceInvocationException;
	
	public Collection findBlueprintPropertiesByCriteria(List propertyNames, Map where, int limit, String orderByPropertyName,
			boolean isAscendingOrder) throws ServiceInvocationException;

	public void saveBlueprintAttachments(List attachments) throws ServiceInvocationException ;

	public List findAllBlueprintAttachmentMetaData(String baseID) throws ServiceInvocationException;
	//Excluding the payload
	public Collection findAllBlueprintAttachments(String baseID) throws ServiceInvocationException;

	/**
	 * Single attachments are fetched either by their long database key or by the blueprint id plus
	 * the attachment name.
	 */
	public	SnapshotAttachment findBlueprintAttachmentByDbId(long dbId) throws ServiceInvocationException;
	
	public	SnapshotAttachment findBlueprintAttachmentByName(String blueprintId, String attachmentName) throws ServiceInvocationException;

}
