/*
 * Holds a keystore location, keystore bytes, a signing alias and a password kept in encrypted
 * form, and persists them as a small XML document. write builds a SecurityCertInfo root with an id
 * attribute from dbId and keystoreLocation, alias and passwd child elements, and init reads the
 * same shape back, so the two must change together. The password is encrypted and decrypted by
 * PBECrypt with the cvsinfo constant as passphrase, and the clear text is cached after first use.
 * Most other IPersistable members store nothing and return null or empty lists.
 */
package motive.ecosystem.servicemgmt;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import motive.ecosystem.IPersistable;
import motive.ecosystem.UID;
import motive.logging.Log;
import motive.utilities.PBECrypt;
import motive.xmlutilities.DOMUtilities;
import motive.xmlutilities.SchemaValidatingDOMParser;
import motive.xmlutilities.XmlDocumentReader;
import motive.xmlutilities.XmlDocumentWriter;

import org.apache.xml.serialize.OutputFormat;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * This class holds information about the keystore and credentials for usage in signing
 * jar files.
 *
 */
public class SecurityCertInfo implements IPersistable {

    private static final Log log = Log.getLog(SecurityCertInfo.class);
    private static final String A_ID = "id";
    private static final String CHARSET_ENCODING = "UTF8";
    private static final String cvsinfo = "fountainhead/SecurityCertInfo v1.2 3/22/2005";

    /**
     * Set to a fresh UID.newID() value in the constructor; write does not emit it and init does
     * not read it.
     */
    private String uid;
    private String keystoreLocation;
    /**
     * Held only in memory, because write and init do not carry the keystore bytes.
     */
    private byte[] keystoreData;
    private String alias;
    /**
     * Base64 text produced by PBECrypt; this is what write emits as passwd and what init restores.
     */
    private String encrypted_password;

    /**
     * Cache of the decrypted password: setPassword fills it directly, getDecryptedPassword fills
     * it on first call and setEncryptedPassword clears it.
     */
    private String clear_password = null;

    /**
     * Stays -1 until set, so an object with no database id serializes with id="-1".
     */
    private long dbId = -1;
    private int dbVersion;

    /**
     * Default Constructor
     */
    public SecurityCertInfo() {
         super( );
         uid = UID.newID();
    }


    /**
     * Name and description are not stored: the getters return null and the setters discard their
     * argument.
     */
    public String getName() {
        return null;
    }

    public String getDescription() {
        return null;
    }

    public void setName( String name ) {
    }

    public void setDescription(String description) {
    }


    /* (non-Javadoc)
     * @see motive.ecosystem.IPersistable#write(java.io.OutputStream)
     */
    @Override
    public void write(OutputStream stream) throws IOException {
        try {
            Document doc = DOMUtilities.createEmptyDocument();
            Element elem = DOMUtilities.insertElement( doc, doc, "SecurityCertInfo" );
            // dbId is written as decimal text so that init can read it back with Long.parseLong.
            Attr domAttr = DOMUtilities.createAttribute( doc, A_ID, getDbId()+"" );
            elem.setAttributeNode( domAttr );
            DOMUtilities.insertElement( doc, elem, "keystoreLocation", getKeystoreLocation() );
            DOMUtilities.insertElement( doc, elem, "alias", getAlias() );
            // Only the encrypted form is written; the clear password never appears in the output.
            DOMUtilities.insertElement( doc, elem, "passwd", encrypted_password );

            OutputFormat format = DOMUtilities.createReadableOutputFormat(doc);
            DOMUtilities.serialize( doc, format, stream );
                    
        } catch (ParserConfigurationException ee) {
            throw new RuntimeException( ee);   //lets not hide this under the rug
        }    
    }


    /* (non-Javadoc)
     * @see motive.ecosystem.IPersistable#init(java.io.InputStream)
     */
    @Override
    public void init(InputStream stream) throws IOException, SAXException {
        // Parsed without validation, so the presence and order of elements are not checked here.
        SchemaValidatingDOMParser parser = SchemaValidatingDOMParser.newInstance( null, null);
        parser.setValidating(false);

        Document doc = parser.parse( stream );
        Element rootElement = doc.getDocumentElement();
        
        String id = DOMUtilities.readAttrFromNode( rootElement, A_ID );
        // If the id text is not a decimal long, Long.parseLong throws NumberFormatException.
        setDbId( Long.parseLong(id) );
        
        Node attrNode = null;
        attrNode = DOMUtilities.readNodeByName(doc, rootElement, "keystoreLocation");
        setKeystoreLocation( DOMUtilities.readTextFromNode( doc, attrNode) );
        
        attrNode = DOMUtilities.readNodeByName( doc, rootElement, "alias" );
        setAlias( DOMUtilities.readTextFromNode( doc, attrNode)) ;
        
        attrNode = DOMUtilities.readNodeByName( doc, rootElement, "passwd" );
        // The passwd text is stored as is, and decryption waits until getDecryptedPassword is
        // called.
        encrypted_password = DOMUtilities.readTextFromNode( doc, attrNode);
    }


