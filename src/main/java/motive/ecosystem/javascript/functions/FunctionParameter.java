/*
 * Describes one parameter of a shared function as a serializable bean holding its name, a
 * description given as text or as a key, and a list of type names.
 */
package motive.ecosystem.javascript.functions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One parameter of a shared function: its name, its description (text or resource key) and its
 * data types, one per depth.
 */
public class FunctionParameter implements Serializable
{
    private String name;
    private String description;
    private String descriptionKey;
    /**
     * Starts as an empty list, so getTypes returns null only after setTypes is given null.
     */
    private List<String> types = new ArrayList<String>();

    public FunctionParameter()
    {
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

    public String getDescriptionKey()
    {
        return descriptionKey;
    }

    public void setDescriptionKey(String descriptionKey)
    {
        this.descriptionKey = descriptionKey;
    }

    public List<String> getTypes()
    {
        // Returns the live list, so a caller that adds to it changes this parameter's types.
        return types;
    }

    public void setTypes(List<String> types)
    {
        // Stores the caller's list itself rather than a copy.
        this.types = types;
    }
}
