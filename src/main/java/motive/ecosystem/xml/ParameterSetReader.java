package motive.ecosystem.xml;

import motive.ecosystem.ParameterSet;
import motive.ecosystem.xml.schema.ParameterSetComplexType;
import motive.xmlutilities.XmlDocumentReader;

import org.w3c.dom.Document;

public class ParameterSetReader extends XmlDocumentReader
{
    //constants
  // --------------------------------------------------------------------------------------//

  /**
   * The schema of a document whose root is "parameterSet". EcosystemXML has no constant for it.
   */
  public static final String XSD = "ParameterSet.xsd";

    //instance data
  // --------------------------------------------------------------------------------------//

  protected ParameterSetComplexType parameterSetSchema = new ParameterSetComplexType();

    //initialization
  // --------------------------------------------------------------------------------------//

  public static ParameterSetReader newInstance()
  {
    return new ParameterSetReader();
  }

  protected ParameterSetReader()
  {
    super(ParameterSet.class, XSD);
  }

    //operations
  // --------------------------------------------------------------------------------------//

  protected Object read(Document doc, Object data)
  {
    // A new ParameterSet is built when data is null. Otherwise data is filled in place and returned.
    if (data == null)
    {
      return parameterSetSchema.extract(doc, doc.getDocumentElement());
    }
    parameterSetSchema.extractInto(doc, doc.getDocumentElement(), data);
    return data;
  }

}
