/*
 * Database bean for a glossary row. It holds the term's XML content, a document type and a default
 * flag, and HnSharedFunctionPersister parses the XML into a term and copies the flag onto it.
 */
package motive.ecosystem.persistence.obj;

public class EcoDbGlossary extends EcoUriBase 
{
    public EcoDbGlossary()
    {
    }
    
  
    /**
     * Starts as false for a new bean, so a term counts as non-default unless the row sets it.
     */
    private boolean isDefault;
    private String docType;
    private String xmlContent;
   
    public String getDocType()
    {
        return docType;
    }

    public void setDocType(String docType)
    {
        this.docType = docType;
    }
    
    public boolean getIsDefault()
    {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault)
    {
        this.isDefault = isDefault;
    }

    public String getXmlContent()
    {
        return xmlContent;
    }

    public void setXmlContent(String xmlContent)
    {
        this.xmlContent = xmlContent;
    }
}
