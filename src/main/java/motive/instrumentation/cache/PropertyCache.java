package motive.instrumentation.cache;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import motive.ecosystem.EcoModel;
import motive.ecosystem.javascript.Cluster;
import motive.instrumentation.PropertyDiscoverable;
import motive.utilities.api.javascript.ICluster;
import motive.utilities.api.javascript.IComponentInstance;
import motive.utilities.cache.AbstractClusterCacheImpl;
import motive.utilities.cache.ClusterCacheException;
import motive.utilities.cache.IClusterCacheElement;

/**
 * The PropertyCache is a cache of results that have
 * already been invoked. It stores the results in data 
 * structures so script execution does not have too
 * because it needs the cached value again
 */
public class PropertyCache 
	extends AbstractClusterCacheImpl {
	/*
	 * Constructor
	 */
	public PropertyCache() {
	}
	
	/*
	 * Introduced Constructor
	 */
	public PropertyCache( EcoModel ecoModel ) {
		// this() runs first so default construction happens before the model is set.
		this();
		setEcoModel( ecoModel );
	}

	/*
	 * Calls where there will only be one item for the propertyId
	 */
	
	public Object getValue( String clusterElementId ) throws ClusterCacheException {
		// The (List) cast selects the cluster-context overload, with null meaning no contexts.
		return getPropertyValue( clusterElementId, (List)null );
	}

	/**
	 * Overlaoded method to prevent bad code completion
	 */
	public Object getValue( String elementId, String clusterId ) throws ClusterCacheException {
		return super.getClusterElementValue( elementId, clusterId );
	}
	
	/**
	 * Overloaded method to prevent bad code completion
	 */
	public Object getValue( String elementId, List clusterContexts ) throws ClusterCacheException {
		return super.getClusterElementValue( elementId, clusterContexts );
	}
	
	/**
	 * Overlaoded method to prevent bad code completion
	 */
	public PropertyDiscoverable getProperty( String elementId ) {
		return getProperty( elementId, null );
	} 

	/*
	 * Calls where there are clusters
	 */
	public PropertyDiscoverable getProperty( String elementId, String clusterId ) {
		return (PropertyDiscoverable)super.getClusterElement( elementId, clusterId );
	}
	
	
	public Object getPropertyValue( String elementId, List contexts, boolean getSkipped, boolean getFailed ) throws ClusterCacheException {
		return super.getClusterElementValue( elementId, contexts, getSkipped, getFailed );
	}
	
	/**
	 * Gets the value of a property
	 * @return Returns the propertyValue
	 */
	public Object getPropertyValue( String elementId ) throws ClusterCacheException {		
		return getPropertyValue( elementId, (List)null );
	}
	
	/**
	 * Gets the value of a property for the given cluster contexts
	 * @return Returns the propertyValue
	 */
	public Object getPropertyValue( String elementId, List clusterContexts ) throws ClusterCacheException {
		return super.getClusterElementValue( elementId, clusterContexts );
	}
	
	/**
	 * Puts a cache element into the cache
	 */
	public Object putValue( IClusterCacheElement valueObject ) {
		return put( valueObject );
	}

	/*
	 * External API
	 */
	public Collection getValues( String baseId ) {
		// A new collection is returned, so callers can change it without touching the cache.
		Vector entries = new Vector();
		// Keys must be Strings and values PropertyDiscoverable, or the casts below throw
		// ClassCastException.
		Iterator it = cache_.entrySet().iterator();
		while( it.hasNext() ) {
			Map.Entry entry = (Map.Entry) it.next();
			String id = (String) entry.getKey();
			PropertyDiscoverable property = (PropertyDiscoverable)entry.getValue();
			// Plain prefix match: baseId "a.b" also matches "a.bc", not only "a.b" and ids that
			// extend it.
			if ( id.startsWith( baseId ) ) {
				// Unclustered properties are added themselves; a clustered property's value is a
				// Map, and its per-context values are added in place of the property.
				if ( !property.isClustered() ) {
					entries.add( property );
				}
				else {
					 Map map = (Map)property.getValue();
					 for( Iterator contextIterator = map.values().iterator(); contextIterator.hasNext(); ) {
					 	entries.add( contextIterator.next() );
					 }
				}
			}
		}
		
		return entries;
	}
	
	/**
	 * @return Returns the ecoModel.
	 */
	public EcoModel getEcoModel() {
		return ecoModel;
	}
	/**
	 * @param ecoModel The ecoModel to set.
	 */
	public void setEcoModel(EcoModel ecoModel) {
		this.ecoModel = ecoModel;
	}
	
	/* (non-Javadoc)
	 * @see motive.utilities.api.javascript.model.IClusterContext#getCluster(java.lang.String)
	 */
	public ICluster getCluster(String name) {
		
		// A new Cluster is built on each call, bound to this cache and the current model; with the
		// no-argument constructor and no setEcoModel, that model is null.
		Cluster cluster = new Cluster( name, getEcoModel(), this );
		return cluster;
	}

	/* (non-Javadoc)
	 * @see motive.utilities.api.javascript.model.IClusterContext#getClusterContexts(motive.utilities.api.javascript.model.ICluster)
	 */
	public Collection getClusterContexts(ICluster cluster) {
		// The cluster-navigation and state methods below are not supported by this cache and
		// always throw.
		throw new RuntimeException( "NOT IMPLEMENTED FOR DISCOVERY" );
	}


	/* (non-Javadoc)
	 * @see motive.utilities.api.javascript.model.IClusterContext#getClusters(java.lang.String, java.lang.String)
	 */
	public Map getClusters(String parentClusterName, String childClusterName) {
		throw new RuntimeException( "NOT IMPLEMENTED FOR DISCOVERY" );
	}

	/* (non-Javadoc)
	 * @see motive.utilities.api.javascript.model.IClusterContext#getCluster(motive.utilities.api.javascript.model.IComponentInstance, java.lang.String)
	 */
	public ICluster getCluster(IComponentInstance parent, String childCluserName) {
		throw new RuntimeException( "NOT IMPLEMENTED FOR DISCOVERY" );
	}
	/* (non-Javadoc)
	 * @see motive.utilities.cache.AbstractClusterCache#getStates(java.lang.String)
	 */
	public Collection getStates(String id) {
		throw new RuntimeException( "NOT IMPLEMENTED FOR DISCOVERY" );
	}

	/* (non-Javadoc)
	 * @see motive.utilities.cache.AbstractClusterCache#getIdToContextMapping()
	 */
	public Map getIdToContextMapping() {
		throw new RuntimeException( "NOT IMPLEMENTED FOR DISCOVERY" );
	}

    /* (non-Javadoc)
     * @see motive.utilities.api.javascript.model.IClusterContext#getComponentInstance(java.lang.String)
     */
    public IComponentInstance getComponentInstance(String name) {
        throw new RuntimeException( "NOT IMPLEMENTED FOR DISCOVERY" );
    }
	
    /* (non-Javadoc)
     * @see motive.utilities.cache.IClusterCacheDelegate#putMiscItem(java.lang.String, java.lang.Object)
     */
    public void putMiscItem(String key, Object item) { 
        // The map is created on the first put; until then get and remove return null, the same as
        // for a missing key.
        if ( miscCache == null ) {
            miscCache = new HashMap();
        }
        miscCache.put( key, item );
    }
    /* (non-Javadoc)
     * @see motive.utilities.cache.IClusterCacheDelegate#getMiscItem(java.lang.String)
     */
    public Object getMiscItem(String key) {
        if ( miscCache == null ) {
            return null;
        }
        return miscCache.get( key );

    }

    /* (non-Javadoc)
     * @see motive.utilities.cache.IClusterCacheDelegate#removeMiscItem(java.lang.String)
     */
    public Object removeMiscItem(String key) {
        if ( miscCache == null ) {
            return null;
        }
        return miscCache.remove( key );
    }

	/*
	 * Attributes
	 */
	EcoModel ecoModel = null;
    HashMap miscCache = null;
}
