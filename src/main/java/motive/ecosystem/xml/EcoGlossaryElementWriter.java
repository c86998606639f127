/*
 * Writes one schema-bound object into a DOM document using that object's own complex type. The
 * schema file name comes from the registry in EcoGlossaryElementReader, keyed by the class given
 * at creation.
 */
package motive.ecosystem.xml;

import motive.logging.Log;
import motive.xmlutilities.SchemaBoundObject;
import motive.xmlutilities.SchemaComplexTypeAware;
import motive.xmlutilities.XmlDocumentWriter;

import org.w3c.dom.Document;

public class EcoGlossaryElementWriter extends XmlDocumentWriter
{

    //instance data
  // --------------------------------------------------------------------------------------//
  
  private Class glossaryClass;
  private static final Log log = Log.getLog(EcoGlossaryElementWriter.class);

  
    //initialization
  // --------------------------------------------------------------------------------------//
  
  public static EcoGlossaryElementWriter newInstance(Class clazz,boolean prettyPrint)
  {
    // Pretty printing is set after construction, so the constructor always starts from the
    // superclass default.
    EcoGlossaryElementWriter w = new EcoGlossaryElementWriter(clazz);
    w.setPrettyPrint(prettyPrint);
    return w;
  }

  public static EcoGlossaryElementWriter newInstance(Class clazz)
  {
    return newInstance(clazz,false);
  }
  
  protected EcoGlossaryElementWriter(Class clazz)
  {
		super(clazz,(String)EcoGlossaryElementReader.elementRegistry.get(clazz));
  	glossaryClass = clazz;
  }
  
    //operations
  // --------------------------------------------------------------------------------------//

  public void write(Document doc, Object data) 
  {
    // The data must be a SchemaBoundObject, or the cast fails. The document itself is passed as
    // the parent node for insertion.
    SchemaBoundObject theObject = (SchemaBoundObject)data;
    SchemaComplexTypeAware schema = theObject.getComplexType();
    schema.insert(doc,doc,data);
  } 
  
}
