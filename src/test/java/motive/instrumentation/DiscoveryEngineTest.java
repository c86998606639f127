/*
 * Tests the dependency engine of Discoverable on its own. Run is the root, and its discoverables
 * map holds Steps by id. Each Step registers itself there when it is built and records start and
 * end events in a shared list. Dependencies are added by id, link builds the graph, and go links
 * and then discovers. The tests cover ordering on a work manager, pruning after a failure,
 * cancelling, a supervisor stop and cycle detection. @After clears the static work manager that
 * the first test sets.
 */
package motive.instrumentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import motive.springframework.MotiveSpringBeanFactory;
import motive.utilities.Discoverable;
import motive.utilities.DiscoverableException;
import motive.utilities.ExecutionSupervisor;

import org.junit.After;
import org.junit.Test;

import commonj.work.WorkManager;

/**
 * The engine rules discovery rests on. The steps are MultiModelDiscoverables, the one first-commit
 * Discoverable that builds without the repository (EcosystemDiscoverable's constructor needs a
 * ModelDiscoverable, whose class init asks the glossary for its datatype service); they hang under
 * a root whose doDiscover is the engine's and are joined by ids as ModelDiscoverable joins them.
 */
public class DiscoveryEngineTest {

	/**
	 * A Vector, whose methods are synchronized, because steps may record events from work manager
	 * threads.
	 */
	final List events = new Vector();
	final Run run = new Run();

	class Run extends Discoverable {
		/**
		 * Tests may replace this field; by default the inactive supervisor is returned.
		 */
		ExecutionSupervisor supervisor = ExecutionSupervisor.inactiveExecutionSupervisor;
		Run() { super(null, null); }
		public void printProcessingMessage() {}
		public void printProcessingMessage(Discoverable subordinate) {}
		public ExecutionSupervisor getExecutionSupervisor() { return supervisor; }
		/**
		 * Records that dependant waits for dependency; the graph only sees it after link runs.
		 */
		void depends(String dependant, String dependency) { addDependency(dependant, dependency); }
		void link() { createDependencyGraph(); }
		/**
		 * Links the graph and then discovers, so every dependency added before go is in force.
		 */
		void go() throws DiscoverableException {
			link();
			discover();
		}
	}

	class Step extends MultiModelDiscoverable {
		/**
		 * A step joins the run as soon as it is built, so a step nothing depends on still runs, as
		 * net does.
		 */
		Step(String id) {
			super(1, Collections.EMPTY_LIST, Locale.ROOT, null);
			setId(id);
			setName(id);
			setMonitor(run);
			run.getDiscoverables().put(id, this);
		}
		public void doDiscover() throws DiscoverableException {
			events.add("start " + getId());
			act();
			events.add("end " + getId());
			// Marks the step discovered only if act did not already end it. When act throws,
			// neither this nor the end event is reached.
			if (!isDiscoveryComplete())
				setDiscovered();
		}
		void act() throws DiscoverableException {}
	}

	/** os <- disk <- app; os acts as given. */
	Step[] chain(Step os) {
		// os acts as given, while disk and app do nothing but record events.
		Step[] steps = { os, new Step("disk"), new Step("app") };
		run.depends("disk", "os");
		run.depends("app", "disk");
		return steps;
	}

	@After
	public void noWorkManager() {
		Discoverable.setWorkManager(null);
	}

	@Test(timeout = 5000)
	public void discoveryFollowsDependencyOrder() throws Exception {
		// With a work manager, steps may run on other threads, and the dependency order must still
		// hold.
		Discoverable.setWorkManager((WorkManager) MotiveSpringBeanFactory.getBeanFactory()
				.getBean("discoveryWorkManager", WorkManager.class));
		chain(new Step("os") {
			// The sleep leaves disk and app time to start early if they did not wait for os.
			void act() { try { Thread.sleep(100); } catch (InterruptedException e) {} }
		});
		new Step("net");
		// net has no dependencies, and app now also waits for os directly, a second path to the
		// same step.
		run.depends("app", "os");
		run.go();
		// Four steps with two events each.
		assertEquals(8, events.size());
		assertTrue(events.indexOf("end os") < events.indexOf("start disk"));
		assertTrue(events.indexOf("end disk") < events.indexOf("start app"));
	}

	@Test(timeout = 5000)
	public void dependantsOfAFailedStepArePrunedToFailed() throws Exception {
		Step[] steps = chain(new Step("os") {
			void act() throws DiscoverableException { throw new DiscoverableException("no os"); }
		});
		Step net = new Step("net");
		run.go();
		// The failed os and both dependants pruned after it all end in state 4.
		for (int i = 0; i < 3; i++)
			assertEquals(steps[i].getId(), 4, steps[i].getState());
		// net does not depend on os, so it still runs and ends in state 2.
		assertEquals(2, net.getState());
		assertEquals(3, events.size()); // start os, start net, end net
		assertFalse(events.contains("start disk") || events.contains("start app"));
	}

	@Test(timeout = 5000)
	public void cancelStopsTheRun() throws Exception {
		Step[] steps = chain(new Step("os") {
			// Cancels the whole run from inside the first step; that step still records its end
			// event.
			void act() { getMonitor().cancel(); }
		});
		run.go();
		assertTrue(run.isCancelled());
		for (int i = 0; i < 3; i++)
			assertEquals(steps[i].getId(), 5, steps[i].getState());
		// The Vector's toString lists the events in order; disk and app never start.
		assertEquals("[start os, end os]", events.toString());
	}

	@Test(timeout = 5000)
	public void supervisorStopTimesOutTheWaitingSteps() throws Exception {
		final boolean[] stop = { false };
		run.supervisor = new ExecutionSupervisor() {
			// Returns false once os has set the flag, so the run may not continue.
			public boolean canExecutionContinue() { return !stop[0]; }
		};
		Step[] steps = chain(new Step("os") {
			void act() { stop[0] = true; }
		});
		try {
			run.go();
			// go must throw rather than return.
			fail("no timeout");
		} catch (DiscoverableException e) {
			assertEquals("TIMEOUT_EXCEPTION", e.getMessage());
		}
		// os completed; its dependants were still waiting when the supervisor stopped the run, and
		// they end in state 9 without starting.
		assertEquals(2, steps[0].getState());
		assertEquals(9, steps[1].getState());
		assertEquals(9, steps[2].getState());
		assertFalse(events.contains("start disk") || events.contains("start app"));
	}

	@Test(timeout = 5000)
	public void circularDependenciesAreFoundButASharedDependencyIsNot() {
		new Step("a");
		new Step("b");
		new Step("c");
		new Step("d");
		// b depends on a and c, which both depend on d: a diamond where d is shared but there is
		// no cycle.
		run.depends("b", "a");
		run.depends("b", "c");
		run.depends("a", "d");
		run.depends("c", "d");
		run.link();
		assertFalse(run.hasCircularReferences());
		// d now depends on b, closing the loop b to a to d to b.
		run.depends("d", "b");
		// link must run again to see the new dependency.
		run.link();
		assertTrue(run.hasCircularReferences());
	}
}
