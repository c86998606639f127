/*
 * Turns a DiscoverySubmission into a Snapshot. When the submission's content type is not the
 * snapshot type, an adapter from the registry converts it first. The converted content is parsed
 * with SnapshotReader, and every snapshot handler then updates the parsed Snapshot in list order.
 */
package motive.ecosystem.discovery;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import motive.ecosystem.Snapshot;
import motive.ecosystem.xml.SnapshotReader;
import motive.logging.Log;

import org.xml.sax.SAXException;

public class DefaultDiscoverySubmissionHandler implements
								IDiscoverySubmissionHandler {
	
	private static final Log log = Log.getLog(DefaultDiscoverySubmissionHandler.class);
	
	protected DiscoverySubmissionAdapterRegistry adapterRegistry = new DiscoverySubmissionAdapterRegistry();
	
	protected Vector snapshotHandlers = new Vector();
	
	public DefaultDiscoverySubmissionHandler(){
	    // The common-property handler is registered by default and is lost if setSnapshotHandlers
	    // replaces the list.
	    snapshotHandlers.add(new CommonPropertySnapshotSubmissionHandler());
	}

	@Override
	public Snapshot handle(DiscoverySubmission origResponse) throws DiscoverySubmissionException {
		try{
			
			DiscoverySubmission theResponse = origResponse;
			if(!isValidBlueprintContentType(theResponse)){
				// The adapter is chosen by the submission's current content type.
				IDiscoverySubmissionAdapter adapter = adapterRegistry.lookupAdapter(theResponse.getContentType());
				theResponse = adapter.adapt(theResponse);
				if(!isValidBlueprintContentType(theResponse)){
					// Thrown unchecked, so it bypasses the catch blocks below and is not wrapped
					// in DiscoverySubmissionException.
					throw new RuntimeException("The adapter did not produce the correct content type");
				}
			}
			
			SnapshotReader reader = SnapshotReader.newInstance();
			Snapshot bp =  (Snapshot) reader.read(theResponse.getContentAsReader());
			
			// All handlers mutate the same Snapshot instance, and that instance is what the caller
			// receives.
			Iterator it = getSnapshotHandlers().iterator();
			while(it.hasNext()){
			    ISnapshotSubmissionHandler handler = (ISnapshotSubmissionHandler)it.next();
			    handler.update(bp);
			}
						
			return bp;
			
		} catch (SAXException ex) {
			throw new DiscoverySubmissionException(ex);
		} catch (IOException ex) {
			throw new DiscoverySubmissionException(ex);
		}		
	}


	/**
	 * Valid only when the content type is non-null and equals the snapshot content type exactly.
	 */
	protected boolean isValidBlueprintContentType(DiscoverySubmission response){
		return (response.getContentType() != null &&
				response.getContentType().equals(Snapshot.getContentType()));
	}
    /**
     * Returns the live Vector, so callers can add or remove handlers in place.
     */
    public Vector getSnapshotHandlers() {
        return snapshotHandlers;
    }
    public void setSnapshotHandlers(Vector parameterSetHandlers) {
        this.snapshotHandlers = parameterSetHandlers;
    }
	
}
