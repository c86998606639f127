package motive.ecosystem.instrumentation.executive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import motive.logging.Log;

/**
 * System to track component property values
 * 
 */


public class ComponentPropertyValueCache
{
    // Member Variables
	private HashMap cache;
	/**
	 * Each setter stores under the id as given and, when the id contains '|', also under the part
	 * before the first '|'. Example: "port|ctxA" writes both "port|ctxA" and "port".
	 */
	private HashMap typeCache;
    private HashMap transientInfoCache;
    private HashMap encryptedInfoCache;
    
    
	// Logging
    private static final Log  log  = Log.getLog(ComponentPropertyValueCache.class);
    /**
     * Read once at class load; later log level changes have no effect on these checks.
     */
    private static boolean debugging = log.isDebugEnabled();

    /**
     * Null until setContextId is called, and reset by clear(). assignContextId does nothing while
     * it is null.
     */
    private String contextId = null;
    private String clusterId = null;
    private String parentClusterId = null;
    
    /**
     * Returns an empty string.
     */
    @Override
    public String toString()
    {
    	// The cache contents are not included here; debug() returns the value map as text.
    	return "";
    }

    
    /**
     * Default Constructor.
     */
    public ComponentPropertyValueCache()
    {
    	super();
    	this.cache = new HashMap();
    	this.typeCache = new HashMap();
        this.transientInfoCache = new HashMap();
        this.encryptedInfoCache = new HashMap();
    }

    
    /**
     * Get the value for a property id.
     * @param aPropertyId id of property to lookup
     * @return value of current property id
     * @throws RuntimeException If a null PropertyId is passed
     */
    public Object getPropertyValue(String aPropertyId)
    {
        if (debugging)
            log.debug("getPropertyValue(" + aPropertyId + ")");

        // HashMap accepts a null key, so without this check a null id would return null with no
        // error.
        if (aPropertyId == null)
        {
            throw new RuntimeException("PropertyId passed in is null.");
        }

        // Returns null both for an unknown id and for an id stored with a null value.
        return cache.get(aPropertyId);
    }

    /**
     * Set the value of a property.
     * @param aPropertyId id of property to set
     * @param aValue the value of the property
     * @throws RuntimeException If a null PropertyId is passed
     */
    public void setPropertyValue(String aPropertyId, Object aValue)
    {
    	if (debugging)
    	    log.debug("setPropertyValue(propertyId=" + aPropertyId + ")");

        if (aPropertyId == null)
        {
            throw new RuntimeException("PropertyId passed in is null.");
        }

        //Making sure there is a property value reference that will not have the context id in it
        int firstIndex = aPropertyId.indexOf('|');

        // The plain id is overwritten on every call. After "port|ctxA" then "port|ctxB", "port"
        // holds the ctxB value: the last write wins.
        if (firstIndex != -1)
        {
            String aSimpleId = aPropertyId.substring(0, firstIndex);

            if (aSimpleId != null)
            {
                cache.put(aSimpleId, aValue);
            }
        }

        cache.put(aPropertyId, aValue);
    }

    /**
     * Get the property value types for a property id.
     * @param aPropertyId id of the property
     * @return list of property value types
     */
    public List getPropertyValueTypes(String aPropertyId)
    {
        if (debugging)
            log.debug("getPropertyValueTypes(" + aPropertyId + ")");

        if (aPropertyId == null)
        {
            throw new RuntimeException("PropertyId passed in is null.");
        }

        // Returns the List that was stored, so changes made through it by the caller show in the
        // cache.
        return (List) typeCache.get(aPropertyId);
    }

