/*
 * Base for beans that must be passed as IPersistable but do no XML serialization. Every stream,
 * reader, writer, DOM and XML-string method throws UnsupportedOperationException, and so do the
 * version and creator accessors, while preSave and postLoad return without work. Subclasses
 * override only what they store, such as the creator accessors in EcoDbRevisionHistory, and
 * calling any member left as is fails at runtime. Code that loads by calling init(Reader), as
 * HnSharedFunctionPersister.readFromDataBean does, therefore cannot fill these beans.
 */
package motive.ecosystem.persistence.obj;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

import motive.ecosystem.IPersistable;
import motive.xmlutilities.XmlDocumentReader;
import motive.xmlutilities.XmlDocumentWriter;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class EcoDbPersisterExt extends EcoBase implements IPersistable 
{
	public void write(OutputStream stream) throws IOException 
	{
		// UnsupportedOperationException is unchecked, so it needs no throws clause beyond the
		// declared IOException.
		throw new UnsupportedOperationException() ;
	}
	
    public void init(InputStream stream) throws IOException, SAXException 
    {
    	throw new UnsupportedOperationException() ;
    }
    
    public void write(Writer writer) throws IOException 
    {
    	throw new UnsupportedOperationException() ;
    }
    
    /**
     * initialize the object from either a stream
     * or a reader
     * @param reader
     */
    public void init(Reader reader) throws IOException, SAXException
    {
    	// Throws even though the existing comment describes initialization: nothing here reads the
    	// reader.
    	throw new UnsupportedOperationException() ;
    }
    
    public XmlDocumentReader getReader() 
    {
    	throw new UnsupportedOperationException() ;
    }
    
    public XmlDocumentWriter getWriter() 
    {
    	throw new UnsupportedOperationException() ;
    }
	/**
     * Serialize the document as a DOM.
     */
    public Document toDOM() 
    {
    	throw new UnsupportedOperationException() ;
    }
    
    
    /**
     * Write the document to an XML string
     */
    public String toXML() 
    {
    	throw new UnsupportedOperationException() ;
    }
    
    /**
     * No additional work is needed before saving.
     */
    public void preSave() 
    {
    	return ;
    }
    
    /**
     * Both version accessors throw here. EcoDbRevisionHistory stores its version in modelVersion
     * and versionName instead and does not override these.
     */
    public void setVersion(String version) 
    {
    	throw new UnsupportedOperationException() ;
    }
    
    public String getVersion() 
    {
    	throw new UnsupportedOperationException() ;
    }
    
    public void setCreatorId(String creatorId) 
    {
    	throw new UnsupportedOperationException() ;
    }
    
    
    public String getCreatorId() 
    {
    	throw new UnsupportedOperationException() ;
    }
    
    
    /**
     * Returns without work, so the load lifecycle can call it on these beans without error.
     */
    public void postLoad() 
    {
    	return ;
    }
    
	
	
}
