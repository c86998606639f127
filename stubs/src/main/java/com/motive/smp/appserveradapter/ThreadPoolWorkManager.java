/* Stand-in for the application server's commonj.work.WorkManager (the host, not available); a plain stand-in over a thread
   pool: each scheduled Work runs on a pooled daemon thread (the pool grows as needed, so Work that schedules and waits for
   other Work cannot starve it). */
package com.motive.smp.appserveradapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import commonj.work.Work;
import commonj.work.WorkEvent;
import commonj.work.WorkItem;
import commonj.work.WorkListener;
import commonj.work.WorkManager;

public class ThreadPoolWorkManager implements WorkManager {

    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "WorkManager");
            t.setDaemon(true);
            return t;
        }
    });

    public WorkItem schedule(Work work) {
        return new Item(work, executor.submit(work));
    }

    /** Listeners are not told of events by this stand-in. */
    public WorkItem schedule(Work work, WorkListener listener) {
        return schedule(work);
    }

    public boolean waitForAll(Collection workItems, long timeout) throws InterruptedException {
        long end = System.currentTimeMillis() + timeout;
        for (Iterator it = workItems.iterator(); it.hasNext();) {
            Future future = ((Item) it.next()).future;
            try {
                if (timeout == INDEFINITE)
                    future.get();
                else
                    future.get(Math.max(0, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            } catch (java.util.concurrent.TimeoutException e) {
                return false;
            } catch (java.util.concurrent.ExecutionException e) {
                // a failed Work counts as finished
            }
        }
        return true;
    }

    public Collection waitForAny(Collection workItems, long timeout) throws InterruptedException {
        long end = System.currentTimeMillis() + timeout;
        while (true) {
            Collection done = new ArrayList();
            for (Iterator it = workItems.iterator(); it.hasNext();) {
                Item item = (Item) it.next();
                if (item.future.isDone())
                    done.add(item);
            }
            if (!done.isEmpty() || workItems.isEmpty() || (timeout != INDEFINITE && System.currentTimeMillis() >= end))
                return done;
            Thread.sleep(10);
        }
    }

    static class Item implements WorkItem {
        private final Work work;
        final Future future;

        Item(Work work, Future future) {
            this.work = work;
            this.future = future;
        }

        public Work getResult() {
            return future.isDone() ? work : null;
        }

        /**
         * This stub reports only WORK_ACCEPTED or WORK_COMPLETED, and a Work that threw also
         * counts as completed. A commonj WorkManager also reports WORK_STARTED while the Work
         * runs.
         */
        public int getStatus() {
            return future.isDone() ? WorkEvent.WORK_COMPLETED : WorkEvent.WORK_ACCEPTED;
        }

        public int compareTo(Object other) {
            return 0;
        }
    }
}
