package motive.ecosystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import motive.ecosystem.javascript.ComponentInstance;
import motive.ecosystem.utilities.ModelUtilities;
import motive.ecosystem.xml.SnapshotReader;
import motive.ecosystem.xml.SnapshotWriter;
import motive.ecosystem.xml.schema.SnapshotComplexType;
import motive.logging.Log;
import motive.utilities.MD5;
import motive.utilities.api.javascript.ICluster;
import motive.utilities.api.javascript.IComponentInstance;
import motive.utilities.cache.IClusterCacheElement;
import motive.xmlutilities.SchemaBoundObject;
import motive.xmlutilities.SchemaComplexTypeAware;
import motive.xmlutilities.XmlDocumentReader;
import motive.xmlutilities.XmlDocumentWriter;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Stores snapshot values, errors and states for a model.
 */
public class Snapshot extends ModelElement implements Serializable, ISnapshotView, IPersistable, SchemaBoundObject, EcoClusterCache
{
    private static final long serialVersionUID = 1L;
    private static final Log log = Log.getLog(Snapshot.class);
    private static boolean debugging = log.isDebugEnabled();
    private static final String BLUEPRINT_CONTENTTYPE = "motive-discovery/blueprint";

    //
    // Attributes names for persistence
    //
    private static final String A_MODEL_INSTANCE_REF_ID = "modelInstanceRefId";
    private static final String A_DESCRIPTION = "description";
    private static final String A_INSTRUMENTATION_EXECUTIVE_ID = "instrumentationExecutiveId";
    private static final String A_RELEASE_VERSION = "releaseVersion";
    private static final String A_COLLECTION_DATE = "collectionDate";
    /**
     * The Snapshot classification indicates in which category the snapshot
     * falls.
     */
    public static final String CLASSIFICATION = "classification";
    public static final int CLASSIFICATION_NONE = 0;
    public static final int CLASSIFICATION_GOLDSTANDARD = 100;

    protected int classification = CLASSIFICATION_NONE;
    protected String externalCaseId;
    protected String secondaryCaseId;
    protected String sessionId;

    protected SnapshotItemStorage     valueStorage;
    protected SnapshotItemStorage     errorStorage;
    protected SnapshotItemStorage     stateStorage;
    
    protected HashMap tridentToEastwoodClusterIdMap = new HashMap();
    protected HashMap eastwoodToTridentClusterIdMap = new HashMap();
    
    private PersistableDelegate pd = new PersistableDelegate( this);

    /**
     * Used to generate attachment identifiers
     */
    private static Random attachmentIdentifierGenerator = new Random();

    /**
     * Our EcoModel
     */
    private EcoModel ecoModel = null;
    
    /*
     * The model Id of the model from which this snapshot is created
     */
    private String modelId = null;
    /**
     * Create a new Snapshot without all the required information to be considered
     * complete.
     */
    public Snapshot()
    {
        attachmentIdentifierGenerator = new Random();
        this.valueStorage = new SnapshotItemStorage();
        this.errorStorage = new SnapshotItemStorage();
        this.stateStorage = new SnapshotItemStorage();
        setID( UID.newID());
        
  
        
    }

    /**
     * Create a new Snapshot with all the required information to be considered
     * complete.
     *
     * @param aName
     *            - the name of this snapshot
     * @param anId
     *            - a unique identifier for this blueprint
     */
    public Snapshot( String aName, String anId, String modelId)
    {
        this( aName, anId, modelId, null);
    }

    public Snapshot( String aName, String anId, String modelId, EcoModel model)
    {
        if( anId == null)
        {
            anId = UID.newID();
        }
        attachmentIdentifierGenerator = new Random();
        this.valueStorage = new SnapshotItemStorage();
        this.errorStorage = new SnapshotItemStorage();
        this.stateStorage = new SnapshotItemStorage();
        setName( aName);
        setID( anId);
        setModelId( modelId);
        setEcoModel( model);
    }

    /**
     * Add a new SnapshotValue to this snapshot
     *
     * @param value
     *            - the value to add to this blueprint
     */
    public void addValue(SnapshotValue value)
    {
        valueStorage.putItem(value);
        value.setSnapshot(this);
    }

