/*
 * Holds persistence bookkeeping for an owning IPersistable: version strings, creator, creation and
 * modification dates, database id and version, and the query-parameter and business-attribute
 * maps. XML input and output are routed back through that owner: each read or write asks the
 * parent for its XmlDocumentReader or XmlDocumentWriter, and does nothing or returns null when
 * none is offered. The parent reference is shared state, so after cloning, the owner has to call
 * setPersistable on the copy, as ParameterSet.clone does; otherwise the copy still serializes the
 * original owner.
 */
package motive.ecosystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import motive.ecosystem.persistence.obj.EcoBase;
import motive.logging.Log;
import motive.xmlutilities.XmlDocumentReader;
import motive.xmlutilities.XmlDocumentWriter;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Implements IPersistable itself, but its own getReader and getWriter return null, so every read
 * and write goes through the parent instead.
 */
public class PersistableDelegate implements Serializable, IPersistable {
     private static final Log log = Log.getLog(PersistableDelegate.class);
    
    private String version;
    private String versionName;
    private String creatorId;
    private Date creationDate;
    private Date lastModifiedDate;
    
    /**
     * Hashtable rejects null keys and values, so adding a query parameter or business attribute
     * with a null name or value throws NullPointerException.
     */
    private Map queryParameters = new Hashtable();
    private Map businessAttributes = new Hashtable();
    
    /**
     * DB ID for this Ecosystem.
     */
    private long dbId = -1L;
    
    /**
     * DB version for this Ecosystem.
     */
    private int dbVersion = 0;

    /**
     * The parent of this delegate.
     */
    private IPersistable parent;
    
    /**
     * Callable only inside this class; outside code must supply a parent through the public
     * constructor.
     */
    private PersistableDelegate() {
    }
    
    /**
     * Constructor
     * @param parent
     */
    public PersistableDelegate(IPersistable parent) {
        this.parent = parent;
    }   
    
    public String getVersion() {
        return version;
    }

    public void setVersion(String string) {
        version = string;
    }

    public void setVersionName(String string) {
        versionName = string;
    }

