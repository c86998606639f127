/* Stand-in for the maker's motive.utilities.Discoverable (not available); written from its callers in this repository.
   The discovery engine's base class: a node with a state, a monitor (parent), child discoverables
   (id -> Discoverable) and dependencies between them. discover() runs preDiscover, doDiscover and
   postDiscover; the default doDiscover discovers the children in dependency order, in parallel on the
   commonj WorkManager given to setWorkManager or else on the calling thread.
   States: 0 not yet discovered, 1 in progress, 2 discovered, 3 unknown, 4 failed, 5 cancelled,
   6 skipped, 7 optional component not present, 8 option not selected, 9 timed out. */
package motive.utilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import commonj.work.Work;
import commonj.work.WorkManager;
import motive.utilities.process.IPrintStreamLineHandler;

public abstract class Discoverable {
    private static final String[] STATE_NAMES = { "Not yet discovered", "In progress", "Discovered", "Unknown", "Failed",
            "Cancelled", "Skipped", "Optional component not present", "Option not selected", "Timed out" };

    private static WorkManager workManager = null;
    /** Milliseconds between checks for cancel and timeout while children run. */
    private static int waitInterval = 1000;

    private Discoverable monitor;
    private List contexts;
    private String id;
    private String name;
    private volatile int state = 0;
    private final Hashtable discoverables = new Hashtable();
    private final Hashtable dependencyMap = new Hashtable();
    private final Vector dependencies = new Vector();
    private final Vector dependants = new Vector();
    private IPrintStreamLineHandler outStream;
    private IPrintStreamLineHandler errorStream;
    private final Object lock = new Object();

    /** A discoverable without a monitor is the root of its tree and its own monitor. */
    protected Discoverable(Discoverable monitor, List contexts) {
        this.monitor = (monitor == null) ? this : monitor;
        this.contexts = contexts;
    }

    public static String getStateString(int state) {
        return state >= 0 && state < STATE_NAMES.length ? STATE_NAMES[state] : "Unknown";
    }

    public static void setWorkManager(WorkManager manager) {
        workManager = manager;
    }

    public static void setWaitInterval(Integer interval) {
        waitInterval = (interval == null) ? 1000 : Math.max(1, interval.intValue());
    }

    public abstract void printProcessingMessage();

    public abstract void printProcessingMessage(Discoverable subordinate);

    public abstract ExecutionSupervisor getExecutionSupervisor();

    // identity, tree and streams

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    protected void setName(String name) { this.name = name; }
    public List getContexts() { return contexts; }
    protected void setContexts(List contexts) { this.contexts = contexts; }
    public Discoverable getMonitor() { return monitor; }
    protected void setMonitor(Discoverable monitor) { this.monitor = (monitor == null) ? this : monitor; }
    public IPrintStreamLineHandler getOutStream() { return outStream; }
    public void setOutStream(IPrintStreamLineHandler out) { outStream = out; }
    public void setErrorStream(IPrintStreamLineHandler err) { errorStream = err; }

    /** This discoverable or the nearest monitor whose class has the given name, or null. */
    public Discoverable getMonitorOfType(String className) {
        for (Discoverable d = this; ; d = d.monitor) {
            if (d.getClass().getName().equals(className))
                return d;
            if (d.monitor == d)
                return null;
        }
    }

    /** The children, id -> Discoverable; live and changed by subclasses. */
    public Hashtable getDiscoverables() { return discoverables; }

    /** The child with this id, searched through the whole subtree. */
    public Discoverable getDiscoverable(String id) {
        Discoverable found = (Discoverable) discoverables.get(id);
        for (Iterator it = new ArrayList(discoverables.values()).iterator(); found == null && it.hasNext();)
            found = ((Discoverable) it.next()).getDiscoverable(id);
        return found;
    }

    public Collection getDiscoverablesInState(int state) {
        List result = new ArrayList();
        for (Iterator it = new ArrayList(discoverables.values()).iterator(); it.hasNext();) {
            Discoverable d = (Discoverable) it.next();
            if (d.state == state)
                result.add(d);
        }
        return result;
    }

    public Collection getUndiscovered() {
        List result = new ArrayList();
        for (Iterator it = new ArrayList(discoverables.values()).iterator(); it.hasNext();) {
            Discoverable d = (Discoverable) it.next();
            if (!d.isDiscoveryComplete())
                result.add(d);
        }
        return result;
    }

    // states

    public int getState() { return state; }
    protected void setState(int state) { this.state = state; }
    public boolean isDiscoveryComplete() { return state != 0 && state != 1; }
    public boolean isDiscovered() { return state == 2; }
    public boolean isFailed() { return state == 4; }
    public boolean isCancelled() { return state == 5; }
    public boolean isSkipped() { return state == 6; }
    public boolean isTimedOut() { return state == 9; }
    protected void setDiscovered() { setState(2); }
    protected void setDiscovered(boolean discovered) { setState(discovered ? 2 : 0); }
    public void setFailed() { setState(4); }
    protected void setCancelled() { setState(5); }
    protected void setSkipped() { setSkipped(false); }
    protected void setOptionalNotPresent() { setState(7); }
    protected void setTimedOut() { setState(9); }