    /* (non-Javadoc)
     * @see motive.ecosystem.IPersistable#write(java.io.Writer)
     */
    @Override
    public void write(Writer writer) throws IOException {
        // Builds the same document as write(OutputStream) but sends it to a character writer
        // instead of a byte stream.
        try {
            Document doc = DOMUtilities.createEmptyDocument();
            Element elem = DOMUtilities.insertElement( doc, doc, "SecurityCertInfo" );
            Attr domAttr = DOMUtilities.createAttribute( doc, A_ID, getDbId()+"" );
            elem.setAttributeNode( domAttr );
            DOMUtilities.insertElement( doc, elem, "keystoreLocation", getKeystoreLocation() );
            DOMUtilities.insertElement( doc, elem, "alias", getAlias() );
            DOMUtilities.insertElement( doc, elem, "passwd", encrypted_password );

            OutputFormat format = DOMUtilities.createReadableOutputFormat(doc);
            DOMUtilities.serialize( doc, format, writer);
        } catch( ParserConfigurationException ee) {
            throw new RuntimeException( ee);   //lets not hide this under the rug
        }    
    }


    /* (non-Javadoc)
     * @see motive.ecosystem.IPersistable#init(java.io.Reader)
     */
    @Override
    public void init(Reader reader) throws IOException, SAXException {
        // Reads character input the same way init(InputStream) reads bytes; both must expect the
        // elements that write produces.
        SchemaValidatingDOMParser parser = SchemaValidatingDOMParser.newInstance( null, null);
        parser.setValidating(false);

        Document doc = parser.parse( reader );
        Element rootElement = doc.getDocumentElement();
        
        String id = DOMUtilities.readAttrFromNode( rootElement, A_ID );
        setDbId( Long.parseLong(id) );
        
        Node attrNode = null;
        attrNode = DOMUtilities.readNodeByName(doc, rootElement, "keystoreLocation");
        setKeystoreLocation( DOMUtilities.readTextFromNode( doc, attrNode) );
        
        attrNode = DOMUtilities.readNodeByName( doc, rootElement, "alias" );
        setAlias( DOMUtilities.readTextFromNode( doc, attrNode)) ;
        
        attrNode = DOMUtilities.readNodeByName( doc, rootElement, "passwd" );
        encrypted_password = DOMUtilities.readTextFromNode( doc, attrNode);
    }

    /**
     * Version, creator and dates are not kept: these setters ignore their input and the matching
     * getters return null.
     */
    @Override
    public void setVersion(String version) {
        
    }
    
    @Override
    public void setCreatorId(String creatorId) {
        
    }
    
    @Override
    public void setCreationDate(Date creationDate) {
    }
    
    @Override
    public void setLastModifiedDate(Date lastModifiedDate) {
        
    }
    
    @Override
    public String getVersion() {
        return null;
    }
    
    @Override
    public java.util.Date getCreationDate() {
        return null;
    }
    
    @Override
    public java.util.Date getLastModifiedDate() {
        return null;
    }
    
    @Override
    public String getCreatorId() {
        return null;
    }


    /* (non-Javadoc)
     * @see motive.ecosystem.IPersistable#getReader()
     */
    @Override
    public XmlDocumentReader getReader() {
        // No reader, writer, DOM or XML string form is provided, so this object is persisted only
        // through write and init.
        return null;
    }


    /* (non-Javadoc)
     * @see motive.ecosystem.IPersistable#getWriter()
     */
    @Override
    public XmlDocumentWriter getWriter() {
        return null;
    }


    /* (non-Javadoc)
     * @see motive.ecosystem.IPersistable#toDOM()
     */
    @Override
    public Document toDOM() {
        return null;
    }


    /* (non-Javadoc)
     * @see motive.ecosystem.IPersistable#toXML()
     */
    @Override
    public String toXML() {
        return null;
    }
    
    
    /* (non-Javadoc)
     * @see motive.ecosystem.IPersistable#preSave()
     */
    @Override
    public void preSave() {
        //not used
        
    }
    
    
    public String getAlias() {
        return alias;
    }

