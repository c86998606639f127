/*
 * Collects snapshot errors raised while components and properties are examined and returns them as
 * one list. Each public add method builds a SnapshotError with a new id from UID.newID(), a fixed
 * error type string and the given message. It then passes the error to the private
 * addBlueprintError, which files it in one of three maps depending on whether it carries a context
 * id and a cluster id. getBlueprintErrors flattens all three maps into a fresh list, and clear
 * empties them so one instance can be reused. The maps are plain HashMaps with no locking.
 */
package motive.ecosystem.instrumentation.executive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import motive.ecosystem.SnapshotError;
import motive.ecosystem.UID;
import motive.logging.Log;

/**
 * System to track blueprint errors
 *
 */


public class BlueprintErrorCache
{
    // Logging
    private static final Log  log  = Log.getLog(BlueprintErrorCache.class);
    /**
     * Read once when the class loads, so a later change to the log level does not switch these
     * debug messages on or off.
     */
    private static boolean debugging = log.isDebugEnabled();
    
	/**
	 * Errors with no context id, keyed by model reference id; a second error for the same id
	 * replaces the first.
	 */
	private Map defaultContextBlueprintErrors;
    /**
     * Model reference id mapped to an inner map of context id to error, for errors that have a
     * context id but no cluster id.
     */
    private Map contextBlueprintErrors;
    /**
     * Model reference id mapped to an inner map of cluster id to error; only errors that also
     * carry a context id reach this map.
     */
    private Map clusterBlueprintErrors;

    /**
     * Default Constructor.
     */
    public BlueprintErrorCache()
    {
    	super();
    	this.defaultContextBlueprintErrors = new HashMap();
        this.contextBlueprintErrors = new HashMap();
        this.clusterBlueprintErrors = new HashMap();
    }

    /**
     * Add an blueprint error to the cache, handles the different contexts that could be associated with the error.
     */
    private void addBlueprintError(SnapshotError blueprintError)
    {
    	if (debugging)
            log.debug("addBlueprintError(" + blueprintError + ")");
    	
    	// The context check comes first, so an error with a cluster id but no context id still
    	// lands in the default map.
    	if (!blueprintError.hasContextId())
    	{
    		defaultContextBlueprintErrors.put(blueprintError.getModelReferenceId(), blueprintError);
    	}
    	else if (blueprintError.getClusterId() != null)
        {
            // Example: component c1 in context x and cluster k is stored at
            // clusterBlueprintErrors[c1][k], replacing any earlier error under that pair.
            Map propertyIdErrors = (Map) clusterBlueprintErrors.get(blueprintError.getModelReferenceId());

            if (propertyIdErrors == null)
            {
                propertyIdErrors = new HashMap();

                clusterBlueprintErrors.put(blueprintError.getModelReferenceId(), propertyIdErrors);
            }

            propertyIdErrors.put(blueprintError.getClusterId(), blueprintError);
        }
        else
        {
            // Same two-level layout as the cluster branch, except that the inner key is the
            // context id.
            Map propertyIdErrors = (Map) contextBlueprintErrors.get(blueprintError.getModelReferenceId());

            if (propertyIdErrors == null)
            {
                propertyIdErrors = new HashMap();

                contextBlueprintErrors.put(blueprintError.getModelReferenceId(), propertyIdErrors);
            }

            propertyIdErrors.put(blueprintError.getContextId(), blueprintError);
        }
    }
    
    /**
     * Builds a new list on each call, with context errors first, then cluster errors, then default
     * ones. Order within each group follows HashMap iteration and is not fixed. An empty cache
     * gives an empty list.
     */
    public List getBlueprintErrors()
    {
        List errors = new ArrayList();

        Iterator it = contextBlueprintErrors.values().iterator();

        while(it.hasNext())
        {
            Map propertyIdErrors = (Map) it.next();

            if (propertyIdErrors != null)
            {
                errors.addAll(propertyIdErrors.values());
            }
        }

        it = clusterBlueprintErrors.values().iterator();

        while(it.hasNext())
        {
            Map propertyIdErrors = (Map) it.next();

            if (propertyIdErrors != null)
            {
                errors.addAll(propertyIdErrors.values());
            }
        }
        
        errors.addAll(this.defaultContextBlueprintErrors.values());

        return errors;
    }
    
