/*
 * Reads an EcoModel document using a complex type held by the reader. With no object supplied, it
 * extracts a new model from the document element. Otherwise it fills the supplied model in place
 * and returns that same object.
 */
package motive.ecosystem.xml;

import motive.ecosystem.EcoModel;
import motive.ecosystem.xml.schema.EcoModelComplexType;
import motive.logging.Log;
import motive.xmlutilities.XmlDocumentReader;

import org.w3c.dom.Document;

public class EcoModelReader extends XmlDocumentReader
{

    //instance data
  // --------------------------------------------------------------------------------------//

  private static final Log log = Log.getLog(EcoModelReader.class);

  /**
   * A single schema instance per reader, reused on every read.
   */
  protected EcoModelComplexType ecoModelSchema = new EcoModelComplexType();
  
    //initialization
  // --------------------------------------------------------------------------------------//
  
  public static EcoModelReader newInstance()
  {
    return new EcoModelReader();
  }

  protected EcoModelReader()
  {
    super(EcoModel.class,"EcoModel.xsd");
  }
  
    //operations
  // --------------------------------------------------------------------------------------//
  
  protected Object read(Document doc, Object data)
  {
    EcoModel model = null;
    if (data == null)
    {
      model = (EcoModel)ecoModelSchema.extract(doc,doc.getDocumentElement());
    }
    else
    {
    	// The supplied object must be an EcoModel, or the cast throws ClassCastException.
    	model = (EcoModel)data;
      ecoModelSchema.extractInto(doc, doc.getDocumentElement(),model);
    }
    return model;
  }

}