    /**
     * Determine if a property is transient.
     * @param aPropertyId id of the property
     * @return true if the property is marked transient, false otherwise
     * @throws RuntimeException If a null PropertyId is passed
     */
    public boolean getPropertyTransientInfo(String aPropertyId)
    {
        if (debugging)
            log.debug("getPropertyTransientInfo(" + aPropertyId + ")");

        // An id that was never set reports false instead of throwing.
        boolean retValue = false;
        Boolean transientInfoObj;

        if (aPropertyId == null)
            throw new RuntimeException("PropertyId passed in is null.");

        transientInfoObj = (Boolean)transientInfoCache.get(aPropertyId);
        if (transientInfoObj != null)
            retValue = transientInfoObj.booleanValue();

        return retValue;
    }

    /**
     * Determine if a property value is encrypted.
     * @param aPropertyId id of the property
     * @return true if the property is marked encrypted, false otherwise
     * @throws RuntimeException If a null PropertyId is passed
     */
    public boolean getPropertyEncryptedInfo(String aPropertyId)
    {
        // Logging comes after the lookup here so the message can include the result.
        boolean retValue = false;
        Boolean encryptedInfoObj;

        if (aPropertyId == null)
            throw new RuntimeException("PropertyId passed in is null.");

        encryptedInfoObj = (Boolean)encryptedInfoCache.get(aPropertyId);
        if (encryptedInfoObj != null)
            retValue = encryptedInfoObj.booleanValue();

        if (debugging)
            log.debug("getPropertyEncryptedInfo(" + aPropertyId + ": " + retValue + ")");

        return retValue;
    }
    

    /**
     * Set the value types for a property.
     * @param aPropertyId id of the property
     * @param aValueTypes the type of the property
     * @throws RuntimeException If a null PropertyId is passed
     */
    @SuppressWarnings("unchecked")
   	public void setPropertyValueTypes(String aPropertyId, List aValueTypes)
    {
        if (debugging)
            log.debug("setPropertyValueTypes(" + aPropertyId + "," + aValueTypes + ")");

        if (aPropertyId == null)
        {
            throw new RuntimeException("PropertyId passed in is null.");
        }

        //Making sure there is a property value reference that will not have the context id in it
        int firstIndex = aPropertyId.indexOf('|');

        if (firstIndex != -1)
        {
            String aSimpleId = aPropertyId.substring(0, firstIndex);

            if (aSimpleId != null)
            {
                typeCache.put(aSimpleId, aValueTypes);
            }
        }

        typeCache.put(aPropertyId, aValueTypes);
    }

    
    /**
     * Set if a property is trasnient or not
     * @param aPropertyId id of the property
     * @param aIsTransient true if the property is transient or false if it isn't
     * @throws RuntimeException If a null PropertyId is passed
     */
    public void setPropertyTransientInfo(String aPropertyId, boolean aIsTransient)
    {
        if (debugging)
            log.debug("setPropertyTransientInfo(" + aPropertyId + "," + aIsTransient + ")");

        if (aPropertyId == null)
            throw new RuntimeException("PropertyId passed in is null.");

        int firstIndex = aPropertyId.indexOf('|');
        if (firstIndex != -1)
        {
            String aSimpleId = aPropertyId.substring(0, firstIndex);

            if (aSimpleId != null)
                transientInfoCache.put(aSimpleId, new Boolean(aIsTransient));
        }

        // Stored as Boolean so an id that was never set (null) can be told apart from one set to
        // false.
        transientInfoCache.put(aPropertyId, new Boolean(aIsTransient));
    }

    /**
     * Set if a property is encrypted or not
     * @param aPropertyId id of the property
     * @param aIsEncrypted true if the property is Encrypted or false if it isn't
     * @throws RuntimeException If a null PropertyId is passed
     */
    public void setPropertyEncryptedInfo(String aPropertyId, boolean aIsEncrypted)
    {
        if (debugging)
            log.debug("setPropertyEncryptedInfo(" + aPropertyId + "," + aIsEncrypted + ")");

        if (aPropertyId == null)
            throw new RuntimeException("PropertyId passed in is null.");

        int firstIndex = aPropertyId.indexOf('|');
        if (firstIndex != -1)
        {
            String aSimpleId = aPropertyId.substring(0, firstIndex);

            if (aSimpleId != null)
                encryptedInfoCache.put(aSimpleId, new Boolean(aIsEncrypted));
        }

        encryptedInfoCache.put(aPropertyId, new Boolean(aIsEncrypted));
    }
    
    
    /**
     * Get a list of property ids.
     * @return list of property ids
     */
    public Collection getPropertiesIds()
    {
        // Live key view of the value map: it reflects later puts and removals. Keys of the type,
        // transient and encrypted maps are not included.
        return cache.keySet();
    }

