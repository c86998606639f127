/*
 * Writes a collection of glossary terms under a new ecoglossary root element that is appended to
 * an empty document. Each term is inserted by its own complex type. The superclass is set up with
 * EcoGlossaryTerm.class and EcoGlossary.xsd.
 */
package motive.ecosystem.xml;

import java.util.Collection;
import java.util.Iterator;

import motive.ecosystem.EcoGlossaryTerm;
import motive.logging.Log;
import motive.xmlutilities.SchemaBoundObject;
import motive.xmlutilities.SchemaComplexTypeAware;
import motive.xmlutilities.XmlDocumentWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class EcoGlossaryWriter extends XmlDocumentWriter
{

    //instance data
  // --------------------------------------------------------------------------------------//
  
  private static final Log log = Log.getLog(EcoGlossaryWriter.class);


  
    //initialization
  // --------------------------------------------------------------------------------------//
  
  public static EcoGlossaryWriter newInstance()
  {
    return new EcoGlossaryWriter();
  }
  
  protected EcoGlossaryWriter()
  {
    super(EcoGlossaryTerm.class,"EcoGlossary.xsd");
  }
  
    //operations
  // --------------------------------------------------------------------------------------//
  
  public void write(Document doc, Object data) 
  {
    // The data must be a Collection, or the cast throws ClassCastException.
    Collection glossary = (Collection)data;
    write(doc, glossary);
  } 
  
  public void write(Document doc, Collection glossary) 
  {
    if (doc == null)
    {
      throw new IllegalArgumentException("Can not write to document because document is null");
    }
    //SHOULD BE PROPERTY
    Element rootElem = doc.createElement("ecoglossary");
    // The root is appended to the Document itself. DOM allows only one document element, so the
    // document must not already have one.
    doc.appendChild(rootElem);
    
    // A null collection throws NullPointerException, and every item must be a SchemaBoundObject.
    // An empty collection leaves just an empty ecoglossary element.
    Iterator it = glossary.iterator();
    while (it.hasNext())
    {
      SchemaBoundObject term = (SchemaBoundObject)it.next();
      SchemaComplexTypeAware schema = term.getComplexType();
      schema.insert(doc,rootElem,term);
    } 
  } 
  
}