    /** With cascade, the unfinished children are skipped as well. */
    protected void setSkipped(boolean cascade) {
        setState(6);
        for (Iterator it = new ArrayList(discoverables.values()).iterator(); cascade && it.hasNext();) {
            Discoverable child = (Discoverable) it.next();
            if (!child.isDiscoveryComplete())
                child.setSkipped(true);
        }
    }

    /** Cancels this discoverable, if unfinished, and every unfinished discoverable below it; a running doDiscover stops starting children. */
    public void cancel() {
        if (!isDiscoveryComplete())
            setCancelled();
        for (Iterator it = new ArrayList(discoverables.values()).iterator(); it.hasNext();)
            ((Discoverable) it.next()).cancel();
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    // dependencies: "dependencies" are the discoverables this one needs, "dependants" those that need it

    /** Dependant id -> Collection of the ids it depends on; turned into links by createDependencyGraph. */
    public Hashtable getDependencyMap() { return dependencyMap; }

    protected void addDependency(String dependantId, String dependencyId) {
        Collection ids = (Collection) dependencyMap.get(dependantId);
        if (ids == null)
            dependencyMap.put(dependantId, ids = new Vector());
        if (!ids.contains(dependencyId))
            ids.add(dependencyId);
    }

    protected void addDependency(Discoverable dependency) {
        if (dependency != this && !dependencies.contains(dependency)) {
            dependencies.add(dependency);
            dependency.addDependant(this);
        }
    }

    protected void addDependant(Discoverable dependant) {
        if (!dependants.contains(dependant))
            dependants.add(dependant);
    }

    protected Collection getDependencies() { return dependencies; }
    protected Collection getDependants() { return dependants; }

    protected Collection getUndiscoveredDependencies() {
        List result = new ArrayList();
        for (Iterator it = new ArrayList(dependencies).iterator(); it.hasNext();) {
            Discoverable d = (Discoverable) it.next();
            if (!d.isDiscoveryComplete())
                result.add(d);
        }
        return result;
    }

    public boolean allDependenciesEvaluated() {
        return getUndiscoveredDependencies().isEmpty();
    }

    /** Links the discoverables named in the dependency map (ids resolved with getDiscoverable; unknown ids are left out). */
    protected void createDependencyGraph() {
        for (Iterator it = dependencyMap.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            Discoverable dependant = getDiscoverable((String) entry.getKey());
            for (Iterator ids = ((Collection) entry.getValue()).iterator(); dependant != null && ids.hasNext();) {
                Discoverable dependency = getDiscoverable((String) ids.next());
                if (dependency != null)
                    dependant.addDependency(dependency);
            }
        }
    }

    /** True when the children's dependencies form a cycle. */
    public boolean hasCircularReferences() {
        Set visited = new HashSet();
        for (Iterator it = discoverables.values().iterator(); it.hasNext();)
            if (cycleFrom((Discoverable) it.next(), new HashSet(), visited))
                return true;
        return false;
    }

    private static boolean cycleFrom(Discoverable d, Set path, Set visited) {
        if (path.contains(d))
            return true;
        if (!visited.add(d))
            return false;
        path.add(d);
        for (Iterator it = d.dependencies.iterator(); it.hasNext();)
            if (cycleFrom((Discoverable) it.next(), path, visited))
                return true;
        path.remove(d);
        return false;
    }

    /** Wakes the doDiscover loops that may be waiting to start this discoverable's dependants. */
    protected void notifyDependants() {
        for (Iterator it = new ArrayList(dependants).iterator(); it.hasNext();) {
            Object waiting = ((Discoverable) it.next()).monitor.lock;
            synchronized (waiting) {
                waiting.notifyAll();
            }
        }
    }

    public void pruneNode(Discoverable node) {
        pruneNode(node, node.getState());
    }

    /** Gives every unfinished discoverable that depends, directly or not, on node the given state. */
    public void pruneNode(Discoverable node, int state) {
        for (Iterator it = new ArrayList(node.dependants).iterator(); it.hasNext();) {
            Discoverable dependant = (Discoverable) it.next();
            if (!dependant.isDiscoveryComplete()) {
                dependant.setState(state);
                printPruneDependancyMessage(dependant.getName(), node.getName());
                pruneNode(dependant, state);
            }
        }
    }

    /** Fails the dependants of the failed children, then removes all failed children. */
    protected void pruneFailedDiscoverables() {
        for (Iterator it = getDiscoverablesInState(4).iterator(); it.hasNext();)
            pruneNode((Discoverable) it.next());
        for (Iterator it = discoverables.values().iterator(); it.hasNext();)
            if (((Discoverable) it.next()).isFailed())
                it.remove();
    }

    /** Hook: dependant cannot be discovered because of the state of failed. */
    protected void printPruneDependancyMessage(String dependant, String failed) {
    }

    // discovery

    public void preDiscover() throws DiscoverableException {
    }

    public void postDiscover() throws DiscoverableException {
    }

    public void discover() throws DiscoverableException {
        if (state == 0)
            setState(1);
        preDiscover();
        doDiscover();
        postDiscover();
    }

    /**
     * Discovers the children in dependency order: a child starts once its dependencies among the
     * children have ended (others must be complete); a child that ends in any state but discovered
     * prunes its dependants to that state. If nothing runs and nothing is ready (unmet dependencies),
     * the first waiting child starts anyway. On cancel the waiting children are cancelled; when the
     * execution supervisor stops the run they are timed out and "TIMEOUT_EXCEPTION" is thrown after
     * the running ones end. A child's failure is not thrown: it goes to the nearest error stream.
     */
    public void doDiscover() throws DiscoverableException {
        List waiting = new ArrayList(discoverables.values());
        Set children = new HashSet(waiting);
        Set done = new HashSet();
        List started = new ArrayList();
        boolean timedOut = false;
        while (!waiting.isEmpty() || !started.isEmpty()) {
            boolean progressed = false;
            for (Iterator it = started.iterator(); it.hasNext();) {
                ChildWork work = (ChildWork) it.next();
                if (work.finished) {
                    it.remove();
                    ended(work.child, done);
                    progressed = true;
                }
            }
            if (!waiting.isEmpty() && (isCancelled() || !canContinue())) {
                timedOut = !isCancelled();
                for (Iterator it = waiting.iterator(); it.hasNext();) {
                    Discoverable child = (Discoverable) it.next();
                    if (!timedOut)
                        child.cancel();
                    else if (!child.isDiscoveryComplete())
                        child.setTimedOut();
                }
                waiting.clear();
            }
            for (Iterator it = waiting.iterator(); it.hasNext();) {
                Discoverable child = (Discoverable) it.next();
                if (child.isDiscoveryComplete()) {
                    it.remove();
                    ended(child, done);
                    progressed = true;
                } else if (isReady(child, children, done)) {
                    it.remove();
                    start(child, started);
                    progressed = true;
                    if (workManager == null)
                        break; // ran on this thread: check cancel and timeout again before the next one
                }
            }
            if (progressed)
                continue;
            if (started.isEmpty()) {
                start((Discoverable) waiting.remove(0), started);
                continue;
            }
            // Work that no pool thread has taken yet is run here, so nested runs cannot starve the pool.
            for (Iterator it = started.iterator(); !progressed && it.hasNext();)
                progressed = ((ChildWork) it.next()).claimAndExecute();
            if (progressed)
                continue;
            synchronized (lock) {
                boolean anyFinished = false;
                for (Iterator it = started.iterator(); it.hasNext();)
                    anyFinished |= ((ChildWork) it.next()).finished;
                try {
                    if (!anyFinished)
                        lock.wait(waitInterval);
                } catch (InterruptedException e) {
                    cancel();
                }
            }
        }
        if (timedOut)
            throw new DiscoverableException("TIMEOUT_EXCEPTION");
    }

    private boolean canContinue() {
        ExecutionSupervisor supervisor = getExecutionSupervisor();
        return supervisor == null || supervisor.canExecutionContinue();
    }

    private boolean isReady(Discoverable child, Set children, Set done) {
        for (Iterator it = new ArrayList(child.dependencies).iterator(); it.hasNext();) {
            Discoverable dependency = (Discoverable) it.next();
            if (children.contains(dependency) ? !done.contains(dependency) : !dependency.isDiscoveryComplete())
                return false;
        }
        return true;
    }

    private void start(Discoverable child, List started) {
        printProcessingMessage(child);
        ChildWork work = new ChildWork(child);
        started.add(work);
        WorkManager manager = workManager;
        if (manager == null) {
            work.run();
        } else {
            try {
                manager.schedule(work);
            } catch (RuntimeException refused) {
                // left unclaimed: doDiscover runs it on its own thread
            }
        }
    }

    private void ended(Discoverable child, Set done) {
        done.add(child);
        if (!child.isDiscovered())
            pruneNode(child);
    }

    private void report(Discoverable child, Throwable t) {
        Discoverable d = this;
        while (d.errorStream == null && d.monitor != d)
            d = d.monitor;
        if (d.errorStream != null)
            d.errorStream.consumeLine("Discovery of " + child.getName() + " failed: " + t.getLocalizedMessage());
    }

    /** One child's discover() as commonj Work; run either by a pool thread or by the waiting doDiscover. */
    private class ChildWork implements Work {
        final Discoverable child;
        private boolean claimed = false;
        volatile boolean finished = false;

        ChildWork(Discoverable child) {
            this.child = child;
        }

        public void run() {
            claimAndExecute();
        }

        boolean claimAndExecute() {
            synchronized (this) {
                if (claimed)
                    return false;
                claimed = true;
            }
            try {
                child.discover();
            } catch (Throwable t) {
                if (!child.isDiscoveryComplete())
                    child.setFailed();
                report(child, t);
            }
            synchronized (lock) {
                finished = true;
                lock.notifyAll();
            }
            child.notifyDependants();
            return true;
        }

        public boolean isDaemon() {
            return false;
        }

        public void release() {
        }
    }
}
