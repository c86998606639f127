/*
 * Database bean for one revision-history entry. It records the model by base URI, URI and an
 * associated model URI, along with the model version and version name, the creator and comments.
 * It inherits EcoDbPersisterExt so it can be passed as IPersistable, but it overrides only the
 * creator accessors, so getVersion, setVersion and the serialization methods still throw.
 */
package motive.ecosystem.persistence.obj;

public class EcoDbRevisionHistory extends EcoDbPersisterExt 
{
    
    private String modelBaseURI;
    private String modelURI;
    /**
     * Stored as a URI string even though the setter's parameter name says id. The setter copies
     * the value unchanged.
     */
    private String associatedModelURI;
   
    /**
     * This field is separate from the inherited getVersion and setVersion, which still throw on
     * this class.
     */
    private String modelVersion;
    private String versionName;
    
    private String creatorId;
    private String comments;
    
    
    public EcoDbRevisionHistory()
    {
        super();
    }


    
    public String getComments()
    {
        return comments;
    }
    
    public void setComments(String comment)
    {
        comments = comment;
    }
    
    /**
     * Overrides the parent accessor that throws, so the creator id is stored and read like any
     * other field.
     */
    public String getCreatorId() 
    {
        return creatorId;
    }
     
    public void setCreatorId(String creatorId) 
    {
        this.creatorId = creatorId;
    }    
    

    public String getModelBaseURI()
    {
        return modelBaseURI;
    }

    public void setModelBaseURI(String modelBaseURI)
    {
        this.modelBaseURI = modelBaseURI;
    }

    public String getModelURI()
    {
        return modelURI;
    }

    public void setModelURI(String modelURI)
    {
        this.modelURI = modelURI;
    }

    public String getModelVersion()
    {
        return modelVersion;
    }

    public void setModelVersion(String modelVersion)
    {
        this.modelVersion = modelVersion;
    }

    public String getVersionName()
    {
        return versionName;
    }

    public void setVersionName(String versionName)
    {
        this.versionName = versionName;
    }

    public String getAssociatedModelURI()
    {
        return associatedModelURI;
    }
    
    public void setAssociatedModelURI(String associatedModelID)
    {
        this.associatedModelURI = associatedModelID;
    }

}
