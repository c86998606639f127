/* Stand-in for the maker's motive.utilities.LogUtilities (not available); written from its callers in this repository.
   Configures log4j 1.2 for the command-line programs. */
package motive.utilities;

import java.net.URL;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.PropertyConfigurator;

public class LogUtilities {
    public static void initialize() {
        initialize("log4j.properties");
    }

    public static void initialize(String log4jProperties) {
        URL url = LogUtilities.class.getClassLoader().getResource(log4jProperties);
        if (url != null) {
            PropertyConfigurator.configure(url);
        } else if (new java.io.File(log4jProperties).isFile()) {
            PropertyConfigurator.configure(log4jProperties);
        } else {
            BasicConfigurator.configure();
        }
    }
}
