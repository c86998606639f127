/* Stand-in for the maker's motive.logging.Log (not available); written from its callers in this repository. A thin wrapper over log4j 1.2. */
package motive.logging;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Forwards level checks and messages to the given class's log4j Logger; log4j 1.2 has no
 * isWarnEnabled, so warn and error use isEnabledFor.
 */
public class Log {
    private final Logger logger;

    private Log(Logger logger) {
        this.logger = logger;
    }

    public static Log getLog(Class clazz) {
        return new Log(Logger.getLogger(clazz));
    }

    public boolean isTraceEnabled() { return logger.isTraceEnabled(); }
    public boolean isDebugEnabled() { return logger.isDebugEnabled(); }
    public boolean isInfoEnabled() { return logger.isInfoEnabled(); }
    public boolean isWarnEnabled() { return logger.isEnabledFor(Level.WARN); }
    public boolean isErrorEnabled() { return logger.isEnabledFor(Level.ERROR); }

    public void debug(Object message) { logger.debug(message); }
    public void debug(Object message, Throwable t) { logger.debug(message, t); }
    public void info(Object message) { logger.info(message); }
    public void info(Object message, Throwable t) { logger.info(message, t); }
    public void warn(Object message) { logger.warn(message); }
    public void warn(Object message, Throwable t) { logger.warn(message, t); }
    public void error(Object message) { logger.error(message); }
    public void error(Object message, Throwable t) { logger.error(message, t); }
    public void fatal(Object message) { logger.fatal(message); }
    public void fatal(Object message, Throwable t) { logger.fatal(message, t); }
}
