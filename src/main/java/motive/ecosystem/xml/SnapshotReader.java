package motive.ecosystem.xml;

import motive.ecosystem.Snapshot;
import motive.ecosystem.xml.schema.SnapshotComplexType;
import motive.xmlutilities.XmlDocumentReader;

import org.w3c.dom.Document;

public class SnapshotReader extends XmlDocumentReader
{
    //constants
  // --------------------------------------------------------------------------------------//

  /**
   * The schema of a document whose root is "blueprint". EcosystemXML has no constant for it.
   */
  public static final String XSD = "Snapshot.xsd";

    //instance data
  // --------------------------------------------------------------------------------------//

  protected SnapshotComplexType snapshotSchema = new SnapshotComplexType();

    //initialization
  // --------------------------------------------------------------------------------------//

  public static SnapshotReader newInstance()
  {
    return new SnapshotReader();
  }

  protected SnapshotReader()
  {
    super(Snapshot.class, XSD);
  }

    //operations
  // --------------------------------------------------------------------------------------//

  protected Object read(Document doc, Object data)
  {
    // A new Snapshot is built when data is null. Otherwise data is filled in place and returned.
    if (data == null)
    {
      return snapshotSchema.extract(doc, doc.getDocumentElement());
    }
    snapshotSchema.extractInto(doc, doc.getDocumentElement(), data);
    return data;
  }

}
