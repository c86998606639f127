/*
 * Base for database beans that adds two name-keyed maps to the identity and dates kept by
 * EcoPersistent: string query parameters and arbitrary business attributes. Each keyed accessor
 * first recreates a map that a setter left null, so add, get, remove and name listing never meet a
 * null map. Subclasses report through supportsQueryParams whether query parameters apply, and this
 * base returns false.
 */
package motive.ecosystem.persistence.obj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract public class EcoBase extends EcoPersistent
{
    
    
    /**
     * Untyped map that accepts any value type. The getter hands out the live map, so changes made
     * through it show up in this bean.
     */
    private Map businessAttributes = new HashMap();
    private Map queryParams = new HashMap();

    public EcoBase()
    {
        super();
    }

    public Map getBusinessAttributes()
    {
        return businessAttributes;
    }

    /**
     * A null argument is accepted. The next keyed accessor replaces it with an empty map, but a
     * direct call to getBusinessAttributes before then still returns null.
     */
    public void setBusinessAttributes(Map businessAttributes)
    {
        this.businessAttributes = businessAttributes;
    }

    public Map getQueryParams()
    {
        return queryParams;
    }

    public void setQueryParams(Map queryParams)
    {
        this.queryParams = queryParams;
    }
    
    private void initializeQueryParams()
    {
        if (queryParams == null)
        {
            queryParams = new HashMap();            
        }
    }
    
    private void initializeBusinessAttributes()
    {
        if (businessAttributes == null)
        {
            businessAttributes = new HashMap();
        }
    }

    public void addQueryParameter(String paramName, String paramValue)
    {
        initializeQueryParams();
        queryParams.put(paramName, paramValue);
    }
    
    public void removeQueryParameter(String queryName)
    {
        initializeQueryParams();
        queryParams.remove(queryName);
    }
    
    public String getQueryParameter(String queryName)
    {
        initializeQueryParams();
        // Returns null both for a missing name and for a name mapped to null. A non-String value
        // put in through the map from getQueryParams makes this cast throw a ClassCastException.
        return (String) queryParams.get(queryName);
    }
    
    public List getQueryParamNames()
    {
        initializeQueryParams();
        // Returns a fresh list built from the key set, so changing the list leaves the map alone.
        // The order follows HashMap iteration, not insertion order.
        return new ArrayList(queryParams.keySet());
    }
    
    public void addBusinessAttribute(String attrName, Object value)
    {
        initializeBusinessAttributes();
        businessAttributes.put(attrName, value);
    }
    
    public Object getBusinessAttribute(String attrName)
    {
        initializeBusinessAttributes();
        return businessAttributes.get(attrName);
    }
    
    public void removeBusinessAttribute(String attrName)
    {
        initializeBusinessAttributes();
        businessAttributes.remove(attrName);
    }
    
    public List getBusinessAttributeNames()
    {
        initializeBusinessAttributes();
        // Same copy semantics as getQueryParamNames: the caller gets a detached list in no
        // guaranteed order.
        return new ArrayList(businessAttributes.keySet());
    }
    
    /**
     * should return true when the bean supports query params.
     * @return boolean
     */
    public boolean supportsQueryParams()
    {
        return false;
    }

}
