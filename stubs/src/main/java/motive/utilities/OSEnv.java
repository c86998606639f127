/* Stand-in for the maker's motive.utilities.OSEnv (not available); written from its callers in this repository.
   The environment variables of this process. */
package motive.utilities;

import java.util.Properties;

public class OSEnv {

    public OSEnv() {
    }

    /** The value of the variable, or null when it is not set. */
    public String get(String name) {
        return System.getenv(name);
    }

    public Properties getAll() {
        Properties all = new Properties();
        all.putAll(System.getenv());
        return all;
    }
}
