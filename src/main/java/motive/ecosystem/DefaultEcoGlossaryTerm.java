package motive.ecosystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import motive.ecosystem.persistence.obj.EcoDbGlossary;
import motive.ecosystem.xml.EcoGlossaryReader;
import motive.ecosystem.xml.EcoGlossaryWriter;
import motive.logging.Log;
import motive.utilities.QName;
import motive.xmlutilities.SchemaBoundObject;
import motive.xmlutilities.SchemaBoundObjectDelegate;
import motive.xmlutilities.SchemaComplexTypeAware;
import motive.xmlutilities.XmlDocumentReader;
import motive.xmlutilities.XmlDocumentWriter;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * An implementation of common and logical behavior for ecosystem glossary terms.
 * This implementation is a convenience to avoid replicating a base class or
 * common delegates in all of the glossary items.
 */
public abstract class DefaultEcoGlossaryTerm extends ModelElement implements EcoGlossaryTerm, Comparable,
        IPersistable, SchemaBoundObject
{
    /**
     * Schema binding is delegated here. This object is shared with clones, since clone does not
     * replace it.
     */
    private SchemaBoundObjectDelegate sbod = new SchemaBoundObjectDelegate();

    /**
     * The delegate holds a back reference to this term. clone must give the copy its own delegate
     * and point it back at the copy.
     */
    private PersistableDelegate pd = new PersistableDelegate(this);

    private static final Log log = Log.getLog(DefaultEcoGlossaryTerm.class);

    /** DefaultEcoGlossaryTerm specific attribute for whether the object is the default in the glossary */ 
    public static final String A_ISDEFAULT = "isDefault";
        
    public static final String DEFAULT_NAMESPACE = "http://www.motive.com/contexts/Default";
    
    /**
     * The default constructor. Name and namespace are expected to be set
     * afterwards.
     */
    public DefaultEcoGlossaryTerm() {

    }

    /**
     * Provide common initialization for terms
     */
    public DefaultEcoGlossaryTerm(String name, String namespace) {
        // setNamespace rejects null and empty values, so this constructor throws for them. Only
        // the no-arg constructor can leave the namespace unset.
        setName(name);
        setNamespace(namespace);        
    }

    /**
     * Retrieve the unique key for the content--this key is the
     * name and namespace.
     */
    public String getKey() {
        // The key combines name and namespace. It identifies the term for equals, hashCode,
        // compareTo and the persisted URI.
        return QName.getInstance().toQName(getName(), getNamespace());
    }

    /**
     * Retrieve the namespace for this element.
     */
    public String getNamespace() {
        return (String)getAttribute("namespace");
    }

    /**
     * Set the namespace for this glossary term.
     */
    public void setNamespace(String ns) {
        // Null and "" are both rejected. There is no way to clear the namespace through this
        // setter.
        if (ns == null || ns.length() == 0)
            throw new IllegalArgumentException("EcoGlossaryTerm's require a non-zero length namespace");

        addAttribute("namespace", ns);
    }


    /**
     * Delegates to compareTo(Object other)
     */
    public boolean equals(Object other) {
        // equals(null) is false, and so is an argument that is not a DefaultEcoGlossaryTerm.
        if (!(other instanceof DefaultEcoGlossaryTerm))
            return false;
        return (compareTo(other) == 0);
    }

    /**
     * Hash code derived from the key, which is recomputed on each call.
     */
    public int hashCode() {
        // Uses the same key as equals, so equal terms hash alike. The key is rebuilt on each call,
        // and twice here.
        if (getKey() != null) {
            return getKey().hashCode();
        }
        else {
            return 0;
        }
    }

    /* (non-Javadoc)
     * @see motive.ecosystem.ModelElement#clearAllAttributes()
     */
    public void clearAllAttributes() {
        // Query parameters and business attributes live in the delegate, so they must be cleared
        // along with the model attributes.
        super.clearAllAttributes();
        pd.clearQueryParameters();
        pd.clearBusinessAttributes();
    }

    public List getQueryParamNames() {
        return pd.getQueryParamNames();
    }


    /**
     * Relies on the name and namespace uniquely identifying the object
     * within the ecosystem
     */
    public int compareTo(Object other) {
        // A non-null term compares as less than null.
        if (other == null) {
            return -1;
        }
        if (! (other instanceof DefaultEcoGlossaryTerm))
            throw new IllegalArgumentException("Must compare two EcoGlossary Terms: "
                    + getClass() + " is being compared to " + other.getClass());

        DefaultEcoGlossaryTerm otherType = (DefaultEcoGlossaryTerm) other;

        // Terms with a null key sort after all keyed terms, and two null-key terms compare as
        // equal.
        if (getKey() == null && otherType.getKey() == null) {
            return 0;
        }
        else if (getKey() == null && otherType.getKey() != null) {
            return 1;
        }
        else if (getKey() != null && otherType.getKey() == null) {
            return -1;
        }
        else {
            return getKey().compareTo(otherType.getKey());
        }
    }

    /**
     * Hook called before saving; does nothing by default.
     */
    public void preSave() {

    }


    public String toString() {
        return getName();
    }

    /**
     * @see motive.ecosystem.EcoGlossaryTerm#getIsDefault()
     */
    public boolean getIsDefault() {
        // An absent attribute reads as false.
        Boolean bObj = (Boolean)getAttribute(A_ISDEFAULT);
        if (bObj == null) {
            return false;
        }
        return bObj.booleanValue();
    }

    /**
     * @see motive.ecosystem.EcoGlossaryTerm#setIsDefault(boolean)
     */
    public void setIsDefault(boolean isDefault) {
        addAttribute(A_ISDEFAULT, new Boolean(isDefault));

    }

    /**
     * @return Returns the name of the isDefault attribute.
     */
    public static String getIsDefaultAttribute() {
        return A_ISDEFAULT;
    }


    /**
     *  Business Attributes
     *
     * @see motive.ecosystem.IBuisinessAttributeHolder#addBusinessAttribute(java.lang.String,
     *      java.lang.Object)
     */
    public void addBusinessAttribute(String attrName, Object value) {
        pd.addBusinessAttribute(attrName, value);
    }

    /**
     * @see motive.ecosystem.IBuisinessAttributeHolder#getBusinessAttribute(java.lang.String)
     */
    public Object getBusinessAttribute(String attrName) {
        return pd.getBusinessAttribute(attrName);
    }

    /**
     * @see motive.ecosystem.IBuisinessAttributeHolder#removeBusinessAttribute(java.lang.String)
     */
    public void removeBusinessAttribute(String attrName) {
        pd.removeBusinessAttribute(attrName);
    }


    /* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    public synchronized Object clone() throws CloneNotSupportedException {
        // super.clone is shallow. Name, namespace and isDefault are set again explicitly on the
        // copy.
        DefaultEcoGlossaryTerm clone = (DefaultEcoGlossaryTerm) super.clone();

        clone.setIsDefault(getIsDefault());
        clone.setName(getName());
        clone.setNamespace(getNamespace());
        
        // Without this step both objects would share one delegate whose back reference still
        // points at the original.
        clone.pd = (PersistableDelegate) pd.clone();
        clone.pd.setPersistable(clone);

        return clone;
    }

    /**
     * @see motive.xmlutilities.SchemaBoundObject#getComplexType()
     */
    public SchemaComplexTypeAware getComplexType() {
        return sbod.getComplexType(this);
    }


    /**
     * @see motive.ecosystem.IPersistable#addQueryParameter(java.lang.String,
     *      java.lang.String)
     */
    public void addQueryParameter(String paramName, String paramValue) {
        pd.addQueryParameter(paramName, paramValue);
    }

    /**
     * @see motive.ecosystem.IPersistable#removeQueryParameter(java.lang.String)
     */
    public void removeQueryParameter(String queryName) {
        pd.removeQueryParameter(queryName);
    }


    /**
     * @see motive.ecosystem.IPersistable#getQueryParameter(java.lang.String)
     */
    public String getQueryParameter(String queryName) {
        return pd.getQueryParameter(queryName);
    }

    /**
     * @see motive.ecosystem.IPersistable#init(java.io.InputStream)
     */
    public void init(InputStream stream) throws IOException, SAXException {
        pd.init(stream);
    }

    /**
     * @see motive.ecosystem.IPersistable#write(java.io.OutputStream)
     */
    public void write(OutputStream stream) throws IOException {
        pd.write(stream);
    }


    /**
     * @see motive.ecosystem.IPersistable#getDbId()
     */
    public long getDbId() {
        return pd.getDbId();
    }

    /**
     * @see motive.ecosystem.IPersistable#getDbVersion()
     */
    public int getDbVersion() {
        return pd.getDbVersion();
    }

    /**
     * @see motive.ecosystem.IPersistable#setDbId(long)
     */
    public void setDbId(long dbId) {
        pd.setDbId(dbId);
    }

    /**
     * @see motive.ecosystem.IPersistable#setDbVersion(int)
     */
    public void setDbVersion(int dbVersion) {
        pd.setDbVersion(dbVersion);
    }

    /**
     * @see motive.ecosystem.IPersistable#init(java.io.Reader)
     */
    public void init(Reader reader) throws SAXException, IOException {
        pd.init(reader);
    }

    /**
     * @see motive.ecosystem.IPersistable#write(java.io.Writer)
     */
    public void write(Writer writer) throws IOException {
        pd.write(writer);
    }

    /**
     * @see motive.ecosystem.IPersistable#getCreationDate()
     */
    public Date getCreationDate() {
        return pd.getCreationDate();
    }

    /**
     * @see motive.ecosystem.IPersistable#setCreationDate(java.util.Date)
     */
    public void setCreationDate(Date date) {
        pd.setCreationDate(date);
    }

    /**
     * @see motive.ecosystem.IPersistable#getCreatorId()
     */
    public String getCreatorId() {
        return pd.getCreatorId();
    }

    /**
     * @see motive.ecosystem.IPersistable#setCreatorId(java.lang.String)
     */
    public void setCreatorId(String creatorId) {
        pd.setCreatorId(creatorId);
    }

    /**
     * @see motive.ecosystem.IPersistable#getVersion()
     */
    public String getVersion() {
        return pd.getVersion();
    }

    /**
     * @see motive.ecosystem.IPersistable#setVersion(java.lang.String)
     */
    public void setVersion(String version) {
        pd.setVersion(version);
    }

    /**
     * @see motive.ecosystem.IPersistable#getLastModifiedDate()
     */
    public Date getLastModifiedDate() {
        return pd.getLastModifiedDate();
    }

    /**
     * @see motive.ecosystem.IPersistable#setLastModifiedDate(java.util.Date)
     */
    public void setLastModifiedDate(Date date) {
        pd.setLastModifiedDate(date);
    }

    /*
     * @see motive.xmlutilities.SchemaBoundObject#getReader()
     */
    public XmlDocumentReader getReader () {
        return  EcoGlossaryReader.newInstance(this.getClass());
    }

    /*
     * @see motive.xmlutilities.SchemaBoundObject#getWriter()
     */
    public XmlDocumentWriter getWriter () {
        // Unlike getReader, the writer does not depend on the concrete class.
        return  EcoGlossaryWriter.newInstance();
    }
    
    public Document toDOM() {
        return pd.toDOM();
    }
   
    public String toXML() {
        return pd.toXML();
    }

    public List getBusinessAttributeNames()
    {
        return pd.getBusinessAttributeNames();
    }

    
    /**
     * Provides base implementation so that derived classes may choose to do nothing.
     * @see motive.xmlutilities.SchemaBoundObject#postLoad()
     */
    public void postLoad() {
        
    }
    
    
    /** 
     * Default implementation performs no validation and returns null.
     * @see motive.ecosystem.EcoGlossaryTerm#validateGlossaryData()
     */
    public Collection<ValidationError> validateGlossaryData()
    {      
        // Returns null, not an empty collection, so callers must check for null.
        return null ;
    }        
       
    /**
     * Updates meta data for data bean, which is a representation of this glossary document in the persistence layer. 
     * @param dbGlossary
     */
    public void updateDataBeanMetaProperties(EcoDbGlossary dbGlossary)
    {
        // meta properties
        dbGlossary.setDbId(getDbId());    
        dbGlossary.setDbVersion(getDbVersion());
        dbGlossary.setLastModifiedDate(getLastModifiedDate());
        dbGlossary.setCreatorId(getCreatorId());
        
        
        // business attributes
        List bi = getBusinessAttributeNames();
        // The bean's business attributes are only replaced when this term has at least one.
        // Otherwise the bean keeps whatever map it already had.
        if (bi != null && bi.size() > 0)
        {
            HashMap toMap = new HashMap();
            for (int i=0; i<bi.size(); i++)
            {
                String biName = (String)bi.get(i);
                toMap.put(biName,getBusinessAttribute(biName));    
            }  
            dbGlossary.setBusinessAttributes(toMap);
        }
    }    

    /**
     * 
     * updates with the essential properties from database bean.
     * 
     * @param doc bean from persistence layer to update.     
     * @throws ServiceInvocationException
     */
    public void populateFromDataBean(EcoDbGlossary doc) throws ServiceInvocationException
    {   
        try
        {
            // Null content fails in StringReader. That failure, like any other, is wrapped below.
            String xmlStream = doc.getXmlContent();

            Reader rd = new StringReader(xmlStream);
            
            // init reloads this term's state from the XML. The bean's isDefault is applied only
            // after it, so the stored flag wins over any value in the content.
            init(rd);

            //allow service to impose attribute
            setIsDefault(doc.getIsDefault());
        }
        catch (Exception e)
        {
           // Every exception, checked or runtime, is reported as a ServiceInvocationException with
           // the cause attached.
           throw new ServiceInvocationException("Failed to initialize the object from the database object", e); 
        }
    }
    
    
    /**
     * Copies the essential properties and XML content of this term into the
     * persistence bean. The checked-out flag is not set here.
     * 
     * @param doc bean for persistence layer to update.     
     * @throws ServiceInvocationException
     */
    public void updateDataBean(EcoDbGlossary doc) throws ServiceInvocationException
    {
        try
        {
            doc.setName(getName());
            doc.setDocType(getClass().getName());
            // The modified date is always set to the current time, never copied from this term.
            doc.setLastModifiedDate(new Date());
            // The URI is the name-and-namespace key, so renaming a term changes its stored URI.
            doc.setURI(getKey());
            doc.setCreationDate(getCreationDate());
            doc.setVersion(getVersion());
            doc.setIsDefault(getIsDefault());
            StringWriter sWriter = new StringWriter();
            // The XML content comes from the delegate's writer. Any write failure is wrapped
            // below.
            write(sWriter);
            String stringStream =  sWriter.toString();
            doc.setXmlContent(stringStream);
        }
        catch (Exception e)
        {
           throw new ServiceInvocationException("Failed to create db persistence object", e); 
        }        
        
        
    }

    
}