    /**
     * Add the value to this snapshot and return its stored value.
     */
    public Object putSnapshotValue(SnapshotValue valueObject)
    {
        addValue( valueObject);

        // The value is read back through getValue, so the caller gets it after convertToValidType.
        // The cluster id also goes through Trident translation when it ends in "==".
        return getValue( valueObject.getId(), valueObject.getClusterId());
    }

    /**
     * Add a cache element, which must be a SnapshotValue, to this snapshot.
     */
    public Object putValue(IClusterCacheElement valueObject)
    {
        // Throws ClassCastException if the element is not a SnapshotValue.
        return putSnapshotValue( (SnapshotValue) valueObject);
    }

    /**
     * Add a new SnapshotError to this snapshot
     *
     * @param error
     *            - the error to add to this blueprint
     */
    public void addError(SnapshotError error)
    {
        errorStorage.putItem(error);
        error.setSnapshot(this);
    }

    /**
     * Add a new SnapshotState to this snapshot
     *
     * @param state
     *            - the state to add to this blueprint
     */
    public void addState(SnapshotState state)
    {
        stateStorage.putItem(state);
        state.setSnapshot(this);
    }

    /**
     * Remove a SnapshotValue from this snapshot.
     *
     * @param value
     *            - remove a SnapshotValue from the snapshot
     */
    public void removeValue(SnapshotValue value)
    {
        valueStorage.removeItem(value);
    }

    /**
     * Remove a SnapshotError from this snapshot.
     *
     * @param blueprintError
     *            - the error to remove
     */
    public void removeError(SnapshotError blueprintError)
    {
        errorStorage.removeItem(blueprintError);
    }

    /**
     * Get the clusters that exist for the given modelRefId. Found in
     * {@link Cluster#getClusterId}
     */
    @Override
    public Collection getClustersForValue(String modelRefId)
    {
        // With no mapping, the storage's own collection is returned directly. Once a mapping
        // exists, a new HashSet of Trident ids (an unmapped id as it is) is returned, which keeps
        // no order and merges duplicates.
        Collection clusterIds = valueStorage.getClustersForItem(modelRefId);
        Collection returnValues = clusterIds;
        
        //check if we have a clusterIdMap for converting from Eastwood cluster Ids to Trident cluster Ids
        if (eastwoodToTridentClusterIdMap.size() > 0){
        	
        	returnValues = new HashSet();
        	Iterator itr = clusterIds.iterator();
        	while (itr.hasNext()) {
        		String eastwoodClusterId = (String)itr.next();
        		String tridentClusterId = (String)eastwoodToTridentClusterIdMap.get(eastwoodClusterId);
        		returnValues.add(tridentClusterId != null ? tridentClusterId : eastwoodClusterId);
        	}

        }
        
        return returnValues;
    }

    /**
     * Get the {@link SnapshotValue} for the given modelRefId and
     * Context+Component value
     */
    @Override
    public SnapshotValue getValueWithClusterId(String modelRefId, String clusterId)
    {
        // Only ids that end in "==" are translated to Eastwood ids before lookup. Any other id is
        // used as given.
        String clusterIdToUse = clusterId;
        
        //check if we have a clusterIdMap for converting from Trident cluster Ids to Eastwood cluster Ids
        if ( isTridentClusterId(clusterIdToUse) && tridentToEastwoodClusterIdMap.size() > 0){
        		String mappedClusterId = (String)tridentToEastwoodClusterIdMap.get(clusterId);
        		if (mappedClusterId != null) {
        			clusterIdToUse = mappedClusterId;
        		}
        }
        return (SnapshotValue) valueStorage.getItem( modelRefId, clusterIdToUse);
        		
    }
    
    @Override
    public Object getValue(String id, String clusterId)
    {
        Object returnValue = null;
        // convertToValidType runs on every read and acts on the stored item itself, not on a copy.
        SnapshotValue snapshotValue = getValueWithClusterId( id, clusterId);
        if( snapshotValue != null)
        {
            snapshotValue.convertToValidType();
            returnValue = snapshotValue.getValue();
        }
        return returnValue;
    }
    
