/*
 * Reads an EcoModelReference document against the schema named by XSD. With no object supplied, it
 * returns a newly extracted reference. Otherwise it fills the supplied object in place and returns
 * it.
 */
package motive.ecosystem.xml;

import motive.ecosystem.EcoModelReference;
import motive.ecosystem.xml.schema.EcoModelReferenceComplexType;
import motive.xmlutilities.XmlDocumentReader;

import org.w3c.dom.Document;

public class EcoModelReferenceReader extends XmlDocumentReader
{
    //constants
  // --------------------------------------------------------------------------------------//

  public static final String XSD = "EcoModelReference.xsd";
  
    //instance data
  // --------------------------------------------------------------------------------------//

  protected EcoModelReferenceComplexType modelReferenceSchema = new EcoModelReferenceComplexType();
  
    //initialization
  // --------------------------------------------------------------------------------------//
  
  public static EcoModelReferenceReader newInstance()
  {
    return new EcoModelReferenceReader();
  }

  public EcoModelReferenceReader()
  {
    super(EcoModelReference.class,XSD);
  }
  
    //operations
  // --------------------------------------------------------------------------------------//
  
  protected Object read(Document doc, Object data)
  { 
    if (data == null)
    {
      return modelReferenceSchema.extract(doc, doc.getDocumentElement());
    }
    // The supplied object is passed to extractInto without a cast. Whether it has a fitting type
    // is left to the complex type.
    modelReferenceSchema.extractInto(doc, doc.getDocumentElement(),data);
    return data;
  }

}
