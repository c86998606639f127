/*
 * Describes one file attached to a blueprint snapshot: its name, description, database identity,
 * timestamps and a byte payload that is fetched on first read. Query parameters and business
 * attributes are forwarded to a PersistableDelegate built around this object. Once setBlueprint
 * has supplied the owning Snapshot, getBlueprintValueForAttachment searches that snapshot's values
 * for the File whose identifier equals this attachment's name. The search walks nested List, Set
 * and Map values in step with each value's list of datatypes.
 */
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
import java.util.Map;
import java.util.Set;

import motive.ecosystem.datatypes.File;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.services.IBlueprintService;
import motive.xmlutilities.XmlDocumentReader;
import motive.xmlutilities.XmlDocumentWriter;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class SnapshotAttachment implements IPersistable {

  /**
   * Plain holder of an attachment's database id, name and description, without payload or
   * timestamps.
   */
  public static class BlueprintAttachmentMetaData {
    public String getName() {
      return name;
    }

    public void setName( String name ) {
      this.name = name;
    }

    public String getDescription() {
      return description;
    }

    public void setDescription( String description ) {
      this.description = description;
    }

    public long getDbId() {
      return dbId;
    }

    public void setDbId( long dbId ) {
      this.dbId = dbId;
    }

    /**
     * Joins the three fields with colons, so dbId 7, name "log" and description "trace" give
     * "7:log:trace"; null fields appear as "null".
     */
    public String toString() {
      return "" + dbId + ":" + name + ":" + description; 
    }

    private long dbId;
    private String name;
    private String description;
  }

  public List getBusinessAttributeNames() {
    return pd.getBusinessAttributeNames();
  }
  
  public long getDbId() {
    return dbId;
  }

  public int getDbVersion() {
    return dbVersion;
  }

  public String getDescription() {
    return description;
  }

  public String getName() {
    return name;
  }

  /**
   * Marks the payload as loaded even when content is null, so a later getByteContent returns it as
   * it is and does not call the blueprint service.
   */
  public void setByteContent( byte[] content ) {
    if ( contentLoaded == false ) {
      contentLoaded = true;
    }
    byteContent = content;
  }

  /**
   * On a read before any content was set, this attachment is passed to the blueprint service for
   * the discovery domain to load the payload; the result is whatever byteContent holds after that
   * call.
   */
  public byte[] getByteContent() {
    if ( contentLoaded == false ) {
      // the payload is loaded lazily through the blueprint service
      IBlueprintService blueprintService = EcoServicesManager.getInstance().getBlueprintService( "domain.ecosystem.discovery" );
      blueprintService.loadBlueprintAttachmentPayload( this );
    }
    return byteContent;
  }

  public void setDbId( long dbId ) {
    this.dbId = dbId;
  }

  public void setDbVersion( int dbVersion ) {
    this.dbVersion = dbVersion;
  }

  public void setDescription( String description ) {
    this.description = description;
  }

  public void setName( String name ) {
    this.name = name;
  }

  public Date getCreationDate() {
    return creationDate;
  }

  public Date getLastModifiedDate() {
    return lastModifiedDate;
  }

  public void setCreationDate( Date date ) {
    this.creationDate = date;
  }

  public void setLastModifiedDate( Date date ) {
    this.lastModifiedDate = date;
  }

  public void postLoad() {};

  public void preSave() {};

  public void write(OutputStream ostream) throws IOException {};

  public void init(InputStream istream) throws IOException,
      SAXException {};

  public void write(Writer writer) throws IOException {};

  public void init(Reader reader) throws IOException, SAXException {};

  public XmlDocumentReader getReader() {
    return null;
  }

  public XmlDocumentWriter getWriter() {
    return null;
  }

  public String getVersion() {
    return null;
  }

  public String getCreatorId() {
    return null;
  }

  public void setVersion(String version) {};

  public void setCreatorId(String creatorId) {};

  public String toXML() {
    return null;
  }

  public Document toDOM() {
    return null;
  }

  public void addQueryParameter(String queryName, String queryValue) {
    pd.addQueryParameter(queryName, queryValue);
  }

  public boolean supportsQueryParams() {
    return true;
  }

  public void removeQueryParameter(String queryName) {
    pd.removeQueryParameter(queryName);
  }

  public String getQueryParameter(String queryName) {
    return pd.getQueryParameter(queryName);
  }

  public void addBusinessAttribute(String attributeName, Object attributeValue) {
    pd.addBusinessAttribute(attributeName, attributeValue);
  }

  public Object getBusinessAttribute(String attributeName) {
    return pd.getBusinessAttribute(attributeName);
  }

  public void removeBusinessAttribute(String attributeName) {
    pd.removeBusinessAttribute(attributeName);
  }

  public List getQueryParamNames() {
    return pd.getQueryParamNames();
  }

  private String name;
  private String description;
  private byte[] byteContent;

  /**
   * Starts at -1 until setDbId assigns a value.
   */
  private long dbId = -1;
  private int dbVersion;
  private Date creationDate;
  private Date lastModifiedDate;
  private boolean contentLoaded = false;

  /**
   * Holds the query parameters and business attributes that the forwarding methods read and
   * change.
   */
  private PersistableDelegate pd = new PersistableDelegate(this);
  private Snapshot blueprint; 

  /**
   * Requires setBlueprint to have been called first. Values whose object is null are skipped. The
   * search stops at the first match, in the order the snapshot's getAllValues returns values, and
   * returns null when no value holds a matching File.
   */
  public File getBlueprintValueForAttachment() {
    File foundFile = null;
    Collection allValues = blueprint.getAllValues();
    Iterator iter = allValues.iterator();
    while (iter.hasNext()) {
      SnapshotValue value = (SnapshotValue) iter.next();
      Object bpObject = value.getValue();
      if (bpObject != null) {
        List dataTypes = value.getValueTypes();
        foundFile = findFile(bpObject, dataTypes, 0);
        if (foundFile != null)
          break;
      }
    }
    return foundFile;
  }

  public Snapshot getBlueprint() {
    return this.blueprint;
  }

  public void setBlueprint(Snapshot blueprint) {
    this.blueprint = blueprint;
  }

  /**
   * dataTypes describes the nesting of a value level by level, and currentDataTypeIndex is the
   * level of bpObject. For types [List, attachment], the list at index 0 is searched element by
   * element at index 1, where each element is cast to File and its identifier compared with
   * getName(). An index past the end ends the branch with null.
   */
  private File findFile(Object bpObject, List dataTypes, int currentDataTypeIndex) {
    if (currentDataTypeIndex >= dataTypes.size())
      return null;
    PropertyDatatype dataType = (PropertyDatatype) dataTypes.get(currentDataTypeIndex);
    // An attachment whose identifier does not match falls through to the container checks below.
    if (dataType.isAttachment()) {
      File aFile = (File) bpObject;
      if (aFile.getIdentifier().equals(getName()))
        return aFile;
    }
    String pdName = dataType.getName();
    if (pdName != null) {
      if (pdName.equals("List")) {
        List listValue = (List) bpObject;
        return findFileFromCollection(listValue.iterator(), dataTypes, currentDataTypeIndex + 1);
      }
      else if (pdName.equals("Set")) {
        Set setValue = (Set) bpObject;
        return findFileFromCollection(setValue.iterator(), dataTypes, currentDataTypeIndex + 1);
      }
      else if (pdName.equals("Map")) {
        // Only the map's values are searched; keys are never examined.
        Map mapValue = (Map) bpObject;
        
        if (mapValue.values() != null) {
          return findFileFromCollection(mapValue.values().iterator(), dataTypes,
              currentDataTypeIndex + 1);
        }
        else
          return null;
      }
    }
    return null;
  }

  /**
   * Tries each element at the same nesting level and returns the first File found, or null once
   * the iterator is exhausted.
   */
  private File findFileFromCollection(Iterator iter, List dataTypes, int currentDataTypeIndex) {
    while (iter.hasNext()) {
      Object bpObject = iter.next();
      File foundFile = findFile(bpObject, dataTypes, currentDataTypeIndex);
      if (foundFile != null)
        return foundFile;
    }
    return null;
  }

}