    /**
     * Get a value using a list of cluster contexts.
     */
    public Object getValue(String elementId, List clusterContexts)
    {
    	//only the first cluster context is used
    	if (clusterContexts == null || clusterContexts.isEmpty()) {
    		return getValue(elementId);
    	}
    	return getValue(elementId, (String)clusterContexts.get(0));
    }

    public Object getValue( String id)
    {
        return getValue( id, (String) null);
    }

    /**
     * @see #getValue( String)
     */
    @Override
    public SnapshotValue getDefaultValue(String modelRefId)
    {
        return (SnapshotValue) valueStorage.getItem( modelRefId, null);
    }

    /**
     * @see ISnapshotView#getValues(String)
     */
    @Override
    public Collection getValues(String modelRefId)
    {
        return valueStorage.getItems( modelRefId);
    }

    /**
     * @see ISnapshotView#getAllErrors()
     */
    @Override
    public Collection getAllErrors()
    {
        return errorStorage.getAllItems();
    }

    /**
     * Returns a collection of all the states of the SnapshotObject.
     *
     * @return Collection<SnapshotState>
     */
    public Collection getAllStates()
    {
        return stateStorage.getAllItems();
    }

    /**
     * @see ISnapshotView#getErrors(String)
     */
    @Override
    public Collection getErrors(String aModelRefId)
    {
        return errorStorage.getItems( aModelRefId);
    }

    /**
     * Get the states that exist for the given modelRefId.
     */
    @Override
    public Collection getStates(String aModelRefId)
    {
        return stateStorage.getItems( aModelRefId);
    }

    /**
     * @see ISnapshotView#getClustersForError(String)
     */
    @Override
    public Collection getClustersForError(String aModelRefId)
    {
        // Same translation as getClustersForValue, applied to error cluster ids.
        Collection clusterIds = errorStorage.getClustersForItem(aModelRefId);
        Collection returnValues = clusterIds;
        
        //check if we have a clusterIdMap for converting from Eastwood cluster Ids to Trident cluster Ids
        if (eastwoodToTridentClusterIdMap.size() > 0){
        	
        	returnValues = new HashSet();
        	Iterator itr = clusterIds.iterator();
        	while (itr.hasNext()) {
        		String eastwoodClusterId = (String)itr.next();
        		String tridentClusterId = (String)eastwoodToTridentClusterIdMap.get(eastwoodClusterId);
        		returnValues.add(tridentClusterId != null ? tridentClusterId : eastwoodClusterId);
        	}

        }
        
        return returnValues;
    }

    /**
     * Get the error without a cluster for the given modelRefId.
     */
    @Override
    public SnapshotError getDefaultError(String aModelRefId)
    {
        return (SnapshotError) errorStorage.getItem( aModelRefId, null);
    }
    
    /**
     * @see ISnapshotView#getErrorWithClusterId(String, String)
     */
    @Override
    public SnapshotError getErrorWithClusterId(String aModelRefId, String aClusterId)
    {
    	String clusterIdToUse = aClusterId;
        
        //check if we have a clusterIdMap for converting from Trident cluster Ids to Eastwood cluster Ids
        if ( isTridentClusterId(clusterIdToUse) && tridentToEastwoodClusterIdMap.size() > 0){
        		String mappedClusterId = (String)tridentToEastwoodClusterIdMap.get(aClusterId);
        		if (mappedClusterId != null) {
        			clusterIdToUse = mappedClusterId;
        		}
        }
        return (SnapshotError) errorStorage.getItem( aModelRefId, clusterIdToUse);
    }

    /**
     * Get the context ID for the given cluster context ID
     *
     * @param aClusterId
     *            See {@link Cluster#getClusterId()}
     * @return the context ID that owns the cluster, or an empty string if
     *         there is none
     */
    @Override
    public String getContextIdForClusterId(String aClusterId)
    {
    	String clusterIdToUse = aClusterId;
        
        //check if we have a clusterIdMap for converting from Trident cluster Ids to Eastwood cluster Ids
        if ( isTridentClusterId(clusterIdToUse) && tridentToEastwoodClusterIdMap.size() > 0){
        		clusterIdToUse = (String)tridentToEastwoodClusterIdMap.get(aClusterId);
        }
    	
        // A null id, or a Trident id with no mapping, gives "" rather than null, so the result can
        // be concatenated safely.
        if( clusterIdToUse != null)
        {
            String contextId = valueStorage.getContextIdForClusterId( clusterIdToUse);
            if( contextId == null)
            {
                return "";
            }
            return contextId;
        }
        return "";
    }

