/* Stand-in for the maker's motive.utilities.ProcessUtil (not available); written from its callers in this repository.
   Only the nested ProcessHandler type is used (a parameter type of DiscoveryLaunchHelper.SetProcessHandler). */
package motive.utilities;

public class ProcessUtil {

    /** Something that looks after a launched child process. */
    public interface ProcessHandler {
    }
}
