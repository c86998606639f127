package motive.ecosystem.instrumentation.executive;

import java.io.FileOutputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import motive.ecosystem.PropertyDatatype;
import motive.ecosystem.Snapshot;
import motive.ecosystem.SnapshotError;
import motive.ecosystem.SnapshotValue;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.services.IPropertyDatatypeService;
import motive.instrumentation.util.InstrumentationCryptoServices;
import motive.logging.Log;

/**
 * Builds the snapshot of a directive set run from the values and errors collected by the
 * InstrumentationExecutiveHelper, and writes it out as the discovery submission.
 */
public class DiscoverySubmissionHelper
{
    // Logging
    private static final Log  log  = Log.getLog(DiscoverySubmissionHelper.class);
    private static boolean debugging = log.isDebugEnabled();

    private Snapshot snapshot = null;

    /**
     * @param aSnapshotName name of the snapshot
     * @param aExecutiveId instrumentation executive id of the snapshot
     * @param aModelId id of the model that was discovered
     * @param aSessionId discovery session id
     */
    public DiscoverySubmissionHelper(String aSnapshotName, String aExecutiveId, String aModelId, String aSessionId)
    {
    	super();
        if (debugging)
            log.debug("DiscoverySubmissionHelper(" + aSnapshotName + "," + aExecutiveId + "," + aModelId + "," + aSessionId + ")");
        snapshot = new Snapshot();
        snapshot.setName(aSnapshotName);
        snapshot.setInstrumentationExecutiveId(aExecutiveId);
        snapshot.setModelId(aModelId);
        snapshot.setSessionId(aSessionId);
        snapshot.setCollectionDate(new Date());
    }

    /**
     * Adds one snapshot value per property of the component, with the component's context, cluster
     * and parent cluster ids. Transient properties are left out, and so are qualified ids
     * ("id|clusterId" of cached values): the component cache keeps a plain copy of each of them.
     */
    public void addValues(ComponentPropertyValueCache aComponentCache)
    {
        if (debugging)
            log.debug("addValues()");
        String contextId = aComponentCache.getContextId();
        String clusterId = aComponentCache.getClusterId();
        String parentClusterId = aComponentCache.getParentClusterId();

        for (Iterator it = aComponentCache.getPropertiesIds().iterator(); it.hasNext();)
        {
            String propertyId = (String) it.next();
            if (propertyId.indexOf('|') != -1 || aComponentCache.getPropertyTransientInfo(propertyId))
            {
                continue;
            }
            Object value = aComponentCache.getPropertyValue(propertyId);
            try
            {
                SnapshotValue snapshotValue = new SnapshotValue(propertyId);
                IPropertyDatatypeService datatypeService = EcoServicesManager.getInstance().getPropertyDatatypeService("domain.ecosystem.glossary");
                //set up the default type otherwise we get a validation exception
                snapshotValue.setValueType(0, (PropertyDatatype) datatypeService.getDefaultTerm());
                List valueTypes = aComponentCache.getPropertyValueTypes(propertyId);
                if (valueTypes != null)
                {
                    for (int i = 0; i < valueTypes.size(); i++)
                    {
                        PropertyDatatype datatype = datatypeService.findPropertyDatatypeByKey((String) valueTypes.get(i));
                        if (datatype == null)
                        {
                            datatype = (PropertyDatatype) datatypeService.getDefaultTerm();
                            log.error("Datatype " + valueTypes.get(i) + " for " + propertyId + " was not found. Using default type of " + datatype.getKey());
                        }
                        snapshotValue.setValueType(i, datatype);
                    }
                }
                snapshotValue.setValue(value);
                if (contextId != null)
                    snapshotValue.setContextId(contextId);
                if (clusterId != null)
                    snapshotValue.setClusterId(clusterId);
                if (parentClusterId != null)
                    snapshotValue.setParentClusterId(parentClusterId);
                snapshotValue.setIsEncrypted(aComponentCache.getPropertyEncryptedInfo(propertyId));

                // An invalid type is only logged; the value is still added.
                if (!snapshotValue.ensureValidType() && debugging)
                    log.debug("type was invalid for: " + propertyId);

                snapshot.addValue(snapshotValue);
            }
            catch (Exception e)
            {
                log.error("Cannot add a value for property id: " + propertyId, e);
            }
        }
    }

    /**
     * Adds every error of the cache to the snapshot.
     */
    public void addErrors(BlueprintErrorCache aErrorCache)
    {
        if (debugging)
            log.debug("addErrors()");
        for (Iterator it = aErrorCache.getBlueprintErrors().iterator(); it.hasNext();)
        {
            snapshot.addError((SnapshotError) it.next());
        }
    }

    /**
     * Writes the snapshot as XML to the file, with the values flagged encrypted encrypted.
     * @param aOutputFile path of the file to write
     */
    public void saveBlueprint(String aOutputFile)
    {
        if (debugging)
            log.debug("saveBlueprint(" + aOutputFile + ")");
        try
        {
            InstrumentationCryptoServices.getInstance().BlueprintEncrypt(snapshot);
            FileOutputStream outputStream = new FileOutputStream(aOutputFile);
            try
            {
                snapshot.write(outputStream);
            }
            finally
            {
                outputStream.close();
            }
        }
        catch (Exception e)
        {
            throw new RuntimeException("Cannot write the snapshot to the file " + aOutputFile, e);
        }
    }
}
