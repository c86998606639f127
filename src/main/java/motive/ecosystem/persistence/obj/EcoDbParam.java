/*
 * Database bean for one key/value query parameter that points to another record by numeric id and
 * class name. It extends EcoBase directly, so it has no URI, name or version. The four string
 * constants match the four field names exactly, so they can stand for these properties wherever
 * properties are named by string.
 */
package motive.ecosystem.persistence.obj;

public class EcoDbParam extends EcoBase
{
    
    public static final String REFERENCE_ID="referenceId";
    public static final String REFERENCE_CLASS="referenceClass";
    public static final String REFERENCE_QUERYKEY="queryKey";
    public static final String REFERENCE_QUERYVALUE="queryValue";
    
    
    /**
     * Primitive long, so an unset reference reads as 0, not as the -1 that EcoPersistent uses for
     * a new object's dbId.
     */
    private long referenceId;
    private String referenceClass;
    private String queryKey;
    private String queryValue;
    
    /**
     * Empty entry point: running the class does nothing.
     */
    public static void main(String[] args)
    {
    }
    
    
    public String getQueryKey()
    {
        return queryKey;
    }

    public String getQueryValue()
    {
        return queryValue;
    }

    public void setQueryValue(String queryValue)
    {
        this.queryValue = queryValue;
    }
    
    public void setQueryKey(String queryKey)
    {
        this.queryKey = queryKey;
    }

    public String getReferenceClass()
    {
        return referenceClass;
    }
    
    public long getReferenceId()
    {
        return referenceId;
    }
    
    public void setReferenceClass(String referenceClass)
    {
        this.referenceClass = referenceClass;
    }
    
    public void setReferenceId(long referenceId)
    {
        this.referenceId = referenceId;
    }
}
