package motive.ecosystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import motive.ecosystem.xml.EcoModelReferenceReader;
import motive.ecosystem.xml.EcoModelReferenceWriter;
import motive.ecosystem.xml.schema.EcoModelReferenceComplexType;
import motive.xmlutilities.SchemaBoundObject;
import motive.xmlutilities.SchemaBoundObjectDelegate;
import motive.xmlutilities.SchemaComplexTypeAware;
import motive.xmlutilities.XmlDocumentReader;
import motive.xmlutilities.XmlDocumentWriter;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Summarizes the link between a linking model (the model that can initiate an interaction such as a 
 * drill down, i.e., the <em>from</em> model) and a linked model (the model that can respond to it, 
 * i.e., the <em>to</em> model). Besides the models involved, it records the mapping type of the 
 * reference and the property mappings between the linking and the linked model.
 */
public class EcoModelReference extends ModelElement implements IPersistable, SchemaBoundObject {

	public static final String A_LINKING_MODEL_ID = "linkingModelID";
	public static final String A_LINKING_MODEL_BASE_ID = "linkingModelBaseID";
	public static final String A_LINKING_MODEL_ELEMENT_ID = "linkingModelElementID";
	public static final String A_LINKED_MODEL_ID = "linkedModelID";
	public static final String A_LINKED_MODEL_BASE_ID = "linkedModelBaseID";
	public static final String A_MAPPING_TYPE = "modelMappingType";
	public static final String A_ID = "id";
	
	public static final String MAPPING_TYPE_DRILL_DOWN = "DrillDownMappingType"; 
	
	/** The id of the model that can initiate this interaction (i.e., the <em>from</em> model).
	 */ 
	private String linkingModelID;

	/** The id of the base model for the model that can initiate this interaction.  
	 */ 
	private String linkingModelBaseID;
	
	/** The id of the element that can initiate this interaction.
	 */ 
	private String linkingModelElementID;

	/** The model the linking model can potentially "drill" down to (i.e., the 
	 * <em>to</em> model). 
	 */ 
	private String linkedModelID;
	
	/** The base model ID of the linked model. 
	 */ 
	private String linkedModelBaseID;
	
	/** All the property mappings for this connection.
	 */ 
	private Vector propertyMappings;
	
	/** The type of mapping this reference manages.
	 */ 
	private String mappingType;
	
	private SchemaBoundObjectDelegate sbod = new SchemaBoundObjectDelegate();
	
	private PersistableDelegate pd = new PersistableDelegate(this);
	
	/**
	 * All ids start null, and the mapping type is drill down.
	 */
	public EcoModelReference() { 
		this(null, null, null, null, null); 
	}	
	
	public EcoModelReference(String linkingModelID, String linkingModelBaseID, String linkingModelElementID, 
			String linkedModelID, String linkedModelBaseID) {
		this(linkingModelID, linkingModelBaseID, linkingModelElementID, linkedModelID, linkedModelBaseID, MAPPING_TYPE_DRILL_DOWN);
	}
	
	/**
	 * Every instance gets a fresh UID.newID(), so two references built from the same arguments
	 * still have different IDs. propertyMappings always starts empty, never null.
	 */
	public EcoModelReference(String linkingModelID, String linkingModelBaseID, String linkingModelElementID, 
			String linkedModelID, String linkedModelBaseID, String mappingType) {
		setID(UID.newID()); 
		this.linkingModelID = linkingModelID;
		this.linkingModelBaseID = linkingModelBaseID;
		this.linkingModelElementID = linkingModelElementID;
		this.linkedModelBaseID = linkedModelBaseID;	
		this.linkedModelID = linkedModelID;
		this.mappingType = mappingType;
		propertyMappings = new Vector(); 
	}


	/**
	 * @return the linkedModelBaseID
	 */
	public String getLinkedModelBaseID() {
		return linkedModelBaseID;
	}


	/**
	 * @param linkedModelBaseID the linkedModelBaseID to set
	 */
	public void setLinkedModelBaseID(String linkedModelBaseID) {
		this.linkedModelBaseID = linkedModelBaseID;
	}


	/**
	 * @return the linkedModelID
	 */
	public String getLinkedModelID() {
		return linkedModelID;
	}


	/**
	 * @param linkedModelID the linkedModelID to set
	 */
	public void setLinkedModelID(String linkedModelID) {
		this.linkedModelID = linkedModelID;
	}


	/**
	 * @return the linkingModelBaseID
	 */
	public String getLinkingModelBaseID() {
		return linkingModelBaseID;
	}


	/**
	 * @param linkingModelBaseID the linkingModelBaseID to set
	 */
	public void setLinkingModelBaseID(String linkingModelBaseID) {
		this.linkingModelBaseID = linkingModelBaseID;
	}


	/**
	 * @return the linkingModelElementID
	 */
	public String getLinkingModelElementID() {
		return linkingModelElementID;
	}


	/**
	 * @param linkingModelElementID the linkingModelElementID to set
	 */
	public void setLinkingModelElementID(String linkingModelElementID) {
		this.linkingModelElementID = linkingModelElementID;
	}


	/**
	 * @return the linkingModelID
	 */
	public String getLinkingModelID() {
		return linkingModelID;
	}


	/**
	 * @param linkingModelID the linkingModelID to set
	 */
	public void setLinkingModelID(String linkingModelID) {
		this.linkingModelID = linkingModelID;
	}


	/**
	 * @return the mappingType
	 */
	public String getMappingType() {
		return mappingType;
	}


	/**
	 * @param mappingType the mappingType to set
	 */
	public void setMappingType(String mappingType) {
		this.mappingType = mappingType;
	}


	/**
	 * @return the propertyMappings
	 */
	public Vector getPropertyMappings() {
		return propertyMappings;
	}


