/*
 * Gives read-only access to check values held in an EvaluationResult. Every get and getValue call
 * delegates to the result with a cluster context, null by default. Every put or putValue call logs
 * and throws. A missing key raises ClusterCacheException only when the inherited
 * isRequireDeclaredKeys setting asks for it, and otherwise yields null.
 */
package motive.ecosystem.evaluation;

import motive.logging.Log;
import motive.utilities.cache.ClusterCacheException;

public class ChecksMap extends ConstraintEngineMap {
	
    private EvaluationResult results; 
	
	/**
	 * Only reachable through this() in the public constructor, so results is always set by
	 * construction.
	 */
	private ChecksMap() { 
	}
	
	public ChecksMap(EvaluationResult results) { 
		this();
	   	setEvaluationResult(results); 
	}
	
	public EvaluationResult getEvaluationResult() { 
		return results; 
	}
	
	public void setEvaluationResult(EvaluationResult results) {
		this.results = results;
	}
	
	public Object getValue(String key) throws ClusterCacheException { 
		return getValue(key, null);
	}
		
	public Object get(String key) throws ClusterCacheException { 
		return getValue(key); 
	}
	
	public void putValue(String key, Object value) {
		put(key, value);  
	}
    
	/**
	 * putValue passes through here as well, so no write path exists.
	 */
	public void put(String key, Object value) { 
		String msg = "Setting of checks is not allowed";
		log.error(msg);
		throw new RuntimeException(msg); 
	}
    
    public Object getValue(String key, String clusterContext) throws ClusterCacheException { 
    
    	try { 
    		return results.getValue(key, clusterContext);
    	} catch (ClusterCacheException e) { 
    		// When undeclared keys are allowed, a missing check reads as null instead of failing.
    		if (isRequireDeclaredKeys()) {
    			throw e; 
    		} else {
    			return null;
    		}
    	}
    }
   
    private static Log log = Log.getLog(ChecksMap.class); 
}
