package motive.ecosystem.discovery;

/**
 * Holds the name of the Discovery Engine resource strings bundle.
 */

public interface DiscoveryGlobals
{
	/**
	 * Package-qualified bundle name. Moving or renaming the bundle means changing this.
	 */
	static final String RESOURCE_STRINGS_FILE = "motive.ecosystem.discovery.ResourceStrings";

}
