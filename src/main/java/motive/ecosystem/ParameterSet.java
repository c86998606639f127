package motive.ecosystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import motive.ecosystem.xml.ParameterSetReader;
import motive.ecosystem.xml.ParameterSetWriter;
import motive.ecosystem.xml.schema.ParameterSetComplexType;
import motive.xmlutilities.SchemaBoundObject;
import motive.xmlutilities.SchemaComplexTypeAware;
import motive.xmlutilities.XmlDocumentReader;
import motive.xmlutilities.XmlDocumentWriter;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

 /**
 * This guy represents a set of parameter values.
 */
public class ParameterSet  extends ModelElement implements IPersistable, SchemaBoundObject {
    /**
     * These are attribute keys. The scope and session context id are stored as model attributes,
     * not as fields.
     */
    public static final String ATTR_SCOPE = "scope";
    public static final String ATTR_SESSIONCONTEXT_ID = "sessionContextId";
    
    /**
     * The values represented in this ParameterSet.  protected
     */
    protected SnapshotItemStorage values;
    
    
    /**
     * The delegate, which handles the Persistable interface.
     */
    private PersistableDelegate pd = new PersistableDelegate(this);
    
    /**
     * The snapshot values are kept apart from the attributes, in their own storage.
     */
    public ParameterSet() {
        values = new SnapshotItemStorage();
    }

    /**
     * Sets the storage-updated flag of the stored values.
     * @param flag - update storage
     */
    public void setStorageUpdate(boolean flag){
        // Writes the flag straight into the value storage. Nothing in this class changes it when
        // values are added or removed.
        values.storageUpdated = flag;
    }
    
    /** are any of the values updated for this snapshot
     */
    public boolean isStorageUpdated(){
        return values.storageUpdated;
    }
    
    /**
     * Stores a SnapshotValue in this ParameterSet.  This may not be the SnapshotValue that was loaded
     * or retrieved from the database; it may be a clone that was modified. 
     */
    public void memorizeValue(SnapshotValue value) {
        values.putItem(value);
    }
    
    /**
     * Stores multiple SnapshotValues in this ParameterSet.
     */
    public void memorizeValues(Vector values) {
        // The parameter hides the values field, so the loop walks the argument. Each element must
        // be a SnapshotValue, or the cast throws ClassCastException. An empty vector changes
        // nothing.
        for (Iterator it = values.iterator(); it.hasNext(); ) {
            SnapshotValue val = (SnapshotValue)it.next();
            memorizeValue(val);
        }
    }
    
    /**
     * @param modelRefId The ModelRef of the value.
     * @param clusterId The ClusterId of the value.
     * @return true if there is a matching SnapshotValue stored in this ParameterSet.
     */
    public boolean hasMemorizedValue(String modelRefId, String clusterId) {
        return values.hasValue(modelRefId, clusterId);
    }

    /**
     * @param modelRefId The ModelRef of the values.
     * @return true if there is at least one matching SnapshotValue stored in
     * this ParameterSet.
     */
    public boolean hasMemorizedValues(String modelRefId) {
        return values.hasValues(modelRefId);
    }
    /**
     * @param modelRefId The ModelRef of the values.
     * @return A Collection of matching SnapshotValues.
     */
    public Collection getMemorizedValues(String modelRefId) {
        return values.getItems(modelRefId);
    }
    
    /**
     * @param modelRefId The ModelRef of the value.
     * @param clusterId The ClusterId of the value.
     * @return The matching SnapshotValue, or null.
     */
    public ISnapshotItem getMemorizedValue(String modelRefId, String clusterId) {
        return values.getItem(modelRefId, clusterId);
    }

    
    public Collection getAllMemorizedValues() {
        return values.getAllItems();
    }
  
    /**
     * Removes a value from the parameter set.
     * @param si the snapshot item to remove
     */
    public void removeValue(ISnapshotItem si) {
        values.removeItem(si);
    }
    
    
    	/**
	 * Returns the scope.  The scope can be one of the following:
	 * "Resource", "Environment", "Session"
	 * 
     * @return scope string.
	 */
    public String getScope() {
        return (String) this.getAttribute(ATTR_SCOPE);
    }
    
    	/**
	 * Sets the scope.  The scope can be one of the following:
	 * "Resource", "Environment" (also given as "Model"), "Session"
	 * 
	 * @param scope string.
	 */
    public void setScope(String scope) {
        // A null scope is ignored and the previous scope stays.
        if(scope == null)
            return;

        // "Model" is stored as "Environment", so getScope never returns "Model" after this setter.
        if (scope.equals("Environment") || scope.equals("Model")) {
            addAttribute(ATTR_SCOPE, "Environment");
        } else if ( scope.equals("Resource")) {
            addAttribute(ATTR_SCOPE, "Resource");
        } else if ( scope.equals("Session")) {
            // Any other value, including differently cased ones such as "session", is silently
            // ignored and the previous scope stays.
            addAttribute(ATTR_SCOPE, "Session");
        }
    }
    
