/* Stand-in for the maker's motive.trace.TraceLogger (not available); written from its caller in this repository. */
package motive.trace;

import org.apache.log4j.Logger;

public class TraceLogger {
    public static Logger getLogger(Class clazz) {
        return Logger.getLogger("trace." + clazz.getName());
    }
}
