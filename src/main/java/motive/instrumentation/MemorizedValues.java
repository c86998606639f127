/*
 * Keeps the values remembered for a discovery run in a two-level Hashtable: property id, then
 * cluster id, then MemorizeValueObject. The constructor seeds it from the DirectiveSet's cached
 * SnapshotValues, decrypting encrypted strings and marking them as hidden from logs; later
 * putMemValue calls add discovered properties. A null cluster id is stored and looked up as "0",
 * so unclustered values share one slot per property. The put and get methods are synchronized on
 * the instance.
 */
package motive.instrumentation;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import motive.ecosystem.SnapshotValue;
import motive.ecosystem.discovery.DirectiveSet;
import motive.instrumentation.util.InstrumentationCryptoServices;
import motive.logging.Log;

public class MemorizedValues {

    private Hashtable memValues=null;
    private DirectiveSet directiveSet=null;

    private static Log log = Log.getLog(ModelDiscoverable.class);
    private static boolean debugging = log.isDebugEnabled();

    /**
     * Pairs a value with a log-visibility flag; toString prints "XXXX" for hidden values, which
     * keeps them out of the debug messages in putMemValue and getMemValue.
     */
    static class MemorizeValueObject {
        Object value;
        boolean canBeShownInLog;
        MemorizeValueObject(Object value, boolean canBeShownInLog){
            this.value=value;
            this.canBeShownInLog=canBeShownInLog;
        }
        public String toString(){
            return canBeShownInLog ? value+"" : "XXXX";
        }
    }
    
    public MemorizedValues(DirectiveSet directiveSet){
        this.directiveSet=directiveSet;
        memValues = new Hashtable();
        populateCachedValues(directiveSet);
    }

    private void populateCachedValues(DirectiveSet directiveSet){
        Collection cachedParamSetValuesL = directiveSet.getAllCachedValues();
        // memorize every cached value of the directive set, decrypting encrypted ones
        for (Iterator it = cachedParamSetValuesL.iterator(); it.hasNext();) {
                SnapshotValue bpValue = (SnapshotValue)it.next();
                String propertyId = bpValue.getModelReferenceId();     
                String clusterId = bpValue.getClusterId();
                boolean isClustered=true;
                if (clusterId == null){
                    clusterId="0";
                    isClustered=false;
                }
                Object value=bpValue.getValue();
                // Only encrypted String values are decrypted; other encrypted values are stored as
                // they are but are still hidden from logs.
                if (bpValue.isEncrypted() && (value instanceof String)){
                    value = InstrumentationCryptoServices.getInstance().Decrypt((String) value);
                }
                putMemValue(propertyId, clusterId, new MemorizeValueObject(value, !bpValue.isEncrypted()));
        }
    }

    void putMemValue(PropertyDiscoverable property){
        putMemValue(property.getId(), property.getClusterId(), new MemorizeValueObject(property.getValue(), property.canBeShownInLog()));
    }

    /**
     * Example: putMemValue("p1", null, v) stores v under "p1" then "0". A null value still creates
     * the inner table for the key, but stores nothing in it.
     */
    synchronized void putMemValue(String key, String clusterId, MemorizedValues.MemorizeValueObject value){
        if (debugging)
            log.debug("Setting memorized value for: "+key+" clusterID: "+clusterId+" to: "+value);
        if (clusterId == null){
            clusterId="0";
        }
        Hashtable clusterPropertyHash=(Hashtable)memValues.get(key);
        if (clusterPropertyHash==null){
            clusterPropertyHash = new Hashtable();
        }
        if (value != null)
        	clusterPropertyHash.put(clusterId, value);
        // Needed to register a newly created inner table; for an existing key it puts back the
        // same table.
        memValues.put(key,clusterPropertyHash);
    }
    
    /**
     * Returns null when either the property id or the cluster slot is absent.
     */
    synchronized MemorizedValues.MemorizeValueObject getMemValue(String key, String clusterId){
        MemorizedValues.MemorizeValueObject value=null;
        if (clusterId == null){
            clusterId="0";
        }
        Hashtable clusterPropertyHash=(Hashtable)memValues.get(key);
        if (clusterPropertyHash!=null){
            value=(MemorizedValues.MemorizeValueObject)clusterPropertyHash.get(clusterId);
        }
        if (value != null){
            if (debugging)
                log.debug("Returning memorized value for: "+key+" clusterID: "+clusterId+" as: "+value);
            return value;
        }

        if (debugging)
            log.debug("Couldn't find memorized value for: "+key+" clusterID: "+clusterId);
        return null;
    }

    /**
     * Returns the inner table's values view, so later puts for this key show through; returns null
     * if the key was never stored.
     */
    synchronized Collection getMemValues(String key){
    	Hashtable clusterPropertyHash=(Hashtable)memValues.get(key);
    	if (clusterPropertyHash!=null){
    		return clusterPropertyHash.values();
    	}    	
        return null;
    }
    
}
