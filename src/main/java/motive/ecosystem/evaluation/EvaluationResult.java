package motive.ecosystem.evaluation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import motive.ecosystem.Constraint;
import motive.ecosystem.EcosystemGlobals;
import motive.logging.Log;
import motive.utilities.I18NResourceUtil;
import motive.utilities.cache.ClusterCacheException;
import motive.utilities.cache.IClusterCacheElement;

/**
 * The full object containing both successful and failed
 * constraints
 */
public class EvaluationResult
{
    /**
     * Log class
     */
    private static final Log log = Log.getLog
        (EvaluationResult.class);

    /**
     * Constraint results mapped by cluster id, then by constraint id
     */
    protected Map constraintResults = new HashMap();

    /**
     * A index of the <model element id, cluster id> tuples with failures
     */
    private Map modelElementFailure = new HashMap();

    /**
     * A index of the <model element id, cluster id> tuples with evaluation errors
     */
    private Map modelElementError = new HashMap();

    /**
     * A index of the <model element id, cluster id> tuples with with successes
     */
    private Map modelElementSuccess = new HashMap();

    /**
     * All of the constraint results mapped to their name
     */
    private Map nameToResultMap = new HashMap();


    /**
     * Get a constraint result by id and default context
     * @param constraintId the constraint id
     * @return the constraint result
     */
    public ConstraintResult getConstraintResult(String constraintId)
    {
        return getConstraintResult(constraintId, ConstraintResult.DEFAULT_CONTEXT);
    }

    
    /**
     * Get a constraint result by id and context
     * @param constraintId the constraint id
     * @param clusterId the context of the result
     * @return the constraint result
     */


    public ConstraintResult getConstraintResult(String constraintId, String clusterId)
    {
        // Results are held in two levels, cluster id to constraint id to result. An unknown
        // cluster logs and returns null, the same as an unknown constraint in a known cluster.
        Map map = (HashMap)constraintResults.get(clusterId);
        if(map == null) {
            log.debug("Found null value for constraint " + constraintId + " with context " + clusterId);
            return null;
        } else
        {
	    return (ConstraintResult)map.get(constraintId);
	}
    }

    /**
     * Get all constraint results of this evaluation result
     * @return a list of all evaluation results in this object
     */
    public List<ConstraintResult> getAllConstraintResults() {
        // The order follows HashMap iteration and is therefore unspecified.
        List<ConstraintResult> results = new ArrayList<ConstraintResult>();
        Iterator<Map> i = constraintResults.values().iterator();
        while (i.hasNext()) {
            Map m = i.next();
            Iterator<ConstraintResult> j = m.values().iterator();
            while (j.hasNext()) {
                ConstraintResult cr = j.next();
                results.add(cr);
            }
        }
        return results;
    }

    /**
     * Add a constraint result to the evaluation result
     * @param aResult the constraint result
     */
    public void addConstraintResult(ConstraintResult aResult)
    {
        String clusterId = aResult.getClusterId();
        // The name key takes the last ':' segment of the cluster id. For example, with constraint
        // "chk", cluster "a:b:120" gives "chk:120", while "a:b" or "ctx" gives "chk". A null
        // cluster id throws here. A result with the same name key replaces the earlier one.
        String clusterName = getClusterId(aResult);
        nameToResultMap.put(clusterName, aResult);

        HashMap map = (HashMap)constraintResults.get(clusterId);

        if (map == null) {
            map = new HashMap();
            constraintResults.put(clusterId, map);
        }

        // A result with the same cluster and constraint id replaces the earlier one, but the index
        // sets below only grow. An element can therefore stay listed under both failure and
        // success.
        map.put(aResult.getConstraintId(), aResult);

        // state 4 marks an evaluation error, state 2 a success
        if (aResult.getResult() == null) {
            // A null result counts as a failure whatever its state, and is tested first. States
            // other than 4 and 2 are not indexed.
            addElement(modelElementFailure, clusterId, aResult);
        } else if (aResult.getState() == 4) {
            addElement(modelElementError, clusterId, aResult);
        } else if (aResult.getState() == 2) {
            addElement(modelElementSuccess, clusterId, aResult);
        }
    }

    /**
     * Add a model element id to the map indexed by a given context and
     * type of result
     * @param map the map to add the element to
     * @param clusterId the context id of the model element id
     * @param aResult the constraint result containing the model element id
     */
    private void addElement(Map map, String clusterId, ConstraintResult aResult) {

        // One set of model element ids per cluster id, so duplicates collapse. The cluster id is
        // stored exactly as given; only the has* lookups map null or "" to the default context.
        HashSet modelElementIds = (HashSet)map.get(clusterId);

        if (modelElementIds == null) {
            modelElementIds = new HashSet();
            map.put(clusterId, modelElementIds);
        }

        modelElementIds.add(aResult.getModelElementId());
    }

