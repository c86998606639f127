package motive.ecosystem.discovery;

/**
 * Interface for an adapter that is capable of converting a {@link DiscoverySubmission} of one type
 * so that the internal processing system can process the submission.
 */
public interface IDiscoverySubmissionAdapter {
	/**
	 * Adapts a particular submission type.
	 * @param submission {@link DiscoverySubmission} to be adapted.
	 * @return adapted submission.
	 * @throws DiscoverySubmissionException if the adaption failed
	 */
	public DiscoverySubmission adapt(DiscoverySubmission submission) throws DiscoverySubmissionException;
}
