/*
 * Abstract bean layer that adds a URI, name, version, version name, creator id and description on
 * top of EcoBase's maps and EcoPersistent's identity. EcoDbBlueprint, EcoDbGlossary and EcoDbModel
 * extend it. All six fields are plain strings with no validation and stay null until set.
 */
package motive.ecosystem.persistence.obj;

public abstract class EcoUriBase  extends  EcoBase
{
    public EcoUriBase()
    {
        super();
    }

    /**
     * HnSharedFunctionPersister.readFromDataBean caches each loaded term under this value, so rows
     * that share a URI share one cache key.
     */
    private String URI;    
    private String name;
    private String version;
    private String versionName;
    /**
     * Stored normally here, unlike EcoDbPersisterExt, where the same-named accessors throw.
     */
    private String creatorId;
    private String description;
    
    /**
     * Empty entry point: running the class does nothing.
     */
    public static void main(String[] args)
    {
    }
    
    public String getCreatorId() 
    {
        return creatorId;
    }
    
    public String getDescription() 
    {
        return description;
    }
    
    public String getName() 
    {
        return name;
    }
    
    public String getURI() 
    {
        return URI;
    }
    
    public String getVersion() 
    {
        return version;
    }
    
    public void setCreatorId(String creatorId) 
    {
        this.creatorId = creatorId;
    }
    
    public void setDescription(String description) 
    {
        this.description = description;
    }
    
    public void setName(String name) 
    {
        this.name = name;
    }
    
    public void setURI(String URI) 
    {
        this.URI = URI;
    }
    
    public void setVersion(String version) 
    {
        this.version = version;
    }

    public String getVersionName()
    {
        return versionName;
    }

    public void setVersionName(String versionName)
    {
        this.versionName = versionName;
    }
    
}
