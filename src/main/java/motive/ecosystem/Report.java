package motive.ecosystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import motive.logging.Log;
import motive.xmlutilities.XmlDocumentReader;
import motive.xmlutilities.XmlDocumentWriter;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * A report definition with its parameters, plus the query parameters and business attributes
 * passed through persistence. All XML persistence methods throw UnsupportedOperationException.
 */
public class Report implements IPersistable {

	private static final Log log = Log.getLog(Report.class);

	private String category = null;

	private String name = null;

	private String description = null;

	private String src = null;
	
	private String dataSourceClass = null;
	
	private String inputURL = null;

	private String creatorId = null;

	private String iD = null;

	/**
	 * A set of ReportParameter. ReportParameter keeps Object equality, so only the same instance
	 * is collapsed, and iteration order is unspecified.
	 */
	private Set parameters = new HashSet();

	private Date lastModifiedDate = null;

	private Date creationDate = null;

	private int dbVersion;

	/**
	 * Stays -1 until setDbId is called.
	 */
	private long dbId = -1;

	/**
	 * Map<String, String>
	 */
	private Map queryParameters = new Hashtable();

	/**
	 * Map<String, Object>
	 */
	private Map businessAttributes = new Hashtable();

	public Report() {
		// set the default Ecosystem attributes.
		this.setID(UID.newID());
		// Every new instance gets a fresh ID and the current time. setID and setCreationDate can
		// replace both.
		this.setCreationDate(new Date());
	}

	/**
	 * Return the database key of this report.
	 */
	public long getDbId() {
		return dbId;
	}

	/**
	 * Set the database key of this report.
	 */
	public void setDbId(long dbId) {
		this.dbId = dbId;
	}

	/**
	 * get the creation date of this report
	 */
	public Date getCreationDate() {
		return this.creationDate;
	}

	/**
	 * set the creation date of this report.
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
	 * Return the unique ID of this report.
	 */
	public String getID() {
		return this.iD;
	}

	public void setID(String ID) {
		this.iD = ID;
	}

	public String getCategory() {
		return this.category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getInputURL() {
		return this.inputURL;
	}

	public void setInputURL(String inputURL) {
		this.inputURL = inputURL;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String Name) {
		this.name = Name;
	}

	/**
	 * Return the reportParameters
	 * @return
	 */
	public Set getParameters() {
		// This is the live set, so callers can add or remove parameters through it.
		return parameters;
	}

	/**
	 * @param procParams
	 */
	public void addParameter(ReportParameter procParams) {
		// Does not call setReport on the parameter; the back reference must be set separately.
		this.parameters.add(procParams);
	}

	public String getSrc() {
		return this.src;
	}

	public void setSrc(String src) {
		this.src = src;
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
		// Always true for reports.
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
	 * Return the creatorId of this report.
	 */
	public String getCreatorId() {
		return this.creatorId;
	}

	public String getDataSourceClass() {
		return dataSourceClass;
	}

	public void setDataSourceClass(String dataSourceClass) {
		this.dataSourceClass = dataSourceClass;
	}

	/**
	 * Return the value of the named query parameter.
	 */
	public String getQueryParameter(String paramName) {
		return (String) this.queryParameters.get(paramName);
	}

	public List getQueryParamNames() {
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

	public String toString() {
		StringBuffer buffer = new StringBuffer();

		buffer.append("Report:");
		buffer.append("\n  category: " + category);
		buffer.append("\n  name: " + name);
		buffer.append("\n  description: " + description);
		buffer.append("\n  src: " + src);
		buffer.append("\n  inputURL: " + inputURL);
		buffer.append("\n  dataSourceClass: " + dataSourceClass);

		// Each ReportParameter string starts with a newline, so every parameter lands on its own
		// block. The order follows the HashSet and is unspecified.
		for (Iterator it = parameters.iterator(); it.hasNext();) {
			buffer.append(it.next().toString());
		}
		return buffer.toString();
	}

}