    /**
     * Add an authentication error to the cache.
     */
    public void addComponentAuthenticationError(String aComponentId, String aContextId, String aErrorMsg)
    {
    	// A null cluster id files the error by context id, or in the default map when the context
    	// id is also null.
    	this.addComponentAuthenticationError(aComponentId,aContextId,null,aErrorMsg);
    }
    
    /**
     * Add an authentication error to the cache.
     */
    public void addComponentAuthenticationError(String aComponentId, String aContextId, String aClusterId, 
    		String aErrorMsg)
    {
    	if (debugging)
            log.debug("addComponentAuthenticationError(" + aComponentId + ","  + aContextId + "," + aClusterId + ","
                    + aErrorMsg + ")");
    	
    	SnapshotError blueprintError = new SnapshotError(UID.newID());
    	blueprintError.setModelReferenceId(aComponentId);
    	// Null ids are left unset on the error, and which ids are set decides the map
    	// addBlueprintError picks.
    	if (aContextId != null)
    		blueprintError.setContextId(aContextId);
    	if (aClusterId != null)
    		blueprintError.setClusterId(aClusterId);
    	blueprintError.setErrorType("ComponentAuthenticationError");
    	blueprintError.setErrorMessage(aErrorMsg);

        addBlueprintError(blueprintError);
    }
    
    /**
     * Add an access error to the cache.
     */
    public void addComponentAccessError(String aComponentId, String aContextId, String aErrorMsg)
    {
    	this.addComponentAccessError(aComponentId,aContextId,null,aErrorMsg);
    }

    /**
     * Add an access error to the cache.
     */
    public void addComponentAccessError(String aComponentId, String aContextId, String aClusterId,
    		String aErrorMsg)
    {
    	if (debugging)
            log.debug("addComponentAccessError(" + aComponentId + "," + aContextId + "," + aClusterId + "," + aErrorMsg + ")");
    	
    	SnapshotError blueprintError = new SnapshotError(UID.newID());
    	blueprintError.setModelReferenceId(aComponentId);
    	if (aContextId != null)
    		blueprintError.setContextId(aContextId);
    	if (aClusterId != null)
    		blueprintError.setClusterId(aClusterId);
    	blueprintError.setErrorType("ComponentAccessError");
    	blueprintError.setErrorMessage(aErrorMsg);

        addBlueprintError(blueprintError);
    }
    
    /**
     * Add a discovery error to the cache.
     */
    public void addPropertyDiscoveryError(String aPropertyId, String aContextId, String aErrorMsg)
    {
    	this.addPropertyDiscoveryError(aPropertyId,aContextId,null,aErrorMsg);
    }
    
    /**
     * Add a discovery error to the cache.
     */
    public void addPropertyDiscoveryError(String aPropertyId, String aContextId, String aClusterId, String aErrorMsg)
    {
    	if (debugging)
            log.debug("addPropertyError(" + aPropertyId + "," + aContextId + "," + aClusterId + "," + aErrorMsg + ")");
    	
    	SnapshotError blueprintError = new SnapshotError(UID.newID());
    	
    	// Strip the context id from the property id if included and use only the plain property id
        int firstIndex = aPropertyId.indexOf('|');
        // Example: the property id cpu|ctx1 is filed under cpu. The text after the first bar is
        // dropped and is not compared with aContextId. aPropertyId must not be null, since indexOf
        // is called on it.
        if (firstIndex != -1)
        {
            String aSimpleId = aPropertyId.substring(0, firstIndex);

            if (aSimpleId != null)
            {
            	blueprintError.setModelReferenceId(aSimpleId);
            }
        }
        else
        {
        	blueprintError.setModelReferenceId(aPropertyId);
        }
    	
    	
    	if (aContextId != null)
    		blueprintError.setContextId(aContextId);
    	if (aClusterId != null)
    		blueprintError.setClusterId(aClusterId);
    	blueprintError.setErrorType("PropertyDiscoveryError");
    	blueprintError.setErrorMessage(aErrorMsg);

        addBlueprintError(blueprintError);
    }

    /**
     * Empties all three maps; the instance can be filled again afterwards.
     */
    public void clear()
    {
        if (debugging)
            log.debug("clear()");

        defaultContextBlueprintErrors.clear();
        contextBlueprintErrors.clear();
        clusterBlueprintErrors.clear();
    }

}
