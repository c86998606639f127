package motive.ecosystem.persistence.obj;

/**
 * The row of a blueprint attachment: the id of its blueprint, its name (the identifier of the
 * File value that refers to it), its description and its bytes.
 */
public class EcoDbBlueprintAttachment extends EcoDbPersisterExt
{
    private String blueprintURI;
    private String name;
    private String description;
    private byte[] content;

    public String getBlueprintURI()
    {
        return blueprintURI;
    }

    public void setBlueprintURI(String blueprintURI)
    {
        this.blueprintURI = blueprintURI;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public byte[] getContent()
    {
        return content;
    }

    public void setContent(byte[] content)
    {
        this.content = content;
    }
}
