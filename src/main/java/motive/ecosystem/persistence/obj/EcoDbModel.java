/*
 * Database bean for a model record, identified by URI through EcoUriBase. It carries XML content,
 * a document type, a type id, an overlay type key, a base URI and the name of the current editor.
 * EcoDbBlueprint refers to it, and all members are unchecked accessors.
 */
package motive.ecosystem.persistence.obj;

public class EcoDbModel extends EcoUriBase 
{
    
    private String docType;
    private String typeId;
    private String overlayTypeKey;
    private String xmlContent;
    /**
     * Kept apart from the URI inherited from EcoUriBase. Nothing here derives one from the other,
     * so each must be set on its own.
     */
    private String baseURI;
    
    /**
     * A plain string that nothing in this class sets, clears or checks.
     */
    private String currentEditor;
    
   
    
    public String getDocType()
    {
        return docType;
    }

    public void setDocType(String docType)
    {
        this.docType = docType;
    }

    public String getXmlContent()
    {
        return xmlContent;
    }

    public void setXmlContent(String xmlContent)
    {
        this.xmlContent = xmlContent;
    }
    
    public String getTypeId()
    {
        return typeId;
    }

    public void setTypeId(String typeId)
    {
        this.typeId = typeId;
    }

    public String getOverlayTypeKey()
    {
        return overlayTypeKey;
    }

    public void setOverlayTypeKey(String overlayTypeKey)
    {
        this.overlayTypeKey = overlayTypeKey;
    }
    
    
    public String getCurrentEditor()
    {
        return currentEditor;
    }

    public void setCurrentEditor(String currentEditor)
    {
        this.currentEditor = currentEditor;
    }

    public String getBaseURI()
    {
        return baseURI;
    }

    public void setBaseURI(String baseURI)
    {
        this.baseURI = baseURI;
    }
}
