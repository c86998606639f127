/* Stand-in for the maker's motive.utilities.Discoverable (not available); written from its callers in this repository.
   The discovery engine's base class; so far only its states, which snapshots and constraint results render. */
package motive.utilities;

public abstract class Discoverable {
    private static final String[] STATE_NAMES = { "Not yet discovered", "In progress", "Discovered", "Unknown", "Failed",
            "Cancelled", "Skipped", "Optional component not present", "Option not selected", "Timed out" };

    public static String getStateString(int state) {
        return state >= 0 && state < STATE_NAMES.length ? STATE_NAMES[state] : "Unknown";
    }
}