    public void setAlias(String newAlias) {
        this.alias = newAlias;
    }

    
    /**
     * Returns null when no encrypted password exists and the cached clear text when present.
     * Otherwise it decrypts once with the cvsinfo passphrase and caches the result for later
     * calls. Any decryption failure is logged as fatal and rethrown as a RuntimeException.
     */
    public String getDecryptedPassword() {
        if( encrypted_password == null ) return null;
        if( clear_password != null ) return clear_password;

        try {
           if( encrypted_password != null ) {
               clear_password = new PBECrypt(cvsinfo.toCharArray()).base64DecodeDecrypt(encrypted_password);
           }

            return clear_password;
        }
        catch( Exception e ) {
            log.fatal(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * The bytes are decoded with the platform default charset and taken as the encrypted text.
     * Clearing clear_password makes the next getDecryptedPassword call decrypt the new value.
     */
    public void setEncryptedPassword(byte[] bites) {
        this.clear_password = null;
        this.encrypted_password = new String(bites);
    }

    /**
     * Rejects null and sets a default alias when none is set. It then stores the clear text and
     * its encrypted form together, so the cache and the persisted value match.
     */
    public void setPassword(String msPassword) {
        if( msPassword == null ) 
            throw( new java.lang.RuntimeException("password cant be null string") );
        
        if( this.alias == null )  alias = "motive"; // default alias
        
        try {
            this.clear_password = msPassword;
            this.encrypted_password = new PBECrypt(cvsinfo.toCharArray()).encryptBase64Encode(msPassword);
        }
        catch( Exception e ) {
            log.fatal(e);
            throw new RuntimeException(e);
        }
    }
    
    
    public byte[] getKeystoreData() {
        return keystoreData;
    }

    public void setKeystoreData(byte[] bs) {
        this.keystoreData = bs;
    }

    public String getKeystoreLocation() {
        return keystoreLocation;
    }

    public void setKeystoreLocation(String location) {
        this.keystoreLocation = location;
    }


    /**
     * Returns the encrypted text, not the clear password, as bytes in the platform default
     * charset, the same form setEncryptedPassword accepts.
     */
    public byte[] getPassword() {
        return encrypted_password.getBytes();
    }



    @Override
    public long getDbId() {
        return dbId;
    }

    @Override
    public void setDbId(long dbId) {
        this.dbId = dbId;
    }

    @Override
    public int getDbVersion() {
        return dbVersion;
    }

    @Override
    public void setDbVersion(int dbVersion) {
        this.dbVersion = dbVersion;
    }
	
    @Override
    public void addQueryParameter(java.lang.String paramName, java.lang.String paramValue) {
    	
    }
    
    /**
     * Returns true, while the query-parameter methods below store nothing.
     */
    @Override
    public boolean supportsQueryParams() {
        return true;
    }
    
    @Override
    public void removeQueryParameter(java.lang.String queryName) {
    	
    }
    
    /**
     * Query parameters are not stored; always returns <code>null</code>.
     * 
     * @param queryName
     * @return <code>null</code>
     */
    @Override
    public java.lang.String getQueryParameter(java.lang.String queryName) {
        
        return null;
    }
    
    /**
     * Returns an immutable list of string query parameter names.
     * 
     * @return an empty list
     */
    @Override
    public List getQueryParamNames() {
        
        return Collections.EMPTY_LIST;
    }
    
    /**
     * Business attributes are not stored; this does nothing.
     * 
     * @param attrName the attribute name 
     * @param attr the attribute value
     */
    @Override
    public void addBusinessAttribute(String attrName, Object attr) {
    }
    
    /**
     * Business attributes are not stored; always returns <code>null</code>.
     * 
     * @param attrName the attribute name 
     * @return <code>null</code>
     */
    @Override
    public Object getBusinessAttribute(String attrName) {
        return null;
    }
    
    /**
     * Business attributes are not stored; this does nothing.
     * 
     * @param attrName the attribute name
     */
    @Override
    public void removeBusinessAttribute(String attrName) {
    }
    
    
    /**
     * Returns an immutable list of business attribute names.
     * 
     * @return an empty list
     */
    @Override
    public List getBusinessAttributeNames() {
        return Collections.EMPTY_LIST;
    }


	@Override
	public void postLoad() {
		
	}
}