    /**
     * Get the number of elements returned by the constraint results
     * iterator, added to the support for clusters
     */
    int getNumConstraintResults()
    {
        // Counts one per result inside each cluster map, and one for any value that is not a map.
        int size=0;
        Collection c = constraintResults.values();
        Iterator itr = c.iterator();
        while(itr.hasNext())
        {
            Object obj = itr.next();
            if(obj instanceof Map)
            {
                size += ((Map)obj).size();

                Iterator i = ((Map) obj).values().iterator();
                while(i.hasNext())
                {
                    ConstraintResult aResult = (ConstraintResult) i.next();

                    log.debug("constraint: "+aResult.getConstraintId());
                }
            }
            else
            {
                size++;
            }
        }
        return size;
    }

    /**
     * Check if a model element has a failure
     */
    public boolean hasFailure(String clusterId, String modelElementId) {
        // A null or empty cluster id is looked up as the default context.
        if (clusterId == null || clusterId.length() == 0) {
            clusterId = ConstraintResult.DEFAULT_CONTEXT;
        }

        HashSet modelElementIds = (HashSet)modelElementFailure.get(clusterId);

        if (modelElementIds == null) {
            return false;
        }

        if (modelElementIds.contains(modelElementId)) {
            return true;
        }

        return false;
    }

    /**
     * Check if a model element has an error
     */
    public boolean hasError(String clusterId, String modelElementId) {
        if (clusterId == null || clusterId.length() == 0) {
            clusterId = ConstraintResult.DEFAULT_CONTEXT;
        }

        HashSet modelElementIds = (HashSet)modelElementError.get(clusterId);

        if (modelElementIds == null) {
            return false;
        }

        if (modelElementIds.contains(modelElementId)) {
            return true;
        }

        return false;
    }

    /**
     * Check if a model element has an success
     */
    public boolean hasSuccess(String clusterId, String modelElementId) {
        if (clusterId == null || clusterId.length() == 0) {
            clusterId = ConstraintResult.DEFAULT_CONTEXT;
        }

        HashSet modelElementIds = (HashSet)modelElementSuccess.get(clusterId);

        if (modelElementIds == null) {
            return false;
        }

        if (modelElementIds.contains(modelElementId)) {
            return true;
        }

        return false;
    }

    //Get the return value of a currently cached ConstraintResult based on the name and
    // default context, which is stored under the bare name.
    public Object getValue(String id) throws ClusterCacheException {
        return getValue(id, null);
    }

//Get the return value of a currently cached ConstraintResult based on the name and
// supplied context
    public Object getValue(String constraintName, String clusterElementId) throws ClusterCacheException {
        Object returnValue = null;
        // The key is the constraint name, ':' and the decimal hashCode of clusterElementId. For
        // example, "x".hashCode() is 120, giving "chk:120". It finds a result only when the stored
        // cluster id ends in that same number.
        Object result = nameToResultMap.get(getClusterId(constraintName, clusterElementId));

        if(result != null) {
            // A stored result whose value is null returns null; only a missing entry throws.
            returnValue = ((ConstraintResult)result).getResult();
            return returnValue;
        } else {
            //No result is cached for this name and context
            List args = new ArrayList();
            args.add(constraintName);
            String message = I18NResourceUtil.generateMessage("CHECK_VALUE_NOT_FOUND",
                    EcosystemGlobals.EVALUATION_STRINGS, Locale.getDefault(),
                    args);
            ClusterCacheException cce = new ClusterCacheException(constraintName,
                    message);
            throw cce;
        }
    }

    public Object putValue(IClusterCacheElement valueObject) throws ClusterCacheException {
        // Only ConstraintResult instances are accepted; any other element type throws
        // ClassCastException. Storage keys by getConstraintId but this lookup uses getId, so the
        // stored result is returned only where the two match.
        addConstraintResult((ConstraintResult)valueObject);
        return getConstraintResult(valueObject.getId(), valueObject.getClusterId());
    }

    private String getClusterId(String constraintName, String clusterId) {
        if(clusterId == null) {
            return constraintName;
        } else {
            // A null cluster id gives the bare constraint name, the same key a cluster id with at
            // most one ':' produces on insert.
            return constraintName + ':' + clusterId.hashCode();
        }
    }

    private String getClusterId(ConstraintResult result) {
        Constraint constraint = result.getConstraint();
        String constraintName = constraint.getName();
        String clusterId = result.getClusterId();
        int firstIndex = clusterId.indexOf(':');
        int lastIndex = clusterId.lastIndexOf(':');

        // Both indexes are -1 when there is no ':' and equal when there is exactly one; in either
        // case no suffix is used.
        if (firstIndex == lastIndex) {
            return constraintName;
        } else {
            return constraintName + ':' + clusterId.substring(lastIndex + 1);
        }
    }


    /**
     * Return the values of all results for a given constraint id.
     * @param baseId the id of the constraint that is of interest
     * @return Collection of the values of the results having baseId
     **/
    public Collection getValues(String baseId) {
        Vector values = new Vector();
        Iterator it = constraintResults.entrySet().iterator();

        while(it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            Map value = (Map)entry.getValue();

            Iterator resultIterator = value.values().iterator();
            while(resultIterator.hasNext()) {
                ConstraintResult result = (ConstraintResult)resultIterator.next();

                // Searches every cluster and matches on getId. The values come back in unspecified
                // order, and a result with a null id throws here.
                if(result.getId().equals(baseId)) {
                    values.add(result.getValue());
                }
            }
        }

        return values;
    }
   
}
