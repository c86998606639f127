/* Stand-in for the maker's motive.utilities.OSEnv (not available); written from its callers in this repository.
   The environment variables of this process. */
package motive.utilities;

import java.io.IOException;
import java.util.Properties;

public class OSEnv {

    /** Declares IOException as its callers expect: an environment that can't be read is an I/O failure. */
    public OSEnv() throws IOException {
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
