package motive.instrumentation;

import motive.instrumentation.cache.PropertyCache;

/**
 * The ScriptContext holds data for the current thread, namely the discoverable
 * whose script is being evaluated.  It is not one of the contexts which are
 * passed into discovery components as Lists.
 */

public class ScriptContext
{

    /**
     * Returns the context bound to the current thread
     */
    public static ScriptContext getFromThread( )
    {
        // Returns null when nothing is bound on this thread, including after unset().
        return ( ScriptContext ) thLocal.get( );
    }

    public PropertyDiscoverable getProperty( )
    {
        if( currentEcoDiscoverable instanceof PropertyDiscoverable )
        {
            return ( PropertyDiscoverable ) currentEcoDiscoverable;
        }
        else
        {
            return null;
        }
    }
    
    public EcosystemDiscoverable getEcosystemDiscoverable( )
    {
        return currentEcoDiscoverable;
    }

    public String getPropertyClusterID( )
    {
        return currentEcoDiscoverable.getClusterId( );
    }

    /**
     * Reads the ClusterContext property for the current cluster from the model's cache; null when
     * it is absent or has no value.
     */
    public String getContextString( )
    {
        String value = null;
        PropertyCache propertyCache = currentEcoDiscoverable.getModel( ).getPropertyCache( );
        PropertyDiscoverable property =
            propertyCache.getProperty( "ClusterContext", getPropertyClusterID( ) );
        if( property != null )
        {
            Object o = property.getValue( );
            if( o != null )
            {
                value = o.toString( );
            }
        }
        return value;
    }

    /**
     * Creates a new context and binds it to the current thread
     * 
     * @return the new context
     */
    protected static ScriptContext create( )
    {
        // Replaces whatever was bound on this thread; the earlier context is not kept.
        thLocal.set( new ScriptContext( ) );
        return ( ScriptContext ) thLocal.get( );
    }

    protected void unset( )
    {
        thLocal.set( null );
    }

    protected ScriptContext( )
    {
    }

    protected void setProperty( PropertyDiscoverable prop )
    {
        currentEcoDiscoverable = prop;
    }
    
    protected void setEcosystemDiscoverable(EcosystemDiscoverable edisc)
    {
        currentEcoDiscoverable = edisc;
    }

    /**
     * Per thread, so concurrent discoveries each see their own discoverable. Threads started from
     * a bound thread do not inherit the binding.
     */
    protected static ThreadLocal thLocal = new ThreadLocal( );
    private EcosystemDiscoverable currentEcoDiscoverable;
}
