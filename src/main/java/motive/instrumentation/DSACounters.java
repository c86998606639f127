/*
 * Holds five separate atomic long totals for one tracked method: executions, last duration, summed
 * duration, failures and timeouts. Each update or read is atomic on its own, but no group of them
 * is atomic together, so a reader may see a count and a sum from different moments.
 */
package motive.instrumentation;

import java.util.concurrent.atomic.AtomicLong;

public class DSACounters {
    // Private data members
    private AtomicLong executionCounter, lastExecutionTime, cumulativeTime, failureCounter, timeoutCounter;

    /**
     * Each AtomicLong is created at zero and then overwritten with the given starting value; the
     * manager in this program passes zeros.
     */
    public DSACounters(long executionCounter,
                       long lastExecutionTime,
                       long cumulativeTime,
                       long failureCounter,
                       long timeoutCounter) {
        this.executionCounter = new AtomicLong(0);
        this.lastExecutionTime = new AtomicLong(0);
        this.cumulativeTime = new AtomicLong(0);
        this.failureCounter = new AtomicLong(0);
        this.timeoutCounter = new AtomicLong(0);

        this.executionCounter.getAndSet(executionCounter);
        this.lastExecutionTime.getAndSet(lastExecutionTime);
        this.cumulativeTime.getAndSet(cumulativeTime);
        this.failureCounter.getAndSet(failureCounter);
        this.timeoutCounter.getAndSet(timeoutCounter);
    }

    public void incrementExecutionCounter() {
        this.executionCounter.incrementAndGet();
    }

    public void incrementFailureCounter() {
        this.failureCounter.incrementAndGet();
    }

    public void incrementTimeoutCounter() {
        this.timeoutCounter.incrementAndGet();
    }

    /**
     * Overwrites rather than accumulates; the manager calls this after every tracked call, failure
     * or timeout.
     */
    public void setLastExecutionTime(long duration) {
        lastExecutionTime.getAndSet(duration);
    }

    /**
     * Adds atomically; a sum past Long.MAX_VALUE wraps to a negative number without error.
     */
    public void addToCumulativeTime(long lastExecutionTime) {
        this.cumulativeTime.getAndAdd(lastExecutionTime);
    }

    public long getExecutionCounter() {
        return this.executionCounter.longValue();
    }

    public long getLastExecutionTime() {
        return this.lastExecutionTime.longValue();
    }

    public long getCumulativeTime() {
        return this.cumulativeTime.longValue();
    }

    public long getFailureCounter() {
        return this.failureCounter.longValue();
    }

    public long getTimeoutCounter() {
        return this.timeoutCounter.longValue();
    }
}