    /**
     * <code>return</code>  true if this set's scope matches the passed scope.
     */
    public boolean isScopedTo(String scope){
        // Exact, case-sensitive match against the stored scope. After setScope("Model"),
        // isScopedTo("Environment") is true and isScopedTo("Model") is false. A set with no scope
        // matches nothing.
        return (getScope() != null && getScope().equals(scope));
    }
    
    
    
    public String getModelInstanceRefId() {
        return (String) getAttribute("modelInstanceRefId");
    }

    public void setModelInstanceRefId(String modelInstanceRefId) {
        addAttribute("modelInstanceRefId", modelInstanceRefId);
    }
    
    public boolean hasModelInstanceRefId(){
       // True only when the attribute is present. An empty string still counts as present.
       return (getModelInstanceRefId() != null);
    }
    
    
    public boolean hasSessionId(){
       return ((getSessionId() != null));
    }
    public String getSessionId(){
        // The session id is an alias: both accessor pairs read and write the same sessionContextId
        // attribute.
        return getSessionContextId();
    }
    public void setSessionId(String sessionId){
        setSessionContextId(sessionId);
    }
 
    
    /**
     * @see motive.ecosystem.IPersistable#init(java.io.InputStream)
     */
    public void init(InputStream stream) throws IOException, SAXException {
        // Persistence goes through the delegate, which reads and writes through this set's own
        // reader and writer.
        pd.init(stream);
    }

    /**
     * @see motive.ecosystem.IPersistable#write(java.io.OutputStream)
     */
    public void write(OutputStream stream) throws IOException {
        pd.write(stream);
    }

    public long getDbId() {
        return pd.getDbId();
    }

    public int getDbVersion() {
        return pd.getDbVersion();
    }

    public void setDbId(long l) {
        pd.setDbId(l);
    }

    public void setDbVersion(int i) {
        pd.setDbVersion(i);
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
    public void setCreatorId(String string) {
        pd.setCreatorId(string);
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
    public void setVersion(String string) {
        pd.setVersion(string);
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

    public synchronized Object clone() throws CloneNotSupportedException {
        // The delegate is cloned and then pointed back at the copy. Otherwise the copy's delegate
        // would still read into and write out the original set.
        ParameterSet clone = (ParameterSet) super.clone();
        clone.pd = (PersistableDelegate) pd.clone();
        clone.pd.setPersistable(clone);
        clone.values = new SnapshotItemStorage();
        for (Iterator it = values.getAllItems().iterator(); it.hasNext(); ) {
            clone.memorizeValue((SnapshotValue) it.next());
        }
        clone.values.storageUpdated = values.storageUpdated;
        return clone;
    }
    /**
     * @see motive.ecosystem.IPersistable#preSave()
     */
    public void preSave() {
        // do nothing
    }
    
    public XmlDocumentReader getReader() {
        // A new reader is made on every call. The same holds for the writer and the complex type
        // below.
        return ParameterSetReader.newInstance();
    }

    public XmlDocumentWriter getWriter() {
        return ParameterSetWriter.newInstance();
    }

    public Document toDOM() {
        return pd.toDOM();
    }
    public String toXML() {
        return pd.toXML();
    }
    /*
     * (non-Javadoc)
     * @see motive.xmlutilities.SchemaBoundObject#getComplexType()
     */
    public SchemaComplexTypeAware getComplexType() {
        return new ParameterSetComplexType();
    }
    

    public String getSessionContextId() {
        return (String) getAttribute(ATTR_SESSIONCONTEXT_ID);
    }

    public void setSessionContextId(String sessionContextId) {
        addAttribute(ATTR_SESSIONCONTEXT_ID, sessionContextId);
    }

    /**
     * @see motive.ecosystem.IPersistable#getBusinessAttributeNames()
     */
    public List getBusinessAttributeNames() {
        return pd.getBusinessAttributeNames();
    }
    
    public void addQueryParameter(String param, String paramValue) {
        pd.addQueryParameter(param, paramValue);
    }
    public void removeQueryParameter(String queryName) {
        pd.removeQueryParameter(queryName);
    }
    public String getQueryParameter(String queryName) {
        return pd.getQueryParameter(queryName);
    }
    public void addBusinessAttribute(String attrName, Object value) {
        pd.addBusinessAttribute(attrName, value);
    }
    public Object getBusinessAttribute(String attrName) {
        return pd.getBusinessAttribute(attrName);
    }
    public void removeBusinessAttribute(String attrName) {
        pd.removeBusinessAttribute(attrName);
    }
    public List getQueryParamNames() {
        return pd.getQueryParamNames();
    }
    
     /**
      * Nothing needs rebuilding after load.
      */
     public void postLoad() {
     }
}
