package motive.ecosystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import motive.logging.Log;
import motive.xmlutilities.XmlDocumentReader;
import motive.xmlutilities.XmlDocumentWriter;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * A single input of a Report: its type, default, display order and flags, plus the same query
 * parameters and business attributes as Report. All XML persistence methods throw
 * UnsupportedOperationException.
 */
public class ReportParameter implements IPersistable {
	/**
	 * Type names meant for setType. setType does not check against them, so any string is stored.
	 */
	public static final String TYPE_TEXT = "text";

	public static final String TYPE_PASSWORD = "password";

	public static final String TYPE_BOOLEAN = "boolean";

	public static final String TYPE_LIST = "list";

	public static final String TYPE_DATE = "date";

	private static final Log log = Log.getLog(ReportParameter.class);

	private String type = null;

	private String name = null;

	private String description = null;

	private String src = null;

	private String defaultValue = null;

	private String creatorId = null;

	private String iD = null;

	private Date lastModifiedDate = null;

	private Date creationDate = null;

	private int dbVersion;

	/**
	 * Stays -1 until setDbId is called.
	 */
	private long dbId = -1;

	/**
	 * Starts at 0, so parameters never given an order all share the same position.
	 */
	private int displayOrder = 0;

	private boolean required = false;

	private boolean readOnly = false;

	/**
	 * Back reference to the owning report. It is only set through setReport, and
	 * Report.addParameter does not set it.
	 */
	private Report report = null;

	/**
	 * Map<String, String>
	 */
	private Map queryParameters = new Hashtable();

	/**
	 * Map<String, Object>
	 */
	private Map businessAttributes = new Hashtable();

	public ReportParameter() {
		// set the default Ecosystem attributes.
		this.setID(UID.newID());
		// Every new instance gets a fresh ID and the current time. setID and setCreationDate can
		// replace both.
		this.setCreationDate(new Date());
	}

	public Report getReport() {
		return this.report;
	}

	/**
	 * @param report
	 */
	public void setReport( Report report ) {
		// Only stores the reference. The report's parameter set is not updated, so both sides must
		// be linked by the caller.
		this.report = report;
	}

	/**
	 * Return the database key of this report parameter.
	 */
	public long getDbId() {
		return dbId;
	}

	/**
	 * Set the database key of this report parameter.
	 */
	public void setDbId(long dbId) {
		this.dbId = dbId;
	}

	/**
	 * get the creation date of this report parameter
	 */
	public Date getCreationDate() {
		return this.creationDate;
	}

	/**
	 * set the creation date of this report parameter.
	 */
	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public int getDbVersion() {
		return this.dbVersion;
	}

	public void setDbVersion(int dbVersion) {
		this.dbVersion = dbVersion;
	}

	public Date getLastModifiedDate() {
		return this.lastModifiedDate;
	}

	public void setLastModifiedDate(Date lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}

	/**
	 * Return the unique ID of this report parameter.
	 */
	public String getID() {
		return this.iD;
	}

	public void setID(String ID) {
		this.iD = ID;
	}

	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDefaultValue() {
		return this.defaultValue;
	}

