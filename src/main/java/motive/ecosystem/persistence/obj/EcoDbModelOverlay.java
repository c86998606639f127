package motive.ecosystem.persistence.obj;

/**
 * Links a model family to an overlay family: the model's base URI, the overlay's base URI, the
 * kind of link and the model family's name. These are the four values that the IOverlayService
 * model/overlay link methods take.
 */
public class EcoDbModelOverlay extends EcoDbPersisterExt 
{
    
    private String modelBaseURI;
    private String overlayBaseURI;
    private String type;
    private String modelFamilyName;
    
    
    public EcoDbModelOverlay()
    {
        super();
    }

    
    public String getModelBaseURI()
    {
        return modelBaseURI;
    }

    public void setModelBaseURI(String modelBaseURI)
    {
        this.modelBaseURI = modelBaseURI;
    }

    public String getOverlayBaseURI()
    {
        return overlayBaseURI;
    }

    public void setOverlayBaseURI(String overlayBaseURI)
    {
        this.overlayBaseURI = overlayBaseURI;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getModelFamilyName()
    {
        return modelFamilyName;
    }

    public void setModelFamilyName(String modelFamilyName)
    {
        this.modelFamilyName = modelFamilyName;
    }

}
