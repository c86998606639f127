package motive.ecosystem.discovery;

import motive.ecosystem.Snapshot;
import motive.ecosystem.SnapshotDigest;
import motive.ecosystem.SnapshotDigestLatestItemAlgorithm;

/**
 * An AggregatingDiscoverySubmissionHandler allows successive discovery
 * responses to be incorporated into a snapshot digest.
 */
public class AggregatingDiscoverySubmissionHandler
		extends DefaultDiscoverySubmissionHandler {

	/**
	 * Creates a new instance of an AggregatingDiscoverySubmissionHandler that
	 * uses the given snapshot digest.
	 * 
	 * @param digest
	 * @return
	 */
	public static AggregatingDiscoverySubmissionHandler newInstance(
			SnapshotDigest digest) {

		AggregatingDiscoverySubmissionHandler handler = new AggregatingDiscoverySubmissionHandler();
		handler.setDigest(digest);

		return handler;
	}

	/**
	 * This default digest is used until newInstance or setDigest replaces it.
	 */
	protected SnapshotDigest digest = SnapshotDigest
			.newInstance(new SnapshotDigestLatestItemAlgorithm());

	public SnapshotDigest getDigest() { return digest; }

	public void setDigest(SnapshotDigest digest) { this.digest = digest; }

	/**
	 * Each call folds the new snapshot into the shared digest. It returns the accumulated result
	 * of all calls so far, not just this submission's values.
	 */
	public Snapshot handle(DiscoverySubmission origResponse)
			throws DiscoverySubmissionException {

		// we'll turn around and create a snapshot.
		Snapshot s = super.handle(origResponse);

		// digest into our snapshot.
		digest.digest(s);

		// convert digest back to snapshot.
		Snapshot ret = digest.toSnapshot();

		return ret;

	}

}
