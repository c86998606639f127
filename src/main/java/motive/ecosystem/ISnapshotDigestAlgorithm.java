package motive.ecosystem;

import java.util.Collection;

/**
 * Declares how to choose, from a collection of contexts, either a Snapshot or a
 * SnapshotDigest.Choice.
 */
public interface ISnapshotDigestAlgorithm {

	public Snapshot select(Collection contexts);

	public SnapshotDigest.Choice pick(Collection contexts);

}
