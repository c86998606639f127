/*
 * Declares the persistence contract for model objects: XML input and output through streams,
 * readers and writers, a DOM or a string, along with database id, version and creation and
 * modification dates, plus two string-keyed stores for query parameters and business attributes.
 * Because it extends Serializable and Cloneable, every implementation can also go through Java
 * serialization, and Object.clone will not throw CloneNotSupportedException on it.
 */
package motive.ecosystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.Date;
import java.util.List;

import motive.xmlutilities.XmlDocumentReader;
import motive.xmlutilities.XmlDocumentWriter;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public interface IPersistable extends Serializable, Cloneable {

    /**
     * The ATTR_ and DB_ constant sets overlap: ATTR_URI and DB_ID both equal "URI", and
     * ATTR_VERSION and DB_VERSION both equal "version".
     */
    public static final String ATTR_VERSION = "version";
    public static final String ATTR_VERSION_NAME = "versionName";
    public static final String ATTR_URI = "URI";
    public static final String DB_BASE_ID = "baseURI";
    public static final String DB_ID = "URI";
    public static final String DB_NAME = "name";
    public static final String DB_ATTR_CREATORID = "creatorId";
    public static final String DB_VERSION = "version";
    public static final String DB_DESCRIPTION = "description";
    public static final String DB_CREATION_DATE = "creationDate";
    public static final String DB_LASTMODIFIED_DATE = "lastModifiedDate";
    public static final int NEW_OBJECT_ID = -1;

    void setVersion(String version);

    String getVersion();
    
    void setCreatorId(String creatorId);

    String getCreatorId();

    void addQueryParameter(String key, String value);

    void removeQueryParameter(String key);

    String getQueryParameter(String key);

    List getQueryParamNames();

    /**
     * This flag reports whether an implementation supports the query parameter methods above.
     */
    boolean supportsQueryParams();


    void addBusinessAttribute(String key, Object value);

    Object getBusinessAttribute(String key);

    void removeBusinessAttribute(String key);

    List getBusinessAttributeNames();

    /**
     * Input and output come in byte-stream and character-stream pairs. The init methods can also
     * throw SAXException, because their input is parsed as XML.
     */
    void write(OutputStream stream) throws IOException;

    void init(InputStream stream) throws IOException, SAXException;

    void write(Writer writer) throws IOException;

    void init(Reader reader) throws IOException, SAXException;

    /**
     * These return the XmlDocumentReader and XmlDocumentWriter that perform the conversion; Layer,
     * for example, builds them for its runtime class.
     */
    public XmlDocumentReader getReader();

    XmlDocumentWriter getWriter();

    Document toDOM();

    String toXML();

    /**
     * preSave and postLoad are hooks that run around storing and loading.
     */
    void preSave();

    void postLoad();

    long getDbId();

    void setDbId(long dbId);
    
    int getDbVersion();

    void setDbVersion(int dbVersion);
    
    Date getCreationDate();

	Date getLastModifiedDate();
	
	void setCreationDate(Date date);

	void setLastModifiedDate(Date date);

}
