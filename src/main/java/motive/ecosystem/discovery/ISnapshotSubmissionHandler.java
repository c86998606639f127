package motive.ecosystem.discovery;

import motive.ecosystem.Snapshot;

/**
 * Interface that represents the role of updating an existing {@link Snapshot}
 * from a client's {@link Snapshot}.
 */
public interface ISnapshotSubmissionHandler {
	/**
	 * Updates with data from <code>from</code>. 
	 * @param from snapshot containing submitted data.
	 * @throws DiscoverySubmissionException if the update failed.
	 */
	public void update(Snapshot from) throws DiscoverySubmissionException;
}
