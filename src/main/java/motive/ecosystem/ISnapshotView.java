/*
 * Declares read access to snapshot data keyed by model id, with values and errors queried in
 * parallel: all ids, the entries for one model, the clusters that hold them, one entry by cluster
 * id, or a default entry. Cluster ids also resolve to their context id and their parent cluster
 * id.
 */
package motive.ecosystem;

import java.util.Collection;

public interface ISnapshotView {
	public Collection getAllModelIds();

	public Collection getAllValueIds();

	public Collection getAllErrorIds();

	public Collection getValues(String modelId);

	public Collection getClustersForValue(String modelId);

	public SnapshotValue getValueWithClusterId(String modelId, String clusterId);

	public SnapshotValue getDefaultValue(String modelId);

	public Collection getAllErrors();

	public Collection getErrors(String modelId);

	public Collection getClustersForError(String modelId);

	public SnapshotError getErrorWithClusterId(String modelId, String clusterId);

	public SnapshotError getDefaultError(String modelId);

	public String getContextIdForClusterId(String clusterId);

	public String getParentClusterId(String clusterId);
}