    /**
     * Get the parent cluster ID for the given cluster context ID
     *
     * @param aClusterId
     *            See {@link Cluster#getClusterId()}
     * @return The parent context cluster ID
     */
    @Override
    public String getParentClusterId(String aClusterId)
    {
    	String clusterIdToUse = aClusterId;
        
        //check if we have a clusterIdMap for converting from Trident cluster Ids to Eastwood cluster Ids
        if ( isTridentClusterId(clusterIdToUse) && tridentToEastwoodClusterIdMap.size() > 0){
        		clusterIdToUse = (String)tridentToEastwoodClusterIdMap.get(aClusterId);
        }
        if( clusterIdToUse != null)
        {
            return valueStorage.getParentClusterId( clusterIdToUse);
        }
        return null;
    }

    /**
     * Get the list of SnapshotValues for the SnapshotObject.
     *
     * @return Collection<SnapshotValue>
     */
    public Collection getAllValues()
    {
        return valueStorage.getAllItems();
    }

    /**
     *
     * The date the Snapshot was collected
     */
    public Date getCollectionDate()
    {
        return (Date) getAttribute( A_COLLECTION_DATE);
    }
    
    /**
     * Set all the SnapshotValues for this Snapshot. Note that this does not
     * modify any SnapshotValues that were already added.
     */
    public void setValues(Collection theValues)
    {
        // Values are added on top of the existing ones, never replacing them. Each element must be
        // a SnapshotValue, or a ClassCastException is thrown partway through, after the earlier
        // elements have already been added.
        if( theValues == null)
        {
            throw new IllegalArgumentException( "Cannot set blueprint values to null");
        }
        Iterator it = theValues.iterator();
        while( it.hasNext())
        {
            SnapshotValue val = (SnapshotValue) it.next();
            addValue( val);
        }
    }

    /**
     * Set the collection date
     */
    public void setCollectionDate(Date date)
    {
        if( date == null)
        {
            throw new IllegalArgumentException( "Cannot set collection date to null");
        }
        addAttribute( A_COLLECTION_DATE, date);
    }

    /**
     * The id of the Instrumentation Executive that was used to collect this
     * blueprint.
     */
    public String getInstrumentationExecutiveId()
    {
        return (String) getAttribute( A_INSTRUMENTATION_EXECUTIVE_ID);
    }

    /**
     * Set the id of the Instrumentation Executive that was used to collect this
     * snapshot.
     */
    public void setInstrumentationExecutiveId(String string)
    {
        // Empty strings are rejected as well as null.
        if( string == null || string.length() == 0)
        {
            throw new IllegalArgumentException( "Cannot set null value for instrumentationExecutiveId");
        }
        addAttribute( A_INSTRUMENTATION_EXECUTIVE_ID, string);
    }

    /**
     * The version of the Eastwood instrumentation executive that was used to
     * execute this snapshot.
     */
    public String getReleaseVersion()
    {
        return (String) getAttribute( A_RELEASE_VERSION);
    }

    /**
     * Set the release version of the release that was used to collect this
     * snapshot.
     */
    public void setReleaseVersion(String string)
    {
        addAttribute( A_RELEASE_VERSION, string);
    }

    /**
     * The id of the ModelInstance that is the model that this blueprint was
     * created for.
     */
    public String getModelId()
    {
        return modelId;
    }

    /**
     * Set the id of the Model that was used to collect this
     * snapshot.
     */
    public void setModelId(String modelId)
    {
        this.modelId = modelId;
    }
    
    @Override
    public synchronized Object clone() throws CloneNotSupportedException
    {
        // The persistence delegate is copied and re-pointed at the clone. Without this,
        // persistence calls made through the clone would read and write the original snapshot.
        Snapshot clone = (Snapshot) super.clone();
        clone.pd = (PersistableDelegate) pd.clone();
        clone.pd.setPersistable( clone);
        return clone;
    }

    @Override
    public void clearAllAttributes()
    {
        // Query parameters live in the delegate rather than in the attributes, so they have to be
        // cleared separately to be fully reset.
        super.clearAllAttributes();
        pd.clearQueryParameters();
    }