	/**
	 * Stored as a string whatever the declared type is.
	 */
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String Name) {
		this.name = Name;
	}

	public String getSrc() {
		return this.src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public int getDisplayOrder() {
		return this.displayOrder;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	public boolean getRequired() {
		return this.required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public boolean getReadOnly() {
		return this.readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	/*
	 * ------ IPersistable interface
	 */
	/**
	 * Return a flag that designates whether or not this persistable object supports
	 * optional/named query parameters. Some objects persist very simply and can be represented by 
	 * a single value. Others require more complicated data to uniquely identify them. This flag 
	 * specifies if optional information is allowed. 
	 * 
	 * @return
	 */
	public boolean supportsQueryParams() {
		// Always true for report parameters.
		return true;
	}

	/**
	 * Allows a caller to piggy back information across persistence layers.
	 */
	public void addBusinessAttribute(String attrName, Object value) {
		this.businessAttributes.put(attrName, value);
	}

	/**
	 * Add a query parameter that should be injected into any searching queries. This
	 * allows for injected join information into queries.
	 */
	public void addQueryParameter(String paramName, String paramValue) {
		this.queryParameters.put(paramName, paramValue);
	}

	public Object getBusinessAttribute(String attrName) {
		return this.businessAttributes.get(attrName);
	}

	public List getBusinessAttributeNames() {
		// Returns a copy of the names, so later changes to the attributes do not show in the
		// returned list.
		return new Vector(this.businessAttributes.keySet());
	}

	/**
	 * Return the creatorId of this report parameter.
	 */
	public String getCreatorId() {
		return this.creatorId;
	}

	/**
	 * Return the value of the named query parameter.
	 */
	public String getQueryParameter(String paramName) {
		return (String) this.queryParameters.get(paramName);
	}

	public List getQueryParamNames() {
		// Returns a copy of the names, not a live view.
		return new Vector(this.queryParameters.keySet());
	}

	/**
	 * @see motive.xmlutilities.IXmlPersistable.getReader()
	 */
	public XmlDocumentReader getReader() {
		// This and the other XML persistence methods always throw.
		throw new UnsupportedOperationException();
	}

	/**
	 * @see motive.xmlutilities.IXmlPersistable.getVersion()
	 */
	public String getVersion() {
		throw new UnsupportedOperationException();
	}

	/**
	 * @see motive.xmlutilities.IXmlPersistable.getWriter()
	 */
	public XmlDocumentWriter getWriter() {
		throw new UnsupportedOperationException();
	}

	/**
	 * @see motive.xmlutilities.IXmlPersistable.init(InputStream)
	 */
	public void init(InputStream in) throws IOException, SAXException {
		throw new UnsupportedOperationException();
	}

	/**
	 * @see motive.xmlutilities.IXmlPersistable.init(Reader)
	 */
	public void init(Reader in) throws IOException, SAXException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Called when the ecosystem object is loaded from the backing store.
	 */
	public void postLoad() {
	}

	/**
	 * Called before the ecosystem object is stored in the backing store.
	 */
	public void preSave() {
	}

	/**
	 * Removes the named business attribute.
	 * @see motive.ecosystem.IPersistable#removeBusinessAttribute(java.lang.String)
	 */
	public void removeBusinessAttribute(String attrName) {
		this.businessAttributes.remove(attrName);
	}

	/**
	 * Remove a query parameter that should not be injected into any searching queries
	 */
	public void removeQueryParameter(String paramName) {
		this.queryParameters.remove(paramName);
	}

	/**
	 * Sets the creator id of an object. created by infrastructure.
	 * Infrastructure services should use null for creatorId.
	 * Do not use public name, or login name. User serial ID.
	 * 
	 * DO NOT CALL UNLESS YOU KNOW WHAT YOU ARE DOING.
	 * 
	 * Useful for importing, or initializing a database with pre-stored generated content.
	 */
	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	/**
	 * @see motive.xmlutilities.IXmlPersistable#setVersion(String)
	 */
	public void setVersion(String version) {
		throw new UnsupportedOperationException();
	}

	/**
	 * @see motive.xmlutilities.IXmlPersistable#toDOM()
	 */
	public Document toDOM() {
		throw new UnsupportedOperationException();
	}

	/**
	 * @see motive.xmlutilities.IXmlPersistable#toXML()
	 */
	public String toXML() {
		throw new UnsupportedOperationException();
	}

	/**
	 * @see motive.xmlutilities.IXmlPersistable#write(OutputStream)
	 */
	public void write(OutputStream os) throws IOException {
		throw new UnsupportedOperationException();
	}

	/**
	 * @see motive.xmlutilities.IXmlPersistable#write(Writer)
	 */
	public void write(Writer writer) throws IOException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Starts with a newline so it nests under Report.toString. The report reference, ID and dates
	 * are left out, so printing a report does not print its report back.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();

		buffer.append("\nReportParameter:");
		buffer.append("\n   name: " + name);
		buffer.append("\n   description: " + description);

		buffer.append("\n   type: " + type);
		buffer.append("\n   src: " + src);
		buffer.append("\n   defaultValue: " + defaultValue);
		buffer.append("\n   displayOrder: " + displayOrder);
		buffer.append("\n   required: " + required);
		buffer.append("\n   readOnly: " + readOnly);

		return buffer.toString();
	}
}