	/**
	 * @param propertyMappings the propertyMappings to set
	 */
	public void setPropertyMappings(Vector propertyMappings) {
		// The vector must stay non-null. Passing null makes the add, remove and lookup methods
		// throw NullPointerException.
		this.propertyMappings = propertyMappings;
	}


	/** Adds the mapping only if both its linking and its linked property IDs are set.
	 */
	public void addPropertyMapping(PropertyMapping propertyMapping){
		// Mappings missing either property ID are dropped without notice. A null argument throws
		// NullPointerException.
		if(propertyMapping.getLinkedPropertyID() != null && propertyMapping.getLinkingPropertyID() != null){
			propertyMappings.add(propertyMapping);
		}
	}
	
	public void removePropertyMapping(PropertyMapping propertyMapping){
		// Vector.remove deletes only the first equal entry. Duplicates can exist because add does
		// not check for them.
		if(propertyMappings.contains(propertyMapping)){
			propertyMappings.remove(propertyMapping);
		}
	}
	
	public void removeAllPropertyMappings(){
		propertyMappings.clear();
	}
	
	/**
	 * Matches the ID on either the linked or the linking side. A null ID yields an empty vector.
	 * The result is a new Vector, but it holds the same mapping objects.
	 */
	public Vector getPropertyMappingsByPropertyID(String propertyID){
		Vector results = new Vector();
		if(propertyID != null){
			Iterator iter = propertyMappings.iterator();
			while(iter.hasNext()){
				PropertyMapping propMap = (PropertyMapping)iter.next();
				if(propertyID.equals(propMap.getLinkedPropertyID()) || 
						propertyID.equals(propMap.getLinkingPropertyID())){
						results.add(propMap);
				}
			}
		}
		return results;
	}
	
	public boolean hasPropertyMappingsForPropertyID(String propertyID){
		Vector results = getPropertyMappingsByPropertyID(propertyID);
		return !results.isEmpty();
	}

	/**
	 * Reads the transient "isDirty" value. It is dirty only when that value is a Boolean true;
	 * absence or any other type counts as clean.
	 */
	public boolean isDirty(){
		Object isDirty = getTransient("isDirty");
		if(isDirty == null){
			return false;
		}else{
			if(isDirty instanceof Boolean){
				Boolean isDirtyValue = (Boolean)isDirty;
				return isDirtyValue;
			}else{
				return false;
			}
		}
	}
	
	/**
	 * Persistence state and serialization are handed to the PersistableDelegate, except the reader
	 * and writer, which are built here.
	 */
	@Override
	public void setVersion(String vers) {
		pd.setVersion(vers);
	}
	@Override
	public String getVersion() {
		return pd.getVersion();
	}
	@Override
	public void setCreatorId(String creatorId) {
		pd.setCreatorId(creatorId);
	}
	@Override
	public String getCreatorId() {
		return pd.getCreatorId();
	}
	@Override
	public void addQueryParameter(String paramName, String paramValue) {
		pd.addQueryParameter(paramName, paramValue);
	}
	@Override
	public void removeQueryParameter(String queryName) {
		pd.removeQueryParameter(queryName);
	}
	@Override
	public String getQueryParameter(String queryName) {
		return pd.getQueryParameter(queryName);
	}
	@Override
	public List getQueryParamNames() {
		return pd.getQueryParamNames();
	}
	@Override
	public void addBusinessAttribute(String attrName, Object value) {
		pd.addBusinessAttribute(attrName, value);
	}
	@Override
	public Object getBusinessAttribute(String attrName) {
		return pd.getBusinessAttribute(attrName);
	}
	@Override
	public void removeBusinessAttribute(String attrName) {
		pd.removeBusinessAttribute(attrName);
	}
	@Override
	public List getBusinessAttributeNames() {
		return pd.getBusinessAttributeNames();
	}
	@Override
	public void write(OutputStream stream) throws IOException {
		pd.write(stream);
	}
	@Override
	public void init(InputStream stream) throws IOException, SAXException {
		pd.init(stream);
	}
	@Override
	public void write(Writer writer) throws IOException {
		pd.write(writer);
	}
	@Override
	public void init(Reader reader) throws IOException, SAXException {
		pd.init(reader);
	}
	@Override
	public XmlDocumentReader getReader() {
		// A new reader is created on each call.
		return EcoModelReferenceReader.newInstance();
	}
	@Override
	public XmlDocumentWriter getWriter() {
		return EcoModelReferenceWriter.newInstance();
	}
	@Override
	public Document toDOM() {
		return pd.toDOM();
	}
	@Override
	public String toXML() {
		return pd.toXML();
	}
	/**
	 * Nothing needs syncing before save or after load, so both hooks are empty.
	 */
	@Override
	public void preSave() {
	}
	@Override
	public void postLoad() {
	}
	@Override
	public long getDbId() {
		return pd.getDbId();
	}
	@Override
	public void setDbId(long dbId) {
		pd.setDbId(dbId);
	}
	@Override
	public int getDbVersion() {
		return pd.getDbVersion();
	}
	@Override
	public void setDbVersion(int dbVersion) {
		pd.setDbVersion(dbVersion);
	}
	@Override
	public Date getCreationDate() {
		return pd.getCreationDate();
	}
	@Override
	public Date getLastModifiedDate() {
		return pd.getLastModifiedDate();
	}
	@Override
	public void setCreationDate(Date creationDate) {
		pd.setCreationDate(creationDate);
	}
	@Override
	public void setLastModifiedDate(Date lastModifiedDate) {
		pd.setLastModifiedDate(lastModifiedDate);
	}
	

	@Override
	public SchemaComplexTypeAware getComplexType() { 
		// A new complex type is returned on each call.
		return new EcoModelReferenceComplexType(); 
	}


}
