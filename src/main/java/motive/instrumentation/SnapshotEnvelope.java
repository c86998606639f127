/*
 * Assembles a Snapshot from a finished discovery run and writes it, with its attachments, to a zip
 * file. The constructor names the snapshot and stamps its collection date. buildSnapshot then
 * copies values from the PropertyCache, errors from the ErrorCache and discovery states, in that
 * order. While values are added, parts whose datatype chain marks them as attachments are read
 * into SnapshotAttachment entries that collect in this envelope. writeToZipFile encrypts the
 * snapshot and streams the zip with those entries, so it should run after buildSnapshot, or the
 * zip holds no values and no attachments.
 */
package motive.instrumentation;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.activation.DataHandler;

import motive.ecosystem.PropertyDatatype;
import motive.ecosystem.Snapshot;
import motive.ecosystem.SnapshotAttachment;
import motive.ecosystem.SnapshotError;
import motive.ecosystem.SnapshotState;
import motive.ecosystem.SnapshotValue;
import motive.ecosystem.datatypes.Attachment;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.services.IBlueprintService;
import motive.ecosystem.services.IPropertyDatatypeService;
import motive.instrumentation.cache.PropertyCache;
import motive.instrumentation.exceptions.ErrorCache;
import motive.instrumentation.util.InstrumentationCryptoServices;
import motive.java.activation.DataHandlers;
import motive.logging.Log;
import motive.utilities.cache.IClusterCacheElement;

public class SnapshotEnvelope 
{
	//instance methods

	public Snapshot getSnapshot() {
		return snapshot;
	}

	public Collection getSnapshotAttachments()
	{
		// A read-only view that still shows attachments added later.
		return Collections.unmodifiableCollection(snapshotAttachments);
	}

	/**
	 * Creates a SnapshotEnvelope without an executive id, ready to build snapshot.
	 */
	protected SnapshotEnvelope() {
		this(null, null);
	}

	/**
	 * Creates a SnapshotEnvelope with given executive id and ready to build snapshot.
	 *  
	 * @param executiveName the executive id that will be set for the underlying snapshot
	 */
	protected SnapshotEnvelope(String executiveName) {
		this(executiveName, null);
	}

	/**
	 * Creates a SnapshotEnvelope with given executive id and ready to build snapshot.
	 *  
	 * @param executiveName the executive id that will be set for the underlying snapshot
	 * @param snapshotName the snapshot name; when null or empty a name based on the current date is used
	 */
	protected SnapshotEnvelope(String executiveName, String snapshotName) {
		// One Date serves both the default name, shaped "Snapshot MM/dd/yyyy HH:mm:ss", and the
		// collection date, so the two match.
		Date now = new Date();
		if (snapshotName == null || snapshotName.length() == 0)  {
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
			snapshotName = "Snapshot " + sdf.format(now);
		}
		
		snapshot = new Snapshot();
		snapshot.setName(snapshotName);
		if (executiveName != null) 
			snapshot.setInstrumentationExecutiveId(executiveName);
		snapshot.setCollectionDate(now);

		// Filled by createAttachment as values are added; starts empty.
		snapshotAttachments = new ArrayList();
	}

	/**
	 * Errors come after values, and their context ids are looked up in the same property cache.
	 */
	protected void buildSnapshot(PropertyCache pCache, ErrorCache eCache) 
	{
		//add values to the snapshot
		addValues(pCache);
		//add errors to the snapshot
		addErrors(eCache, pCache);
		//add discovery states to the snapshot
		addDiscoverableStates(pCache);
	}