    @Override
    public SchemaComplexTypeAware getComplexType()
    {
        return new SnapshotComplexType();
    }

    /* PERSISTABLE */

    /**
     * @see IPersistable#init(java.io.InputStream)
     */
    @Override
    public void init(InputStream stream) throws IOException, SAXException
    {
        pd.init( stream);
    }

    /**
     * @see IPersistable#write(java.io.OutputStream)
     */
    @Override
    public void write(OutputStream stream) throws IOException
    {
        pd.write( stream);
    }

    @Override
    public long getDbId()
    {
        return pd.getDbId();
    }

    /**
     * @see IPersistable#getDbVersion()
     */
    @Override
    public int getDbVersion()
    {
        return pd.getDbVersion();
    }

    /**
     * @see IPersistable#setDbId(long)
     */
    @Override
    public void setDbId(long dbId)
    {
        pd.setDbId( dbId);
    }

    /**
     * @see IPersistable#setDbVersion(int)
     */
    @Override
    public void setDbVersion(int dbVersion)
    {
        pd.setDbVersion( dbVersion);
    }

    /**
     * @see IPersistable#init(java.io.Reader)
     */
    @Override
    public void init(Reader reader) throws SAXException, IOException
    {
        pd.init( reader);
    }

    /**
     * @see IPersistable#write(java.io.Writer)
     */
    @Override
    public void write(Writer writer) throws IOException
    {
        pd.write( writer);
    }

    /**
     * @see IPersistable#getCreationDate()
     */
    @Override
    public Date getCreationDate()
    {
        return pd.getCreationDate();
    }

    /**
     * @see IPersistable#setCreationDate(java.util.Date)
     */
    @Override
    public void setCreationDate(Date date)
    {
        pd.setCreationDate( date);
    }

    /**
     * @see IPersistable#getCreatorId()
     */
    @Override
    public String getCreatorId()
    {
        return pd.getCreatorId();
    }

    /**
     * @see IPersistable#setCreatorId(java.lang.String)
     */
    @Override
    public void setCreatorId(String string)
    {
        pd.setCreatorId( string);
    }

    /**
     * @see IPersistable#getVersion()
     */
    @Override
    public String getVersion()
    {
        return pd.getVersion();
    }

    /**
     * @see IPersistable#setVersion(java.lang.String)
     */
    @Override
    public void setVersion(String string)
    {
        pd.setVersion( string);
    }

    /**
     * Get the last time the object was modified
     */
    @Override
    public Date getLastModifiedDate()
    {
        return pd.getLastModifiedDate();
    }

    /**
     * @see IPersistable#setLastModifiedDate(java.util.Date)
     */
    @Override
    public void setLastModifiedDate(Date date)
    {
        pd.setLastModifiedDate( date);
    }

    /**
     * @see IPersistable#preSave()
     */
    @Override
    public void preSave()
    {
    }

    /**
     * @see IPersistable#getReader()
     */
    @Override
    public XmlDocumentReader getReader()
    {
        return SnapshotReader.newInstance();
    }

    /**
     * @see IPersistable#getWriter()
     */
    @Override
    public XmlDocumentWriter getWriter()
    {
        return SnapshotWriter.newInstance();
    }

    /**
     * @see IPersistable#toDOM()
     */
    @Override
    public Document toDOM()
    {
        return pd.toDOM();
    }

    /**
     * @see IPersistable#toXML()
     */
    @Override
    public String toXML()
    {
        return pd.toXML();
    }

    /**
     * Meta data representing a snapshot.
     */
    public static class SnapshotMetaData implements Comparable
    {
        private String name;
        private String id;
        private Date creationDate;
        private int classification;
        private long dbId;

        /**
         * Passing null for classification or dbId throws NullPointerException when the argument is
         * unboxed.
         */
        public SnapshotMetaData(String name, String id, Date creationDate, Integer classification, Long dbId)
        {
            this.name = name;
            this.id = id;
            this.creationDate = creationDate;
            this.classification = classification;
            this.dbId = dbId;
        }

        /**
         * @return the creationDate
         */
        public Date getCreationDate()
        {
            return creationDate;
        }

