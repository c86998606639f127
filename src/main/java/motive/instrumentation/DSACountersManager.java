/*
 * Keeps per-method call statistics in one shared map keyed by target name, separator and method
 * name, each entry a DSACounters. The track methods record a success, failure or timeout and
 * create the entry on first use. The getters read one entry, or sum and list over all keys
 * starting with a target's prefix. Entries are only added, never removed, so counts grow for the
 * life of the manager.
 */
package motive.instrumentation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import motive.trace.TraceLogger;

import org.apache.log4j.Logger;

public class DSACountersManager {
    // Private data members
    private static Logger log = TraceLogger.getLogger(DSACountersManager.class);

    private Map<String, DSACounters> counters;
    /**
     * Separator inside each key; for example target "Orders" and method "load" give the key
     * "Orders+_+load".
     */
    private static final String JUNCTION = "+_+";
    /**
     * Shared instance built at class load; the constructor is still public, and any other instance
     * keeps its own separate map.
     */
    private static DSACountersManager instance_ = new DSACountersManager();

    // Constructor Method
    public DSACountersManager() {
        counters = new ConcurrentHashMap<String, DSACounters>();
    }

    public static DSACountersManager getInstance() {
        return instance_;
    }

    /**
     * Reads without locking first and falls back to the synchronized create-or-get only on a
     * missing key. The three updates are separate atomic steps, so a concurrent reader may briefly
     * see the duration added before the count.
     */
    public void trackMethodCall(String dsaName, String methodName, long duration) {
        String key = dsaName + JUNCTION + methodName;
        DSACounters cntr = counters.get(key);

        if (cntr == null) {
            cntr = getDSACounters(key);
        }

        cntr.addToCumulativeTime(duration);
        cntr.incrementExecutionCounter();
        cntr.setLastExecutionTime(duration);
    }

    /**
     * Counts a failure without counting an execution, and resets the last execution time to 0.
     */
    public void trackMethodFailure(String dsaName, String methodName) {
        trackMethodFailure(dsaName, methodName, 0, false);
    }

    /**
     * With incrementExecutionCounter false only the failure count and last time change, so the
     * call stays out of the average; with true it also adds to the count and summed time.
     */
    public void trackMethodFailure(String dsaName, String methodName, long duration, boolean incrementExecutionCounter) {
        String key = dsaName + JUNCTION + methodName;
        DSACounters cntr = counters.get(key);

        if (cntr == null) {
            cntr = getDSACounters(key);
        }

        if (incrementExecutionCounter) {
            cntr.incrementExecutionCounter();
            cntr.addToCumulativeTime(duration);
        }

        cntr.incrementFailureCounter();
        cntr.setLastExecutionTime(duration);
    }

    public void trackMethodTimeout(String dsaName, String methodName) {
        trackMethodTimeout(dsaName, methodName, 0, false);
    }

    public void trackMethodTimeout(String dsaName, String methodName, long duration, boolean incrementExecutionCounter) {
        String key = dsaName + JUNCTION + methodName;
        DSACounters cntr = counters.get(key);

        if (cntr == null) {
            cntr = getDSACounters(key);
        }

        if (incrementExecutionCounter) {
            cntr.incrementExecutionCounter();
            cntr.addToCumulativeTime(duration);
        }

        cntr.setLastExecutionTime(duration);
        cntr.incrementTimeoutCounter();
    }

    /**
     * Checks the map again under the lock so two threads missing the same key at once get a single
     * DSACounters, and neither loses updates to a replaced entry.
     */
    private synchronized DSACounters getDSACounters(String key) {
        DSACounters cntr = counters.get(key);

        if (cntr == null) {
            cntr = new DSACounters(0, 0, 0, 0, 0);
            counters.put(key, cntr);
        }

        return cntr;
    }

    // Getter Methods
    public long getAverageTime(String dsaName, String methodName) {
        DSACounters cntr = counters.get(dsaName + JUNCTION + methodName);
        try {
            // Integer division truncates, e.g. a summed time of 1000 over 3 executions gives 333;
            // a count of zero is replaced by 1 so the summed time comes back instead of a division
            // by zero.
            return (cntr == null ? 0 : cntr.getCumulativeTime() / (cntr.getExecutionCounter() <= 0 ? 1 : cntr.getExecutionCounter()));
        }
        catch (ArithmeticException ex) {
            return cntr.getCumulativeTime();
        }
    }

    public long getLastExecutionTime(String dsaName, String methodName) {
        DSACounters cntr = counters.get(dsaName + JUNCTION + methodName);
        return (cntr == null ? 0 : cntr.getLastExecutionTime());
    }

    public long getCumulativeTime(String dsaName, String methodName) {
        DSACounters cntr = counters.get(dsaName + JUNCTION + methodName);
        return (cntr == null ? 0 : cntr.getCumulativeTime());
    }

    public long getExecutionCount(String dsaName, String methodName) {
        DSACounters cntr = counters.get(dsaName + JUNCTION + methodName);
        return (cntr == null ? 0 : cntr.getExecutionCounter());
    }

    public long getExecutionCountForDSA(String dsaName) {
        long count = 0;

        // Each counter is read separately during a weakly consistent walk of the map, so the total
        // is not a snapshot of one instant.
        for (String key : counters.keySet()) {
            if (key.startsWith(dsaName + JUNCTION)) {
                count += counters.get(key).getExecutionCounter();
            }
        }

        return count;
    }

    public long getFailureCount(String dsaName, String methodName) {
        DSACounters cntr = counters.get(dsaName + JUNCTION + methodName);
        return (cntr == null ? 0 : cntr.getFailureCounter());
    }

    public long getFailureCountForDSA(String dsaName) {
        long count = 0;

        for (String key : counters.keySet()) {
            if (key.startsWith(dsaName + JUNCTION)) {
                count += counters.get(key).getFailureCounter();
            }
        }

        return count;
    }

    public long getTimeoutCount(String dsaName, String methodName) {
        DSACounters cntr = counters.get(dsaName + JUNCTION + methodName);
        return (cntr == null ? 0 : cntr.getTimeoutCounter());
    }

    public long getTimeoutCountForDSA(String dsaName) {
        long count = 0;

        for (String key : counters.keySet()) {
            if (key.startsWith(dsaName + JUNCTION)) {
                count += counters.get(key).getTimeoutCounter();
            }
        }

        return count;
    }

    public List<String> getDSANames() {
        List<String> names = new ArrayList<String>();

        for (String key : counters.keySet()) {
            // The name is the text before the first separator.
            String name = key.substring(0, key.indexOf(JUNCTION));

            // Each target appears once per method key, so this drops repeats; the order follows
            // map iteration, not insertion.
            if (!names.contains(name)) {
                names.add(name);
            }
        }

        return names;
    }

    public List<String> getMethodNames(String dsaName) {
        List<String> names = new ArrayList<String>();

        for (String key : counters.keySet()) {
            if (key.startsWith(dsaName + JUNCTION)) {
                // Everything after the prefix becomes the method name, so a name containing the
                // separator stays whole here.
                String name = key.substring((dsaName + JUNCTION).length());

                if (!names.contains(name)) {
                    names.add(name);
                }
            }
        }

        return names;
    }
}