	/**
	 * Marshals this blueprint data to a Java zip file with the specified name
	 * @param aFileName - The fully qualified file name.
	 */
	protected void writeToZipFile(String aFileName) {
		try {
			IBlueprintService blueprintService = EcoServicesManager.getInstance().getBlueprintService("domain.ecosystem.instrumentation.client");
			// The stream is closed in the finally block even when encryption or copying fails.
			FileOutputStream outputStream = new FileOutputStream(aFileName);
			try {
			
			// The attachment array is taken before the snapshot is encrypted.
			SnapshotAttachment[] attachArray = (SnapshotAttachment[])snapshotAttachments.toArray(new SnapshotAttachment[snapshotAttachments.size()]);
			try {
				InstrumentationCryptoServices crypt = InstrumentationCryptoServices.getInstance();
				crypt.BlueprintEncrypt(snapshot);
			} catch (Exception e) {
				throw new RuntimeException("Error while crypting blueprint.", e);
			}
			DataHandler dh = blueprintService.getBluePrintAsZipStream(snapshot, attachArray);
			DataHandlers.copyDataHandler(dh, outputStream);
			
			} finally {
				outputStream.close();
			}
		} catch (Exception e) {
			// Every failure, including I/O and the encryption wrapper above, surfaces as an
			// unchecked exception.
			throw new RuntimeException("Cannot write the instrumentation result's blueprint to a file.", e);
		}
	}

	protected void addErrors(ErrorCache errorCache, PropertyCache propertyCache) {
		if (debugging) log.debug("addErrors()");
		List errors = errorCache.getErrors();
		for (Iterator it = errors.iterator(); it.hasNext();) {
			SnapshotError error = (SnapshotError) it.next();
			if (debugging) log.debug("adding error " + error.getModelReferenceId());
			
			//if there's a cluster id but no context id do a lookup
			if (error.getClusterId() != null && error.getContextId() == null) {
				String contextId = propertyCache.getContextString(error.getClusterId());
				if (contextId != null)
					error.setContextId(contextId);
			}
			snapshot.addError(error);
		}
	}
	
	protected void addValues(PropertyCache propertyCache) {

		if (debugging) log.debug("addValues()");
		// Walks every cluster element id; only PropertyDiscoverable elements produce snapshot
		// values.
		Iterator it = propertyCache.getAllClusterElementIdsIterator();
		while (it.hasNext()) {
			String id = it.next().toString();
			IClusterCacheElement element = propertyCache.getClusterElement(id);
			if (element instanceof PropertyDiscoverable) {
				addValue(propertyCache, (PropertyDiscoverable)element);
			}
		}
	}

	private static final Log log = Log.getLog(SnapshotEnvelope.class);
	private static boolean debugging = log.isDebugEnabled();
	
	/**
	 * Datatype names that tell checkForAttachments how to descend into a container value.
	 */
	private static final String DATATYPE_LIST_NAME = "List";
	private static final String DATATYPE_SET_NAME = "Set";
	private static final String DATATYPE_MAP_NAME = "Map";

	//Class properties

	private Snapshot snapshot = null;
	private Collection snapshotAttachments = null;

	
	/**
	 * valueDataTypes is a chain in which index i describes the value at nesting depth i. For types
	 * [List, X], index 0 is List, which is not the last entry, so each list element is checked at
	 * index 1 and becomes an attachment if X is an attachment type. Recursion stops at the end of
	 * the chain, at a null datatype or at a null value.
	 */
	private void checkForAttachments(Object value, List valueDataTypes, int dataTypeIndex) throws IOException
	{		
		if (debugging) log.debug("findAttachments(): valueDataTypes.size=" + valueDataTypes.size() + ", dataTypeIndex=" + dataTypeIndex);

		if (dataTypeIndex >= valueDataTypes.size())
			return ;

		PropertyDatatype pDataType = (PropertyDatatype)valueDataTypes.get(dataTypeIndex);

		if (pDataType == null)
		{
			if (debugging) log.debug("Found null PropertyDatatype dataTypeIndex=" + dataTypeIndex);
			
			//need to determine if this null is ok or not..
			return ;
		}

		if (value == null)
		{
			if (debugging) log.debug("Found PropertyDatatype=" + pDataType + " but value is null. Skipping it."); //$NON-NLS-1$ //$NON-NLS-2$
			
			return ;
		}

		if (pDataType.isAttachment()) {
			createAttachment(value);
		} 

		//check to see if we're on the last one
		if (dataTypeIndex + 1 == valueDataTypes.size())
			return ;
	
		if (pDataType.getName() != null && pDataType.getName().equals(DATATYPE_LIST_NAME)) 
		{
			// The casts assume the value matches its declared datatype; a ClassCastException
			// propagates up to addValue's catch, which logs it.
			Iterator iter = ((List)value).iterator();
			checkForNestedAttachments(iter, valueDataTypes, dataTypeIndex + 1);
		}
		else if (pDataType.getName() != null && pDataType.getName().equals(DATATYPE_SET_NAME)) 
		{
			Iterator iter = ((Set)value).iterator();
			checkForNestedAttachments(iter, valueDataTypes, dataTypeIndex + 1);
		}			
		else if (pDataType.getName() != null && pDataType.getName().equals(DATATYPE_MAP_NAME)) 
		{
			// Only map values are walked, not keys.
			Collection mapValues = ((Map)value).values();
			if (mapValues != null)
			{
				Iterator iter = mapValues.iterator();
				checkForNestedAttachments(iter, valueDataTypes, dataTypeIndex + 1);
			}
		}
		else
		{
			// Any other type before the end of the chain stops the walk.
			if (debugging) log.debug("Found PropertyDatatype=" + pDataType + " that's not supported with Attachment"); //$NON-NLS-1$ //$NON-NLS-2$		
		}
	}

