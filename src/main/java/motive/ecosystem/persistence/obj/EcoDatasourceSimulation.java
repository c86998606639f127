package motive.ecosystem.persistence.obj;

/**
 * One recorded datasource call: the datasource and method names and the text form of the
 * connection and method parameters identify the call, and resultData holds the serialized result.
 * It does not extend EcoPersistent, so a query by example on it matches only these fields and not
 * creation dates.
 */
public class EcoDatasourceSimulation 
{
    
    /**
     * -1 until the row is saved, like EcoPersistent.NEW_OBJECT_ID.
     */
    private long dbId = -1l;
    private String datasourceName;
    private String methodName;
    private String connectionParameters;
    private String methodParameters;
    private byte[] resultData;
    
    
    public EcoDatasourceSimulation()
    {
    }

    
    public long getDbId()
    {
        return dbId;
    }

    public void setDbId(long dbId)
    {
        this.dbId = dbId;
    }

    public String getDatasourceName()
    {
        return datasourceName;
    }

    public void setDatasourceName(String datasourceName)
    {
        this.datasourceName = datasourceName;
    }

    public String getMethodName()
    {
        return methodName;
    }

    public void setMethodName(String methodName)
    {
        this.methodName = methodName;
    }

    public String getConnectionParameters()
    {
        return connectionParameters;
    }

    public void setConnectionParameters(String connectionParameters)
    {
        this.connectionParameters = connectionParameters;
    }

    public String getMethodParameters()
    {
        return methodParameters;
    }

    public void setMethodParameters(String methodParameters)
    {
        this.methodParameters = methodParameters;
    }

    public byte[] getResultData()
    {
        return resultData;
    }

    public void setResultData(byte[] resultData)
    {
        this.resultData = resultData;
    }

}
