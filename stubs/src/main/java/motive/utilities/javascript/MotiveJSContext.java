/* Stand-in for the maker's motive.utilities.javascript.MotiveJSContext (not available); written from its callers in this repository. */
package motive.utilities.javascript;

import motive.utilities.ExecutionSupervisor;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;

/**
 * The Rhino context made by the global ContextFactory once installGlobalFactory has run. Scripts are
 * compiled (optimization level 0, the default), so a script's value is that of its last expression
 * statement even when function declarations follow it. Compiled classes only count instructions
 * when the threshold was already set at compile time, and scripts are compiled and cached before a
 * supervisor is known, so the threshold is always set and the supervisor asked when there is one.
 */
public class MotiveJSContext extends Context {

    /** Instructions between two questions to the supervisor. */
    private static final int INSTRUCTION_THRESHOLD = 10000;

    private ExecutionSupervisor executionSupervisor = null;

    protected MotiveJSContext(ContextFactory factory) {
        super(factory);
        setInstructionObserverThreshold(INSTRUCTION_THRESHOLD);
    }

    /** Makes ContextFactory.getGlobal() produce MotiveJSContext instances, unless a global factory is already set. */
    public static synchronized void installGlobalFactory() {
        if (!ContextFactory.hasExplicitGlobal()) {
            ContextFactory.initGlobal(new ContextFactory() {
                protected Context makeContext() {
                    return new MotiveJSContext(this);
                }
            });
        }
    }

    /** A null supervisor turns the checks off. */
    public void setExecutionSupervisor(ExecutionSupervisor executionSupervisor) {
        this.executionSupervisor = executionSupervisor;
    }

    protected void observeInstructionCount(int instructionCount) {
        if (executionSupervisor != null && !executionSupervisor.canExecutionContinue()) {
            throw new JSContextTimeoutException();
        }
    }
}