	private void checkForNestedAttachments(Iterator iter, List valueDataTypes, int dataTypeIndex) throws IOException
	{
		//loop over all the subvalues and call checkForAttachments recursively
		while (iter.hasNext())
		{
			Object subValue = iter.next();
			checkForAttachments(subValue, valueDataTypes, dataTypeIndex);
		}		
	}

	private void createAttachment(Object svalue) throws IOException
	{
		// Only Attachment instances are stored; other values are ignored even when their datatype
		// says attachment.
		if (svalue instanceof Attachment) {
			Attachment attachment = (Attachment)svalue;

			SnapshotAttachment snapshotAttachment = new SnapshotAttachment();
			// The same generated identifier goes to the value and to the entry, which links the
			// value to its stored bytes.
			String attachmentName = Snapshot.generateAttachmentIdentifier();				
				
			snapshotAttachment.setDescription(svalue.getClass().getName());
			
			InputStream attachmentStream = attachment.getInputStream();
			
			try {
				// The whole stream is read into memory, and it is closed even if reading fails.
				snapshotAttachment.setByteContent(attachmentStream.readAllBytes());
			} finally {
				attachmentStream.close();
			}
			
			attachment.setIdentifier(attachmentName);
			snapshotAttachment.setName(attachmentName);
			snapshotAttachment.setBlueprint(snapshot);

			snapshotAttachments.add(snapshotAttachment);
		}
	}



	protected void addDiscoverableStates(PropertyCache propertyCache) {
		if (debugging) log.debug("addDiscoverableStates()");
		// Every discoverable from the cache becomes a state entry except those whose model
		// reference id is "ClusterContext".
		Iterator it = propertyCache.getDiscoverableStateIterator();
		while (it.hasNext()) {
			EcosystemDiscoverable discoverable = (EcosystemDiscoverable) it.next();
			
			SnapshotState snapshotState = new SnapshotState(
				discoverable.getId(), discoverable.getState(), discoverable.getClusterId(), discoverable.getContextString());
			if (!snapshotState.getModelReferenceId().equals("ClusterContext"))
				snapshot.addState(snapshotState);
		}
	}
	
	/**
	 * Properties that were not discovered give a null value but still carry their state.
	 */
	private Object getSnapshotValueValue(PropertyDiscoverable property) {
		Object value = null;
		if (property.isDiscovered()) {
			value = property.getValue();
		}
		return value;
	}

