package motive.ecosystem.evaluation;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import motive.utilities.ExecutionSupervisor;
import motive.utilities.javascript.JSContextTimeoutException;

import org.junit.Test;

/**
 * Scripts run through EvaluationJavaScriptImpl the way the constraint engine runs them, by
 * ConstraintEngineJSInvoker, which hands the script's context its ExecutionSupervisor. Building it
 * loads the glossary's datasources from the repository (the local PostgreSQL test database).
 */
public class EvaluationJavaScriptTest {

	@Test(timeout = 10000)
	public void scriptReturnsItsValue() throws Throwable {
		ConstraintEngineJSInvoker invoker = new ConstraintEngineJSInvoker(Collections.singletonMap("base", 40),
				ExecutionSupervisor.inactiveExecutionSupervisor);
		Object value = invoker.execute("EvaluationJavaScriptTest.value", "base + 2", null, null);
		assertEquals(42, ((Number) value).intValue());
	}

	@Test(timeout = 10000, expected = JSContextTimeoutException.class)
	public void supervisorThatSaysStopStopsTheScript() throws Throwable {
		ConstraintEngineJSInvoker invoker = new ConstraintEngineJSInvoker(null, new ExecutionSupervisor() {
			public boolean canExecutionContinue() {
				return false;
			}
		});
		invoker.execute("EvaluationJavaScriptTest.loop", "var i = 0; while (true) { i++; }", null, null);
	}
}
