package motive.ecosystem.discovery;

import java.util.Hashtable;
import java.util.Map;

import motive.ecosystem.Snapshot;

/**
 * Registry for {@link IDiscoverySubmissionAdapter}.
 */
public class DiscoverySubmissionAdapterRegistry {
    /**
     * Maps content type strings to adapter classes, not to instances. Hashtable rejects null keys,
     * and registerAdapter refuses them first.
     */
    protected Map registry = new Hashtable();
    /**
     * Field initializers run before the constructor body, so this is set by the time the
     * constructor registers its class. A subclass override of createDefaultAdapter runs before the
     * subclass's own fields are initialized.
     */
    protected IDiscoverySubmissionAdapter defaultAdapter = createDefaultAdapter();

    public DiscoverySubmissionAdapterRegistry() {
        // The snapshot content type is taken at construction, so registering that type again later
        // throws.
        registerAdapter(Snapshot.getContentType(), defaultAdapter.getClass()); 
    }
    
    /** 
     * Register a class for <code>contentType</code> by fully qualified className.
     * @param contentType content type string.
     * @param fullyQualifiedClassName fully qualified class name of the adapter implementation.
     */
    public void registerAdapter(String contentType, String fullyQualifiedClassName) {
        try {
            Class theClass = Class.forName(fullyQualifiedClassName);
            registerAdapter(contentType, theClass);            
        } catch (ClassNotFoundException e) {
            // Wrapped as unchecked, so both overloads fail only with runtime exceptions.
            throw new RuntimeException(e);
        }
	}

	/** 
     * Register a class for <code>contentType</code> by class.
     * @param contentType content type string.
     * @param theAdapterClass class to instantiate adapter from.
     */
	public void registerAdapter(String contentType, Class theAdapterClass) {
	    if (contentType == null || contentType.length() == 0 || theAdapterClass == null) {
	        throw new IllegalArgumentException("Can not register adapater without content type and class");
	    }
	    
		// Each content type can be registered once, and there is no way to replace it.
		if (registry.containsKey(contentType)) {
			throw new RuntimeException("ContentType: " + contentType + " is already registered");
		}
		// Validation creates one instance, so the class needs an accessible no-argument
		// constructor. lookupAdapter later creates a fresh instance the same way on every call.
		if (!validateAdapterClass(theAdapterClass)) {
			throw new RuntimeException("Could not validate the adapter class: " + theAdapterClass.toString());
		}
		registry.put(contentType, theAdapterClass);
	}
	
	/**
	 * Find an adapter implementation for <code>contentType</code>.
	 * If not registered, the default {@link DefaultDiscoverySubmissionAdapter} is used for 
	 * the adapter.
	 * @param contentType content type string.
	 * @return adapter implementation for <code>contentType</code>.
	 */
	public IDiscoverySubmissionAdapter lookupAdapter(String contentType) {
	    // A null type, an unregistered type and a failed instantiation all fall back to the one
	    // shared default instance.
	    if (contentType == null) return this.defaultAdapter;
	    // The registry holds adapter classes, so an instance is created on lookup
		Class adapterClass = (Class)registry.get(contentType);
		if (adapterClass == null) {
		    return this.defaultAdapter;
		}
		try {
		    return (IDiscoverySubmissionAdapter)adapterClass.newInstance();
		} catch (InstantiationException e) {
		    return this.defaultAdapter;
		} catch (IllegalAccessException e) {
		    return this.defaultAdapter;
		}
	}
	
	protected IDiscoverySubmissionAdapter createDefaultAdapter() {
	    return new DefaultDiscoverySubmissionAdapter();
	}
	
    private boolean validateAdapterClass(Class theAdapterClass) {
        try {
            // Only InstantiationException and IllegalAccessException count as invalid. Any other
            // exception thrown by the adapter's constructor propagates to the caller of
            // registerAdapter.
            Object obj = theAdapterClass.newInstance();
            if (!(obj instanceof IDiscoverySubmissionAdapter)) {
                return false;
            } else {
                return true;
            }            
        } catch (InstantiationException e) {
            return false;
        } catch (IllegalAccessException e) {
            return false;
        }
		
	}	
}
