/*
 * Database bean for a blueprint record. It is identified by URI through EcoUriBase and holds an
 * XML document string, a document type, an integer classification and two case identifiers, and it
 * refers to one EcoDbModel. It only holds state: every member is a plain getter or setter with no
 * checks.
 */
package motive.ecosystem.persistence.obj;

public class EcoDbBlueprint extends  EcoUriBase 
{
   

    private String xmlContent;
    private String docType;
    
    
    /**
     * Holds the associated model object itself, not its URI, and stays null until set.
     */
    private EcoDbModel model;
    
    /**
     * Primitive int, so an unset classification reads as 0 rather than null.
     */
    private int classification;
    
    private String externalCaseId;
    private String secondaryCaseId;
    
    
    
    public String getDocType()
    {
        return docType;
    }

    public void setDocType(String docType)
    {
        this.docType = docType;
    }

    

    public EcoDbModel getModel()
    {
        return model;
    }

    public void setModel(EcoDbModel model)
    {
        this.model = model;
    }

    public int getClassification()
    {
        return classification;
    }

    public void setClassification(int classification)
    {
        this.classification = classification;
    }
    
    
    public String getXmlContent()
    {
        return xmlContent;
    }

    public void setXmlContent(String xmlContent)
    {
        this.xmlContent = xmlContent;
    }

    
    public String getExternalCaseId()
    {
        return externalCaseId;
    }

    public void setExternalCaseId(String externalCaseId)
    {
        this.externalCaseId = externalCaseId;
    }

    public String getSecondaryCaseId()
    {
        return secondaryCaseId;
    }

    public void setSecondaryCaseId(String secondaryCaseId)
    {
        this.secondaryCaseId = secondaryCaseId;
    }
    
}
