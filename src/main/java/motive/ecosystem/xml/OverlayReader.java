package motive.ecosystem.xml;

import motive.ecosystem.Overlay;
import motive.ecosystem.xml.schema.EcoModelComplexType;
import motive.ecosystem.xml.schema.OverlayComplexType;
import motive.xmlutilities.XmlDocumentReader;

import org.w3c.dom.Document;

public class OverlayReader extends XmlDocumentReader
{

    //instance data
  // --------------------------------------------------------------------------------------//

  protected OverlayComplexType overlaySchema = new OverlayComplexType();

    //initialization
  // --------------------------------------------------------------------------------------//

  public static OverlayReader newInstance()
  {
    return new OverlayReader();
  }

  protected OverlayReader()
  {
    super(Overlay.class, EcosystemXML.OVERLAY_XSD);
  }

    //operations
  // --------------------------------------------------------------------------------------//

  protected Object read(Document doc, Object data)
  {
    // With no data a new Overlay is built, and its model is found through the model service.
    if (data == null)
    {
      return overlaySchema.extract(doc, doc.getDocumentElement());
    }
    // An overlay that already has its model is read against that model, so no model service is
    // needed. OverlayComplexType clears the shared model when it is done.
    Overlay overlay = (Overlay)data;
    if (overlay.getEcoModel() != null)
    {
      EcoModelComplexType.setModel(overlay.getEcoModel());
    }
    overlaySchema.extractInto(doc, doc.getDocumentElement(), overlay);
    return overlay;
  }

}
