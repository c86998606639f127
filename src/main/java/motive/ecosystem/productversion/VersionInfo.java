/*
 * Plain bean holding a product name and its version as two strings; the no-argument constructor
 * leaves both null until the setters fill them, and nothing checks or converts either value.
 */
package motive.ecosystem.productversion;

/**
 * One stored row naming an installed product and its version.
 */
public class VersionInfo 
{
    
    private String product;
    private String productVersion;
    
    
    public VersionInfo()
    {
    }

    
    public String getProduct()
    {
        return product;
    }

    public void setProduct(String product)
    {
        this.product = product;
    }

    public String getProductVersion()
    {
        return productVersion;
    }

    public void setProductVersion(String productVersion)
    {
        this.productVersion = productVersion;
    }

}
