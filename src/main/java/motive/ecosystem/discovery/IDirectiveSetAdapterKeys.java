package motive.ecosystem.discovery;

/**
 * Useful keys for use with various {@link IDirectiveSetAdapter} implemenations.
 */
public interface IDirectiveSetAdapterKeys {
    /**
     * Key used with {@link PartialDiscoveryAdapter}
     * Value must be {@link java.util.List}
     */
    public static final String PARTIAL_ID_KEY = "PartialDiscoveryAdapter.PartialIds";

    /**
     * Key used with {@link ChangeValueDiscoveryAdapter}
     */
    public static final String CHANGE_VALUES_KEY = "ChangeValueDiscoveryAdapter.ChangeValues";
    
    /**
     * Key used with {@link IterativeDiscoveryAdapter}
     * Value must be {@link motive.ecosystem.SnapshotDigest}
     */
    public static final String SNAPSHOT_DIGEST_KEY = "IterativeDiscoveryAdapter.SnapshotDigest";
}