    /**
     * Assign the component's context id to properties.
     */
    public void assignContextId()
    {
        if (debugging)
            log.debug("assignContextId()");

        // Moves the value of every key containing '|' to its plain id and drops the qualified key.
        // Example with context "ctxA": "port|ctxA"=1 and "host|ctxB"=2 become "port"=1 and
        // "host"=2.
        if (contextId != null)
        {
            // Removal waits until after the loop, because removing through the map while iterating
            // its key set throws ConcurrentModificationException.
            ArrayList propertyIdToBeRemoved = new ArrayList();

            Iterator it = cache.keySet().iterator();

            while(it.hasNext())
            {
                String propertyId = (String) it.next();
                
                // Looked up on each pass since the map is modified while iterating
                Object value = cache.get(propertyId);

                int firstIndex = propertyId.indexOf('|');

                if (firstIndex != -1)
                {
                    String simpleId = propertyId.substring(0, firstIndex);
                    // Everything after the first '|', so the key "a|b|c" compares "b|c" with the
                    // context id.
                    String propertyContextId = propertyId.substring(firstIndex+1);

                    if (simpleId != null)
                    {
                        // Set when the simplified id replaces an existing value for the same context
                        Object previousValue = null;

                        // A mismatched value moves to the plain id only when the property has no
                        // key for the current context, so the current context's value is kept.
                        if (!propertyContextId.equals(contextId))
                        {
                            if (debugging)
                                log.debug("Context id stored in the ComponentPropertyValueCache: " + propertyContextId +
                                            " is out of sync with the context id for the current component: " + contextId +
                                            "    for property id: " + simpleId +
                                            "    for value: " + value);
                            
                            propertyIdToBeRemoved.add(propertyId);
                            // This put only replaces a key that already exists, since
                            // setPropertyValue always wrote the plain id. Adding a new key here
                            // during iteration would throw ConcurrentModificationException.
                            if (!cache.containsKey(simpleId + "|" + contextId))
                                cache.put(simpleId, value);
                        }
                        else
                        {
                            propertyIdToBeRemoved.add(propertyId);
                            previousValue = cache.put(simpleId, value);
                        }
                     			
                        // previousValue stays null in the mismatch branch, so duplicate values are
                        // logged only for a matching context.
                        if (previousValue != null && !previousValue.equals(value) && debugging)
                        {
                            log.debug("Duplicates values in the ComponentPropertyValueCache: "
                             + " stored for a the component under property id: " +
                             simpleId + " previous value: " + previousValue +
                                " current value: " + value);
                        }
                    }
                }
            }

            // After this, no key with '|' remains in the value map. The type, transient and
            // encrypted maps keep their qualified keys.
            Iterator it2 = propertyIdToBeRemoved.iterator();

            while(it2.hasNext())
            {
                String propertyId = (String) it2.next();

                cache.remove(propertyId);
            }
        }
    }
    
