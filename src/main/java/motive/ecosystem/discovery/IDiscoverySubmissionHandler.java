package motive.ecosystem.discovery;

import motive.ecosystem.Snapshot;

/**
 * Interface for a {@link Snapshot} submission handler that is capable of transforming the 
 * content of a {@link DiscoverySubmission}.
 */
public interface IDiscoverySubmissionHandler {
    /** Key to find default submission handler. */
    public static final String DISCOVERY_SUBMISSION_HANDER_KEY=
            "motive.ecosystem.discovery.IDiscoverySubmissionHandler"; 

    /**
	 * Handle a discovery submission.
	 * @param submission submission to handle.
	 * @return adapted Snapshot.
	 * @throws DiscoverySubmissionException if the submission failed
	 */
	public Snapshot handle(DiscoverySubmission submission) throws DiscoverySubmissionException;
}
