package motive.instrumentation.cache;

import java.util.Collection;
import java.util.List;

import motive.ecosystem.ISnapshotItem;
import motive.ecosystem.ParameterSet;
import motive.ecosystem.PropertyDatatype;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.SnapshotValue;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.services.IPropertyDatatypeService;
import motive.instrumentation.exceptions.PromptValueNotFoundException;
import motive.instrumentation.exceptions.ServicesException;
import motive.instrumentation.prompt.Prompt;
import motive.logging.Log;

/**
 * The base class for Prompt cache implementations
 */
public class BasePromptCache implements IPromptCache {
	/* (non-Javadoc)
	 * @see motive.instrumentation.cache.IPromptCache#get(motive.instrumentation.prompt.Prompt, boolean)
	 */
	public Object get(Prompt prompt, boolean errorOnNotFound) {
		// A null cluster id from the prompt means the value from any cluster of that property is
		// accepted.
		return get( prompt.getScriptDiscoverableId(), prompt.getClusterId(), errorOnNotFound );
	}
	
	/* (non-Javadoc)
	 * @see motive.instrumentation.cache.IPromptCache#put(motive.instrumentation.prompt.Prompt)
	 */
	public void put( Prompt prompt )
		throws ServicesException {
		/*
		 * Create a memorized value snapshot item
		 *   set context correctly if we have one
		 */
		SnapshotValue sv = new SnapshotValue( prompt.getScriptDiscoverableId() );
		sv.setClusterId( prompt.getClusterId() );
		sv.setValue( prompt.getValue() );
		
		List types = prompt.getTypes();
		try {
			// Types are mapped before the value is memorized, so a lookup failure leaves the
			// parameter set unchanged.
			mapTypes( types, sv );
		} catch( ServiceInvocationException ex ) {
			log.error( "Got exception: ", ex );
			// The original exception goes in as both cause and messages, so callers see the
			// service failure behind the property id.
			ServicesException ser_ex 
				= new ServicesException( prompt.getScriptDiscoverableId(),
										 "UNABLE_TO_CACHE_PROMPTED_PROPERTY",
										 ex );
			ser_ex.addThrowingMessage( ex );
			ser_ex.addRootCauseMessage( ex );
			throw ser_ex;
		}
		
		pmSet.memorizeValue( sv );	
	}

    /* (non-Javadoc)
     * @see motive.instrumentation.cache.IPromptCache#remove(motive.instrumentation.prompt.Prompt)
     */
	public void remove(Prompt prompt) {
		remove( prompt.getScriptDiscoverableId(), prompt.getClusterId() );
	}
	

	
	/*
	 * Protected methods to be shared by implementations
	 */

	/**
	 * Attempts to get a prompt in the cache based on propertyId and clusterId
	 * @param propertyId The prompt property Id
	 * @param clusterId The prompt cluster Id
	 * @param errorOnNotFound If true, we will throw a PromptValueNotFoundException
	 *                        if the prompt is not found in the cache
	 * @return Returns the found prompt value, null if not found
	 * @throws PromptValueNotFoundException Thrown if the value does not exist in the cache
	 *                                      and errorOnNotFound is true
	 */
	protected Object get(
		String propertyId,
		String clusterId,
		boolean errorOnNotFound) {
		// pmSet is set at construction; it is null only after a subclass assigns null, as
		// PromptValuesCache.load does when read returns null.
		if ( pmSet == null ) {
			throw new IllegalStateException( "Unable to get object because cache is not loaded yet");
		}
		
		ISnapshotItem sitem = null;
		if ( clusterId != null ) {
			sitem = pmSet.getMemorizedValue( propertyId, clusterId );
		}
		else {
			/*
			 * Get any cluster value for this property Id
			 */
			Collection sValues = pmSet.getMemorizedValues( propertyId );
			// With no cluster id, whichever value the collection yields first is returned; with
			// several clusters the choice follows the collection's order.
			if ( sValues.iterator().hasNext() ) {
				sitem = (ISnapshotItem)sValues.iterator().next();
			}
		}
		
		
		// The not-found check comes before the null return, so errorOnNotFound turns a miss into
		// an exception instead of null.
		if ( errorOnNotFound && sitem == null ) {
			throw new PromptValueNotFoundException( propertyId, clusterId );
		}
		
		if ( sitem != null ) {
			if ( !( sitem instanceof SnapshotValue ) ) {
				log.debug( "ParameterSet contains SnapshotItem of type=" + 
					sitem.hashCode() + ", value=" + sitem.toString() );
			}
			
			SnapshotValue sv = (SnapshotValue)sitem;
			return sv.getValue();
		} 
		else {
			return null;
		}
	}
	

	/**
	 * Removes a value from the cache
	 * @param propertyId The prompt property Id
	 * @param clusterId The prompt cluster Id
	 */
	protected void remove( 
		String propertyId,
		String clusterId ) {

		// Same lookup as get: with a null cluster id only the first value found is removed, not
		// every cluster's value for the property.
		ISnapshotItem sitem = null;
		if ( clusterId != null ) {
			sitem = pmSet.getMemorizedValue( propertyId, clusterId );
		}
		else {
			/*
			 * Get any cluster value for this property Id
			 */
			Collection sValues = pmSet.getMemorizedValues( propertyId );
			if ( sValues.iterator().hasNext() ) {
				sitem = (ISnapshotItem)sValues.iterator().next();
			}
		}
		
		if ( sitem != null ) {
			pmSet.removeValue( sitem );
		}
	}
	

	/**
	 * Map type strings to datatypes
	 * @param valueTypes String representation of the datatypes
	 * @param sv The snapshot item
	 * @throws ServiceInvocationException 
	 */
	protected void mapTypes( List valueTypes, SnapshotValue sv ) 
		throws ServiceInvocationException {
		
		// A failure here is a ServiceInvocationException, which put wraps in a ServicesException.
		IPropertyDatatypeService datatypeService 
		    = EcoServicesManager.getInstance().getPropertyDatatypeService( 
				"domain.ecosystem.glossary" );
	
		/*
		 * The first item is the return value type
		 */
		sv.setValueType( 0, (PropertyDatatype)datatypeService.getDefaultTerm() );
		
		/*
		 * Assign other types
		 */
		if ( valueTypes != null ) {
			// The loop starts at 0, so a non-empty list overwrites the default in slot 0; a null
			// or empty list leaves slot 0 at the default term. Example: ["a","b"] fills slots 0
			// and 1.
			for( int i = 0; i < valueTypes.size(); i++ ) {
				String aType = (String)valueTypes.get( i );
				PropertyDatatype datatype = datatypeService.findPropertyDatatypeByKey( aType );
				// Unknown type keys fall back to the default term and are only logged, so the put
				// still succeeds.
				if ( datatype == null ) {
					datatype = (PropertyDatatype)datatypeService.getDefaultTerm();
					log.error( "Datatype " + valueTypes.get( i ) + " for " 
									+ sv.getModelReferenceId()
									+ " was not found. Using default type of " 
									+ datatype.getKey() );
				}
				sv.setValueType( i, datatype );
			}
		}	
	}
	
	/* Attributes */
	protected ParameterSet pmSet = new ParameterSet();

	private static Log log = Log.getLog( BasePromptCache.class );
}