    public String getVersionName() {
        return versionName;
    }
    
    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String string) {
        creatorId = string;
    }

    public void addBusinessAttribute(String attrName, Object value) {
        businessAttributes.put(attrName, value);
    }

    public Object getBusinessAttribute(String attrName) {
        return businessAttributes.get(attrName);
    }

    /**
     * Clears all existing business attributes. Should only be called when
     * loading the delegate from a persistence layer.
     */
    public void clearBusinessAttributes() {
        // Replaces the map rather than clearing it, so a shallow clone that still references the
        // old map leaves it intact; clone relies on this to keep the original's entries.
        businessAttributes = new Hashtable();
    }
    /**
     * Returns a copy of the list of attribute names.
     */
    public List getBusinessAttributeNames() {
        // Copies the keys into a new Vector, so callers can change the list without touching the
        // map; order follows Hashtable iteration, not insertion.
        return new Vector(businessAttributes.keySet());
    }

    public void removeBusinessAttribute(String attrName) {
        businessAttributes.remove(attrName);
    }

    public void write(OutputStream stream) throws IOException {
        // The writer is fetched from the parent on every call, so the format follows the owning
        // type; a null writer makes the call a silent no-op.
        XmlDocumentWriter writer = parent.getWriter();
        if(writer != null) {
            writer.write(stream, parent);
        }
    }

    public void init(InputStream stream) throws IOException, SAXException {
        // Reads into the parent, not into this delegate; with no reader the stream is left unread.
        XmlDocumentReader rd = parent.getReader();
        if(rd != null) {
            rd.read(stream, parent);
        }
    }

    public void write(Writer writer) throws IOException {
        XmlDocumentWriter docWriter = parent.getWriter();
        if(docWriter != null) {
            docWriter.write(writer, parent);
        }
    }

    public void init(Reader reader) throws IOException, SAXException {
        XmlDocumentReader rd = parent.getReader();
        if(rd != null) {
            rd.read(reader, parent);
        }
    }

    public long getDbId() {
        return dbId;
    }

    public void setDbId(long l) {
        dbId = l;
    }

    public int getDbVersion() {
        return dbVersion;
    }

    public void setDbVersion(int i) {
        dbVersion = i;
    }

    
    /**
     * @see motive.ecosystem.IPersistable#getCreationDate()
     */
    public Date getCreationDate() {
        return creationDate;
    }
    
    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }
    
    /**
     * @see motive.ecosystem.IPersistable#setCreationDate(java.util.Date)
     */
    public void setCreationDate(Date date) {
        creationDate = date;
    }

    /**
     * @see motive.ecosystem.IPersistable#setLastModifiedDate(java.util.Date)
     */
    public void setLastModifiedDate(Date date) {
        lastModifiedDate = date;
    }

    
    /**
     * I/O and parser configuration errors are logged and turned into null, so a null result can
     * mean either no writer or a failed write.
     */
    public Document toDOM() {
        try {
	        XmlDocumentWriter writer = parent.getWriter();
	        if(writer == null) {
	            return null;
	        }
	        Document doc = writer.writeDocument(parent);
	        return doc;
        } catch(IOException e) {
            log.error(e);
            return null;
        } catch(ParserConfigurationException e) {
            log.error(e);
            return null;
        }
    }
    public String toXML() {
        try {
	        XmlDocumentWriter writer = parent.getWriter();
	        if(writer == null) {
	            return null;
	        }
	        String xml = writer.write(parent);
	        return xml;
        } catch(IOException e) {
            log.error(e);
            return null;
        } catch(ParserConfigurationException e) {
            log.error(e);
            return null;
        }
    }
    /**
     * Object.clone copies every field, including the parent and both map references; the steps
     * below replace what the copy must not share with the original.
     */
    public synchronized Object clone() throws CloneNotSupportedException {
        PersistableDelegate clone = (PersistableDelegate) super.clone();
        
        clone.setVersion(this.getVersion());
        clone.setVersionName(this.getVersionName());
        clone.setCreatorId(this.getCreatorId());
        // The copy gets EcoBase.NEW_OBJECT_ID instead of the source's database id, while the
        // database version is carried over unchanged.
        clone.setDbId(EcoBase.NEW_OBJECT_ID);
        clone.setDbVersion(this.getDbVersion());
        if(this.getCreationDate() != null) {
            // Dates are mutable, so each one is cloned; a null date simply stays null from the
            // shallow copy.
            clone.setCreationDate((Date) this.getCreationDate().clone());
        }
        if(this.getLastModifiedDate() != null) {
            clone.setLastModifiedDate((Date) this.getLastModifiedDate().clone());
        }
        // the shallow copy shares the maps; give the clone its own
        clone.clearQueryParameters();
        // Fresh maps are installed before copying, so later puts on the clone leave the original's
        // maps unchanged; the business attribute values themselves are the same objects in both.
        clone.clearBusinessAttributes();
        Iterator quIterator = queryParameters.entrySet().iterator();
        while(quIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) quIterator.next();
            // The cast holds because addQueryParameter accepts only String values and this map is
            // private.
            clone.addQueryParameter((String)entry.getKey(), (String)entry.getValue());
        }
        Iterator busIterator = businessAttributes.entrySet().iterator();
        while(busIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) busIterator.next();
            clone.addBusinessAttribute((String)entry.getKey(), entry.getValue());
        }
        
        return clone;
    }

    /**
     * @see motive.ecosystem.IPersistable#addQueryParameter(java.lang.String, java.lang.String)
     */
    public void addQueryParameter(String paramName, String paramValue) {
        queryParameters.put(paramName, paramValue);
    }

    /**
     * @see motive.ecosystem.IPersistable#getQueryParameter(java.lang.String)
     */
    public String getQueryParameter(String queryName) {
        return (String) queryParameters.get(queryName);
    }

    /**
     * @see motive.ecosystem.IPersistable#getQueryParamNames()
     */
    public List getQueryParamNames() {
        return new Vector(queryParameters.keySet());
    }

    /**
     * @see motive.ecosystem.IPersistable#removeQueryParameter(java.lang.String)
     */
    public void removeQueryParameter(String queryName) {
        queryParameters.remove(queryName);
    }

    /**
     * Clears all existing query parameters. Should only be called when loading
     * the delegate from a persistence layer.
     */
    public void clearQueryParameters() {
        queryParameters = new Hashtable();
    }

    /**
     * This delegate's parent.
     */
    public IPersistable getPersitable() {
        return parent;
    }

    /**
     * This delegate's parent.
     */
    public void setPersistable(IPersistable parent) {
        // Needed on every clone, since the copied parent still points at the original owner and
        // the I/O methods would otherwise serialize that owner.
        this.parent = parent;
    }
    /*
     * (non-Javadoc)
     * @see motive.ecosystem.IPersistable#supportsQueryParams()
     */
    public boolean supportsQueryParams() {
        // Reports false regardless of how many query parameters have been added.
        return false;
    }
   
    public XmlDocumentReader getReader(){
        // Returns null, so this delegate has no format of its own; the I/O methods consult the
        // parent's reader and writer instead.
        return null;
    }
    
    public XmlDocumentWriter getWriter(){
        return null;
    }

    /*
     * (non-Javadoc)
     * @see motive.ecosystem.IPersistable#postLoad()
     */
    public void postLoad() {
        // do nothing
    }

    /*
     * (non-Javadoc)
     * @see motive.ecosystem.IPersistable#preSave()
     */
    public void preSave() {
        // do nothing
    }

}
