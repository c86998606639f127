/* Stand-in for the maker's motive.utilities.ExecutionSupervisor (not available); written from its callers in this repository.
   Tells long-running discovery or script work whether it may go on. */
package motive.utilities;

public abstract class ExecutionSupervisor {

    /** A supervisor that never stops anything. */
    public static final ExecutionSupervisor inactiveExecutionSupervisor = new ExecutionSupervisor() {
        public boolean canExecutionContinue() {
            return true;
        }
    };

    public abstract boolean canExecutionContinue();
}
