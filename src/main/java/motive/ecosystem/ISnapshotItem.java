package motive.ecosystem;

import motive.utilities.cache.IClusterCacheElement;

/**
 * Declares the identifiers a cached snapshot entry carries (cluster, parent cluster, context and
 * model reference) and the Snapshot it belongs to.
 */
public interface ISnapshotItem extends IClusterCacheElement {
	public String getClusterId();

	public String getParentClusterId();

	public String getContextId();

	public String getModelReferenceId();

	public Snapshot getSnapshot();
}
