/* Stand-in for the application server's commonj.work.WorkManager (the host, not available); a plain stand-in over a thread
   pool: each scheduled Work runs on a pooled daemon thread (the pool grows as needed, so Work that schedules and waits for
   other Work cannot starve it). */
package com.motive.smp.appserveradapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

import commonj.work.Work;
import commonj.work.WorkEvent;
import commonj.work.WorkException;
import commonj.work.WorkItem;
import commonj.work.WorkListener;
import commonj.work.WorkManager;

public class ThreadPoolWorkManager implements WorkManager {

    private final ExecutorService executor;
    private final AtomicLong sequence = new AtomicLong();

    public ThreadPoolWorkManager() {
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "WorkManager-" + sequence.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
    }

    public WorkItem schedule(Work work) throws IllegalArgumentException {
        return schedule(work, null);
    }

    public WorkItem schedule(Work work, WorkListener listener) throws IllegalArgumentException {
        if (work == null) {
            throw new IllegalArgumentException("work is null");
        }
        Item item = new Item(work, listener, sequence.incrementAndGet());
        item.event(WorkEvent.WORK_ACCEPTED, null);
        try {
            executor.execute(item);
        } catch (RejectedExecutionException e) {
            item.event(WorkEvent.WORK_REJECTED, new WorkException(e));
        }
        return item;
    }

    /** True when every item has completed (or was rejected) within the timeout. */
    public boolean waitForAll(Collection workItems, long timeout) throws InterruptedException, IllegalArgumentException {
        long end = deadline(timeout);
        synchronized (this) {
            while (true) {
                boolean all = true;
                for (Iterator it = workItems.iterator(); it.hasNext();) {
                    if (!((Item) it.next()).isDone()) {
                        all = false;
                        break;
                    }
                }
                if (all) {
                    return true;
                }
                if (!await(end)) {
                    return false;
                }
            }
        }
    }

    /** The items that have completed (or were rejected), waiting up to the timeout for at least one; empty when none. */
    public Collection waitForAny(Collection workItems, long timeout) throws InterruptedException, IllegalArgumentException {
        long end = deadline(timeout);
        synchronized (this) {
            while (true) {
                Collection done = new ArrayList();
                for (Iterator it = workItems.iterator(); it.hasNext();) {
                    Item item = (Item) it.next();
                    if (item.isDone()) {
                        done.add(item);
                    }
                }
                if (!done.isEmpty() || workItems.isEmpty() || !await(end)) {
                    return done;
                }
            }
        }
    }

    private static long deadline(long timeout) {
        if (timeout < 0) {
            throw new IllegalArgumentException("negative timeout");
        }
        if (timeout == INDEFINITE) {
            return INDEFINITE;
        }
        long end = System.currentTimeMillis() + timeout;
        return end < 0 ? INDEFINITE : end;
    }

    /** Waits on this manager until notified or until end; false when end has passed. Caller holds the lock. */
    private boolean await(long end) throws InterruptedException {
        if (end == INDEFINITE) {
            wait();
            return true;
        }
        long left = end - System.currentTimeMillis();
        if (left <= 0) {
            return false;
        }
        wait(left);
        return true;
    }

    class Item implements WorkItem, Runnable {
        private final Work work;
        private final WorkListener listener;
        private final long number;
        private volatile int status;

        Item(Work work, WorkListener listener, long number) {
            this.work = work;
            this.listener = listener;
            this.number = number;
        }

        public void run() {
            WorkException failure = null;
            try {
                event(WorkEvent.WORK_STARTED, null);
                work.run();
            } catch (Throwable t) {
                failure = new WorkException(t);
            }
            event(WorkEvent.WORK_COMPLETED, failure);
        }

        /** Tells the listener, then sets the status (so waiters return after the listener has run). */
        void event(final int type, final WorkException exception) {
            try {
                if (listener != null) {
                    WorkEvent event = new WorkEvent() {
                        public int getType() { return type; }
                        public WorkItem getWorkItem() { return Item.this; }
                        public WorkException getException() { return exception; }
                    };
                    switch (type) {
                        case WorkEvent.WORK_ACCEPTED: listener.workAccepted(event); break;
                        case WorkEvent.WORK_STARTED: listener.workStarted(event); break;
                        case WorkEvent.WORK_COMPLETED: listener.workCompleted(event); break;
                        default: listener.workRejected(event);
                    }
                }
            } finally {
                status = type;
                if (isDone()) {
                    synchronized (ThreadPoolWorkManager.this) {
                        ThreadPoolWorkManager.this.notifyAll();
                    }
                }
            }
        }

        boolean isDone() {
            return status == WorkEvent.WORK_COMPLETED || status == WorkEvent.WORK_REJECTED;
        }

        /** The Work once it has completed, else null. */
        public Work getResult() {
            return status == WorkEvent.WORK_COMPLETED ? work : null;
        }

        public int getStatus() {
            return status;
        }

        public int compareTo(Object other) {
            long n = ((Item) other).number;
            return number < n ? -1 : (number == n ? 0 : 1);
        }
    }
}