    /**
     * Assign the component's cluster id to properties.
     */
    public void assignClusterId()
    {
        if (debugging)
            log.debug("assignClusterId()");

        // Same move as assignContextId, compared with the cluster id. If either method has already
        // run, no qualified keys are left to move.
        if (clusterId != null)
        {
            ArrayList propertyIdToBeRemoved = new ArrayList();

            Iterator it = cache.keySet().iterator();

            while(it.hasNext())
            {
                String propertyId = (String) it.next();
                
                // Looked up on each pass since the map is modified while iterating
                Object value = cache.get(propertyId);

                int firstIndex = propertyId.indexOf('|');

                if (firstIndex != -1)
                {
                    String simpleId = propertyId.substring(0, firstIndex);
                    String propertyClusterId = propertyId.substring(firstIndex+1);

                    if (simpleId != null)
                    {
                        // Set when the simplified id replaces an existing value for the same cluster
                        Object previousValue = null;

                        if (!propertyClusterId.equals(clusterId))
                        {
                            if (debugging)
                                log.debug("Context id stored in the ComponentPropertyValueCache: " + propertyClusterId +
                                            " is out of sync with the context id for the current component: " + clusterId +
                                            "    for property id: " + simpleId +
                                            "    for value: " + value);
                            
                            propertyIdToBeRemoved.add(propertyId);
                            if (!cache.containsKey(simpleId + "|" + clusterId))
                                cache.put(simpleId, value);
                        }
                        else
                        {
                            propertyIdToBeRemoved.add(propertyId);
                            previousValue = cache.put(simpleId, value);
                        }
                     			
                        if (previousValue != null && !previousValue.equals(value) && debugging)
                        {
                            log.debug("Duplicates values in the ComponentPropertyValueCache: "
                             + " stored for a the component under property id: " +
                             simpleId + " previous value: " + previousValue +
                                " current value: " + value);
                        }
                    }
                }
            }

            Iterator it2 = propertyIdToBeRemoved.iterator();

            while(it2.hasNext())
            {
                String propertyId = (String) it2.next();

                cache.remove(propertyId);
            }
        }
    }

    
    /**
     * Set the context id associated to the property cache.
     * @param aContextId id of the context
     * @throws RuntimeException If a null context id is passed
     */
    public void setContextId(String aContextId)
    {
        if (debugging)
            log.debug("setContextId(" + aContextId + ")");

        // Null is rejected, so only clear() returns the context id to null.
        if (aContextId == null)
        {
            throw new RuntimeException("ContextId passed in is null.");
        }

        contextId = aContextId;
    }

    public String getContextId()
    {
        return contextId;
    }
    
    /**
     * Set the cluster id associated to the property cache.
     * @param aClusterId id of the cluster
     * @throws RuntimeException If a null cluster id is passed
     */
    public void setClusterId(String aClusterId)
    {
        if (debugging)
            log.debug("setClusterId(" + aClusterId + ")");

        if (aClusterId == null)
        {
            throw new RuntimeException("ContextId passed in is null.");
        }

        clusterId = aClusterId;
    }
    
    public String getClusterId()
    {
        return clusterId;
    }

    
    /**
     * Set the parent cluster id associated to the property cache.
     * @param aClusterId id of the cluster
     * @throws RuntimeException If a null cluster id is passed
     */
    public void setParentClusterId(String aClusterId)
    {
    	if (debugging)
    		log.debug("setParentClusterId(" + aClusterId + ")");

    	if (aClusterId == null)
        {
            throw new RuntimeException("ClusterId passed in is null.");
        }
        
    	parentClusterId = aClusterId;
    }
    
    /**
     * Get the parent cluster id currently associated to the property cache
     * @return aClusterId id of the current parent cluster
     */
    public String getParentClusterId()
    {
    	return parentClusterId;
    }
     
    
    /**
     * Debug the system.
     * @return property cache
     */
    public String debug()
    {
        return cache.toString();
    }
    
    /**
     * clear the cache.
     */
    public void clear()
    {
        if (debugging)
            log.debug("clear()");
        
        // Only the ids and the value map are reset. Type, transient and encrypted entries survive
        // clear() and carry over to the next use.
        contextId = null;
        clusterId = null;
    	parentClusterId = null;
        cache.clear();
    }

}