	/**
	 * Transient properties are skipped. A clustered property whose value is a Map gives one
	 * SnapshotValue per key, each taken again from the cache by cluster id; for example, keys "c1"
	 * and "c2" give two values. Any other property gives one entry keyed by "" with no cluster id.
	 */
	private void addValue(PropertyCache propertyCache, PropertyDiscoverable property) {
		Object value = null;
		List valueTypes = null;
		String propertyId = null;
		SnapshotValue blueprintValue = null;
		String contextId = null;
		String clusterId = null;
		String parentClusterId = null;

		try {
			propertyId = property.getId();

			if (property.isTransient()) {
				return;
			}
			
			value = getSnapshotValueValue(property);
			valueTypes = property.getTypes();
			boolean isEncrypted = property.isEncrypted();

			boolean isClustered = property.isClustered();
			Map instanceMap = null;
			if (isClustered && (value instanceof Map)) {
				instanceMap = (Map) value;
			} else {
				instanceMap = new HashMap();
				instanceMap.put("", value);
			}
			
			for (Iterator iterator = instanceMap.keySet().iterator(); iterator.hasNext();) {
				clusterId = (String) iterator.next();
				if (isClustered) {
					// Only the property object is swapped per cluster; valueTypes and isEncrypted
					// still come from the first property.
					property = propertyCache.getProperty(propertyId, clusterId);
				}
				value = getSnapshotValueValue(property);
				contextId = propertyCache.getContextString(clusterId);
				parentClusterId = propertyCache.getParentCluster(clusterId);
				if (clusterId == "") clusterId = null;
				
				blueprintValue = new SnapshotValue(propertyId);
				blueprintValue.setDiscoveryState(property.getState());

				if (debugging) {
					log.debug("Adding Snapshot Value: " + propertyId + " context id: " + contextId + " value: " + (property.canBeShownInLog() ? value : "XXXX") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						+ " valueType: " + valueTypes); //$NON-NLS-1$
				}
	
				IPropertyDatatypeService datatypeService = EcoServicesManager.getInstance().getPropertyDatatypeService("domain.ecosystem.glossary");
				//set up the default type otherwise we get a validation exception
				blueprintValue.setValueType(0, (PropertyDatatype) datatypeService.getDefaultTerm());
				
				// When valueTypes is null, no SnapshotValue is added for this instance.
				if (valueTypes != null) {
					for (int i = 0; i < valueTypes.size(); i++) {
						PropertyDatatype datatype = null;
						// An unknown datatype key is replaced by the default type and logged as an
						// error.
						datatype = (PropertyDatatype) datatypeService.findPropertyDatatypeByKey((String) valueTypes.get(i));
						if (datatype == null) {
							//if the datatype is not found use the default type
							//rather than causing a future validation exception of 'No type associated with the value.'
							datatype = (PropertyDatatype) datatypeService.getDefaultTerm();
							log.error("Datatype " + valueTypes.get(i) + " for " + propertyId + " was not found. Using default type of " + datatype.getKey());
						}
						blueprintValue.setValueType(i, datatype);
						
					}
					blueprintValue.setValue(value);
					if (contextId != null) {
						//not all properties have a context
						blueprintValue.setContextId(contextId);
					}
					if (clusterId != null) {
						//not all properties have a cluster id
						blueprintValue.setClusterId(clusterId);
					}
					if (parentClusterId != null) {
						//not all properties have a parent cluster id
						blueprintValue.setParentClusterId(parentClusterId);
					}
					blueprintValue.setIsEncrypted(isEncrypted);
					
					// The result is only logged; the value is added either way.
					if (!blueprintValue.ensureValidType()) {
						if (debugging) log.debug("type was invalid for: " + blueprintValue);
					}

					snapshot.addValue(blueprintValue);
					if (debugging) log.debug("blueprintValue added: " + blueprintValue);

					List valueDataTypes = blueprintValue.getValueTypes();
					if (debugging) log.debug("Checking for attachments for snapshotValue=" + blueprintValue.toString());
					// The walk uses the value and types as stored on the SnapshotValue, not the
					// raw property value.
					checkForAttachments(blueprintValue.getValue(), valueDataTypes, 0);
				}
			}
		} catch (Exception e) {
			// An exception drops the remaining cluster instances of this property only; other
			// properties are still added.
			log.error("Cannot add a  value: " + value + " for property id: " + propertyId); //$NON-NLS-1$ //$NON-NLS-2$
			log.error("Exception caught: ", e); //$NON-NLS-1$
		}
	}
}