        /**
         * @param creationDate
         *            the creationDate to set
         */
        public void setCreationDate(Date creationDate)
        {
            this.creationDate = creationDate;
        }

        /**
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString()
        {
            return name;
        }

        /**
         * @see java.lang.Comparable#compareTo(java.lang.Object)
         */
        @Override
        public int compareTo(Object rhs)
        {
            // Ordering uses the name only, so two entries with the same name compare as 0. A null
            // name throws.
            if( rhs == this)
            {
                return 0;
            }
            SnapshotMetaData other = (SnapshotMetaData) rhs;
            return name.compareTo( other.name);
        }

        public String getID()
        {
            return id;
        }

        public String getName()
        {
            return name;
        }

        public int getClassification()
        {
            return classification;
        }

        public long getDbId()
        {
            return dbId;
        }
    }

    public String getSessionId()
    {
        return sessionId;
    }

    public void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
    }

    @Override
    public List getBusinessAttributeNames()
    {
        return pd.getBusinessAttributeNames();
    }

    public int getClassification()
    {
        return classification;
    }

    public void setClassification( int classification)
    {
        this.classification = classification;
    }

    public String getExternalCaseId()
    {
        return externalCaseId;
    }

    public void setExternalCaseId( String externalCaseId)
    {
        this.externalCaseId = externalCaseId;
    }

    public String getSecondaryCaseId()
    {
        return secondaryCaseId;
    }

    public void setSecondaryCaseId( String secondaryCaseId)
    {
        this.secondaryCaseId = secondaryCaseId;
    }

    @Override
    public void addQueryParameter(String param, String paramValue)
    {
        pd.addQueryParameter( param, paramValue);
    }

    @Override
    public void removeQueryParameter(String queryName)
    {
        pd.removeQueryParameter( queryName);
    }

    @Override
    public String getQueryParameter(String queryName)
    {
        return pd.getQueryParameter( queryName);
    }

    @Override
    public void addBusinessAttribute(String attrName, Object value)
    {
        pd.addBusinessAttribute( attrName, value);
    }

    @Override
    public Object getBusinessAttribute(String attrName)
    {
        return pd.getBusinessAttribute( attrName);
    }

    @Override
    public void removeBusinessAttribute(String attrName)
    {
        pd.removeBusinessAttribute( attrName);
    }

    @Override
    public List getQueryParamNames()
    {
        return pd.getQueryParamNames();
    }

    @Override
    public void postLoad()
    {
        // intentionally blank
    }

    /**
     * Get the description attribute
     */
    @Override
    public String getDescription()
    {
        return (String) getAttribute( A_DESCRIPTION);
    }

    /**
     * Set the description attribute
     *
     * @param string
     */
    @Override
    public void setDescription(String string)
    {
        addAttribute( A_DESCRIPTION, string);
    }

    /**
     * create a string that represents the "full" context name. Includes any
     * ancestors and the context itself.
     *
     * @param clusterId
     */
    public String getContextName(String clusterId)
    {
        // Recursion puts the root first. Example: parent context "Host" and child "Disk" give
        // "Host -> Disk". This is the reverse order of the Trident path, and it uses a different
        // separator.
        String pClusterId = getParentClusterId( clusterId);

        if( pClusterId != null)
        {
            return getContextName( pClusterId) + " -> " + getContextIdForClusterId( clusterId);

        }
        return getContextIdForClusterId( clusterId);
    }

    @Override
    public Collection getAllValueIds()
    {

        Set ret = new HashSet();
        Iterator it = getAllValues().iterator();

        while( it.hasNext())
        {
            SnapshotValue value = (SnapshotValue) it.next();

            ret.add( value.getModelReferenceId());

        }
        return ret;
    }

    @Override
    public Collection getAllErrorIds()
    {
        Set ret = new HashSet();
        Iterator it = getAllErrors().iterator();

        while( it.hasNext())
        {
            SnapshotError err = (SnapshotError) it.next();

            ret.add( err.getModelReferenceId());

        }
        return ret;
    }

    @Override
    public Collection getAllModelIds()
    {
        Set ret = new HashSet();
        ret.addAll( getAllValueIds());
        ret.addAll( getAllErrorIds());
        return ret;
    }

    public static String generateAttachmentIdentifier()
    {
        // Milliseconds are joined with a signed random int, so the result can contain '-'.
        // Example: 12345 and -7 give "12345-7". Uniqueness is likely but not guaranteed.
        String attachmentID = "" + System.currentTimeMillis() + attachmentIdentifierGenerator.nextInt();
        if( debugging)
        {
            log.debug( "Attachment Identifier Generated: " + attachmentID);
        }
        return attachmentID;
    }

    public static String getContentType()
    {
        return BLUEPRINT_CONTENTTYPE;
    }
    

    //
    // Map current clusterId to the clusterId of trident.
    //
    public void generateTridentClusterIdsMap() {
    	// Values are mapped before errors. If a cluster id appears in both storages, the error
    	// item's computed id replaces the value item's in eastwoodToTridentClusterIdMap. Once
    	// these maps are non-empty, the cluster getters start returning and accepting Trident ids.
    	generateTridentClusterIdsMap(this.valueStorage);
    	generateTridentClusterIdsMap(this.errorStorage);
    	
    }

    // Walk through the list of snapshot items, compute trident cluster Ids out of the
    // the ids present in the snapshot instance.
    private void generateTridentClusterIdsMap(SnapshotItemStorage storage) {
    	// Items with a null cluster id are component-level and get no mapping. Both maps are only
    	// ever added to, never cleared. A second run overwrites entries for the same keys and
    	// keeps any stale ones.
    	Collection sitems = storage.getAllItems();
    	Iterator itr = sitems.iterator();
    	while (itr.hasNext()){
    		ISnapshotItem item = (ISnapshotItem)itr.next();
    		//Component level values are ignored.
    		if (item.getClusterId() != null){
    			String tridentClusterId = computeTridentClusterId(item);
    			if (tridentClusterId != null && tridentClusterId.length() > 0){
    				tridentToEastwoodClusterIdMap.put(tridentClusterId,item.getClusterId());
    				eastwoodToTridentClusterIdMap.put(item.getClusterId(),tridentClusterId);
    			}
    		}
    	}
    }
    
    // Compute the trident cluster id from the context ids of the item and its ancestors
    private String computeTridentClusterId(ISnapshotItem cluster) {

    	//get the description of the cluster
    		StringBuffer buf = new StringBuffer();
    		// The path is built from the item upward. The item's own context comes first, then its
    		// parent's, then its grandparent's, joined by "->". Example: context "Disk|C:" under
    		// parent context "Host" gives "Disk->Host" before hashing.
    		ISnapshotItem item = cluster;
    		//if context id for the cluster is null, then cluster id cant be computed. Just return for this.
    		if (item.getContextId() == null) {
    			log.warn("Unable to compute Trident clusterId for property "+item.getModelReferenceId()+" because of missing contextId");
    			return null;
    		}

    		//strip the part beyond the first pipe
    		buf.append(stripFirstPart(item.getContextId()));
    		
    		// Parents are always resolved through valueStorage, including when the item came from
    		// errorStorage. If a parent is missing, the path stops there, so the hash covers only
    		// the ancestors that were found.
    		while( item.getParentClusterId() != null)
    		{
    			String parentClusterId = item.getParentClusterId();
    			ISnapshotItem parent = valueStorage.getItemByClusterId(parentClusterId);
    			if (parent != null) {
    				if (parent.getContextId() == null) {
    					log.warn("Unable to compute Trident clusterId for property "+cluster.getModelReferenceId()+" because of missing contextId");
    					return null;
    				}
    				buf.append("->");
    				buf.append(stripFirstPart(parent.getContextId()));
    				item = parent;
    			} else {
    				if (debugging) {
    					log.debug("Found clusterId for parent="+parentClusterId+", but couldn't find SnapshotItem for it");
    				}
    				break;
    			}
    		} 
    			
    		// The key is MD5 of the joined path, Base64 encoded. Sixteen MD5 bytes are five full
    		// 3-byte groups plus one leftover byte, so the text is always 24 characters ending in
    		// "==". isTridentClusterId depends on that ending.
    		byte[] bytes = MD5.hash(buf.toString());
    		if (bytes != null) {
    			return Base64.encodeBase64String(bytes).trim();
    		} else {
    			log.warn("Unable to generate md5 for the cluster Id, using plain text");
    			return buf.toString();
    		}
    	
    }

    /**
     * Example: "Disk|C:|x" gives "Disk", and a context id with no pipe is returned unchanged. The
     * caller must not pass null, because indexOf would throw.
     */
    private String stripFirstPart(String contextId) {
    	int idx = contextId.indexOf("|");
    	if (idx != -1) {
    		return contextId.substring(0,idx);
    	}
    	return contextId;
    }

    //base64 encoded strings that contain +,/,- are possible. so relying on ==
    private boolean isTridentClusterId(String clusterId)
    {
    	// A null id is never translated, so null still selects the cluster-less (default) item in
    	// storage.
    	if (clusterId == null)
    		return false;
    	
    	// Eastwood ids are passed through as they are. Only strings with the 24-character "=="
    	// ending produced by computeTridentClusterId are looked up in
    	// tridentToEastwoodClusterIdMap.
    	return clusterId.endsWith("==");
    }
 
    public IComponentInstance getComponentInstance(String name)
    {
        // Returns null when the model has no component with this name.
        ComponentInstance instance = null;

        // find the component
        Component comp = ModelUtilities.findComponentByName( getEcoModel(), name);

        // create the instance if we can
        if( comp != null)
        {
            instance = new ComponentInstance( getEcoModel(), this, comp);
        }

        return instance;
    }

    public ICluster getCluster(String name)
    {
        motive.ecosystem.javascript.Cluster cluster = null;

        // find the cluster
        Component comp = ModelUtilities.findComponentByName( getEcoModel(), name);

        // create it if possible
        if( comp != null)
        {
            // Each call builds a new Cluster object, so changes to one returned cluster do not
            // affect another.
            cluster = new motive.ecosystem.javascript.Cluster( name, getEcoModel(), this);
        }

        return cluster;
    }

    public Collection getClusterContexts(ICluster cluster)
    {
        // The context lookup uses the raw cluster id from the ICluster, with no Trident
        // translation.
        return valueStorage.getContexts( cluster.getId());
    }

    /**
     * Methods added for JavaScript Nested Cluster support
     */
    public Map getClusters(String parentClusterName, String childClusterName)
    {
        HashMap map = new HashMap();

        // For each parent cluster, get all its children
        ICluster parentCluster = getCluster( parentClusterName);

        Iterator parentIterator = parentCluster.entrySet().iterator();
        while( parentIterator.hasNext())
        {
            Map.Entry entry = (Map.Entry) parentIterator.next();
            Object key = entry.getKey();

            // Get the sub cluster and add it to the map
            map.put( key, getCluster( (IComponentInstance) entry.getValue(), childClusterName));
        }

        return map;
    }

    public ICluster getCluster(IComponentInstance parent, String childClusterName)
    {
        // subCluster and childCluster are separate instances. Clearing subCluster therefore leaves
        // the entries being iterated from childCluster intact.
        ICluster subCluster = getCluster( childClusterName);

        // Start from an empty cluster and add only the children of the parent
        subCluster.clear();
        String parentClusterId = parent.getClusterId();

        // Query the child cluster for any children that claim this as their parent
        ICluster childCluster = getCluster( childClusterName);
        Iterator it = childCluster.entrySet().iterator();
        while( it.hasNext())
        {
            Map.Entry instance = (Map.Entry) it.next();
            Object key = instance.getKey();
            ComponentInstance childInstance = (ComponentInstance) instance.getValue();
            // Only direct children whose parent cluster id equals the parent's own id are kept.
            if( childInstance.getParentClusterId().equals( parentClusterId))
            {
                subCluster.put( key, childInstance);
            }
        }

        return subCluster;
    }

    @Override
    public void setEcoModel(EcoModel model)
    {
        ecoModel = model;
    }

    @Override
    public EcoModel getEcoModel()
    {
        return ecoModel;
    }
    
    /**
     * Get a Map where the key is a model ref ID for values and the value is the context
     * name of the property for this ID.
     */
    @Override
    public Map getIdToContextMapping() {
    
    	// Returns the storage's own mapping.
    	return valueStorage.getProperty2Context();
    }
}
