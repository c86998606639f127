package motive.ecosystem.discovery;

import motive.ecosystem.Snapshot;

/**
 * Trivial implementation that merely puts in a default if the content type
 * is currently empty and does not insert a content type otherwise
 * @see DiscoverySubmission
 */
public class DefaultDiscoverySubmissionAdapter implements IDiscoverySubmissionAdapter {

	@Override
	public DiscoverySubmission adapt(DiscoverySubmission response)
			throws DiscoverySubmissionException {
		
		// Only a null content type is replaced; any other value is kept. The same submission
		// object is modified and returned.
		if(response.getContentType() == null){
			response.setContentType(Snapshot.getContentType());
		}
		return response;
	}

}
