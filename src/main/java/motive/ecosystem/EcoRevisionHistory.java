package motive.ecosystem;

import java.util.Date;

import motive.ecosystem.persistence.obj.EcoDbRevisionHistory;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.services.IEcoModelService;

/**
 * Represents a revision that was commited into Ecosystem.
 * 
 * Although a revision is equivalent to a model, they are not represented using the same object, since
 * the intent and usage of information stored in the model object is quite different. Furthermore, functionality
 * that needs to be implemented for revisions may be rather different than the functionality that is implemented
 * for models.
 * 
 * If there is a need to make a change that applies only to Models or only to Revisions, then the EcoModel or EcoRevisionHistory
 * objects can be used.
 */
public class EcoRevisionHistory {

	// ---------------------------------------------------------------------------------
	//
	// Constants
	//
	// ---------------------------------------------------------------------------------
	
	/**
	 * Model Id attribute that identifies a specific revision
	 * 
	 * To get the actual revision use the revision history db service
	 */
	public static final String ATTR_MODEL_ID = "modelURI";
	
	/**
	 * Model Version attribute that identifies the max revision
	 */
	public static final String ATTR_MODEL_VERSION = "modelVersion";
	
	/**
	 * Model base Id attribute that identifies all the revisions for a model
	 */
	public static final String ATTR_MODEL_BASE_ID = "modelBaseURI";
	
	/**
	 * State of the model represented by the revision.
	 * 
	 * See {@link EcoModel} document to see all possible values.
	 */
	public static final String ATTR_MODEL_STATE = "modelState";
	
	/**
	 * Name of the model represented by the revision.
	 *
	 */
	public static final String ATTR_NAME = "name";
	
	/**
	 * Creator ID attribute that identifies the author of a given revision
	 */
	public static final String ATTR_AUTHOR = "creatorId";

	/**
	 * Comment attribute to associate with a revision
	 */
	public static final String ATTR_COMMENT = "comment";
	
	/**
	 * Base URI of the revision's model.
	 */
	public static final String ATTR_BASE_URI = "BASE_URI";
	
	// ---------------------------------------------------------------------------------
	//
	// Class members
	//
	// ---------------------------------------------------------------------------------
	
	private long dbId = -1;
	/**
	 * A new revision starts with dbId -1 and schema version 1, and its last-modified date is the
	 * moment it was constructed. initFromDbObject replaces the version and date but never dbId, so
	 * dbId stays -1 until setDbId is called.
	 */
	private int dbVersion = 1;
	private Date lastModifiedDate = new Date();
	private String modelBaseID;
	private String modelID;
	private String associatedModelID;
	private String modelVersion;
	private String versionName;
	private String author;
	private String comment;
	
	// ---------------------------------------------------------------------------------
	//
	// Methods
	//
	// ---------------------------------------------------------------------------------
	
	/**
	 * 
	 * @return the Id of the user who created the revision
	 */
	public String getAuthor() {
		return author;
	}

	/**
	 * sets the Id of the user who created the revision
	 * @param author
	 */
	public void setAuthor(String author) {
		this.author = author;
	}

	/**
	 * 
	 * @return User comment associated with a revision
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * Set the user comment to this revision.
	 * @param comment
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * 
	 * @return The db ID of the revision
	 */
	public long getDbId() {
		return dbId;
	}

	public void setDbId(long dbId) {
		this.dbId = dbId;
	}

	/**
	 * 
	 * @return The version of the schema in the db of the revision
	 */
	public int getDbVersion() {
		return dbVersion;
	}

	public void setDbVersion(int dbVersion) {
		this.dbVersion = dbVersion;
	}

	/**
	 * 
	 * @return Last date the revision (in the db) was modified
	 */
	public Date getLastModifiedDate() {
		// The stored Date reference itself is returned, so a caller that changes it also changes
		// this revision's date.
		return lastModifiedDate;
	}

	/**
	 * The given Date is kept as is, not copied, so later changes to it by the caller show up here.
	 */
	public void setLastModifiedDate(Date lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}

	/**
	 * 
	 * @return The ID of the base model the given revision represents.
	 */
	public String getModelBaseID() {
		return modelBaseID;
	}

	public void setModelBaseID(String modelBaseID) {
		this.modelBaseID = modelBaseID;
	}

	/**
	 * 
	 * @return The ID of the revision
	 */
	public String getModelID() {
		return modelID;
	}

	/**
	 * Sets the ID of the revision
	 * @param modelID
	 */
	public void setModelID(String modelID) {
		this.modelID = modelID;
	}

	/**
	 * 
	 * @return The version of the revision.
	 */
	public String getModelVersion() {
		return modelVersion;
	}

	public void setModelVersion(String modelVersion) {
		this.modelVersion = modelVersion;
	}
	
	/**
	 * 
	 * @return The plain text name (if it was provided) of the given revision 
	 */
	public String getVersionName() {
		return versionName;
	}
	
	/**
	 * Set the plain text name of a revision
	 * @param name
	 */
	public void setVersionName(String name)
	{
		// No check is made, so null or an empty name is stored as given.
		versionName = name;
	}

	/**
	 * 
	 * @return The Ecosystem model object this revision represents.
	 * @throws ServiceInvocationException 
	 */
	public EcoModel getModel() throws ServiceInvocationException {

		// TODO get domain ID in a generic way
		String domainId = "domain.ecosystem";
		// The service is always fetched for the fixed domain above.
		IEcoModelService modelService = EcoServicesManager.getInstance().getEcoModelService(domainId);
		// The lookup uses modelID, the revision's own ID, not modelBaseID, which is shared by all
		// revisions of a model.
		EcoModel model = modelService.findModelById(modelID);
		return model;

	}

	/**
	 * Initialize a revision from an Ecosystem API revision object.
	 * @param revisionHistory
	 */
	public void initFromDbObject(EcoDbRevisionHistory revisionHistory) {
		
		// Every field except dbId is copied from the db object. The db object's URI fields fill
		// the ID fields, creatorId fills author, and comments fills comment.
		dbVersion = revisionHistory.getDbVersion();
		lastModifiedDate = revisionHistory.getLastModifiedDate();
		modelBaseID = revisionHistory.getModelBaseURI();
		modelID = revisionHistory.getModelURI();
		modelVersion = revisionHistory.getModelVersion();
		associatedModelID = revisionHistory.getAssociatedModelURI();
		versionName = revisionHistory.getVersionName();
		author = revisionHistory.getCreatorId();
		comment = revisionHistory.getComments();
	}

	/**
	 * Passes the revision properties to the given Ecosystem API revision object.
	 * @param dbObject the db object to set up
	 */
	public void updateDbObject(EcoDbRevisionHistory dbObject) {
		
		// Only the model and user fields are written. The db object's version and last-modified
		// date are left as they were. A null field here is handed to the db object as null.
		dbObject.setModelBaseURI( getModelBaseID() );
		dbObject.setModelURI( getModelID() );
		dbObject.setModelVersion( getModelVersion() );
		dbObject.setVersionName( getVersionName() );
		dbObject.setComments( getComment() );
		dbObject.setCreatorId( getAuthor() );
		dbObject.setAssociatedModelURI( getAssociatedModelID() );
	}

	// ---------------------------------------------------------------------------------
	//
	// Getters and Setters
	//
	// ---------------------------------------------------------------------------------

	public String getAssociatedModelID() {
		return associatedModelID;
	}

	public void setAssociatedModelID(String associatedModelID) {
		this.associatedModelID = associatedModelID;
	}

	
	
}
