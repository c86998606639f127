package motive.ecosystem.evaluation;

import java.util.List;
import java.util.Map;

import motive.ecosystem.Constraint;
import motive.utilities.ExecutionSupervisor;
import motive.utilities.javascript.MotiveJSContext;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;

/**
 * 
 * Executes javascript in a package-level scope containing the property cache,
 * check and global variables maps
 * 
 */
public class ConstraintEngineJSInvoker {

  /**
   * Object that knows how to compile and run evaluation javascript. Multiple
   * ConstraintEngines can share this engine
   */
  private static EvaluationJavaScriptImpl engine = new EvaluationJavaScriptImpl();

  /** Scope that contains implicit globals - e.x. the property cache */
  private Scriptable evaluationWideScope = null;

  /** Indicates execution supervisor */
  private ExecutionSupervisor executionSupervisor = null;

  /**
   * Creates a new JS context with the evaluationWideScope as its parent
   * 
   * @param ctxt
   *          Context in which to create the scope
   * @param scopeMap
   *          Map to wrap into a JS Scopable. The names of each key will be
   *          global JS constants that refer to the value in question
   */
  private Scriptable createConstraintScope(Context ctxt, Map scopeMap,
      List contexts) {
    // Each call builds a fresh scope whose parent is the evaluation-wide scope. Per-call names sit
    // over the shared globals without changing them.
    return engine
        .createJavascriptScope(ctxt, scopeMap, contexts, evaluationWideScope);
  }

  /**
   * Indicates a new ConstraintEngineJSInvoker with JS scoped to contain
   * implicit globals.
   * 
   * @param itemsForScope -
   *          Items and names to add into JS scoped
   * @param executionSupervisor -
   *          Execution supervisor used to check for timeouts
   */
  public ConstraintEngineJSInvoker(Map itemsForScope,
      ExecutionSupervisor executionSupervisor) {

    // Enter a default context to use to create the evaluation-wide scope
    this.executionSupervisor = executionSupervisor;
    // Rhino needs a context entered on the current thread to build scopes. Exiting in finally
    // keeps enter and exit paired. The evaluation-wide scope is created once, with no parent.
    Context ctx = ContextFactory.getGlobal().enterContext();
    try {
      evaluationWideScope = engine.createJavascriptScope(ctx, itemsForScope,
          null);
    } finally {
      Context.exit();
    }
  }

  /**
   * Executes a constraint without caching its compiled script
   * 
   * @param constraint -
   *          Constraint to execute
   * @param scopeMap -
   *          If not null, maps names of constraint javascript variables to the
   *          value in the constraint. For example, if the Map contains a value
   *          "abc" -> "1" then the string "abc" in the script will be equivalent
   *          to the integer 1.
   * @return Value resulting from the evaluation of the scriptString
   * @throws Throwable
   *           If the script failed to compile or execute
   */
  public Object executeScriptNoCache(Constraint constraint, Map scopeMap, List contexts)
      throws Throwable {
    return executeScriptNoCache(constraint.getScript(), scopeMap, contexts);
  }

  /**
   * Executes a given script uncached in the evaluationWideScope wrapping the
   * values of the scopeMap.
   * 
   * @param scriptString -
   *          JS string to evaluate
   * @param scopeMap -
   *          If not null, maps names of scriptString javascript variables to
   *          the value in the constraint. For example, if the Map contains a
   *          value "abc" -> "1" then the string "abc" in the script will be
   *          equivalent to the integer 1.
   * @param contexts - optional clusterIds that this constraint is associated with
   * @return Result of the execution
   * @throws Throwable
   *           If the script failed to compile or execute
   */
  public Object executeScriptNoCache(String scriptString, Map scopeMap,
      List contexts) throws Throwable {
    
    // transform the script to populate the glovbal and snapshot variables.
    scriptString = engine.transformScript(scriptString, contexts);
    
    // The global factory must produce MotiveJSContext instances for this cast. The supervisor is
    // set on every entered context so its timeout checks apply to this run.
    Context ctx = ContextFactory.getGlobal().enterContext();

    // Iffy cast here - we have extended rhino context, but its specific
    // methods may change with the implementation of the new Context class
    ((MotiveJSContext) ctx).setExecutionSupervisor(executionSupervisor);
    try {
      // Nothing is cached here, so the script is transformed and interpreted on every call.
      return engine.executeString(ctx,
          createConstraintScope(ctx, scopeMap, contexts), scriptString);
    } finally {
      Context.exit();
    }
  }

  /**
   * Executes a given constraint optionally caching the compiled script for
   * future use. Unless specifically set false via
   * {@link ConstraintEngineJSInvoker#engine}, all scripts will be cached by
   * default
   * 
   * @param cacheId -
   *          Id to use in the cache. Name of this script in the Javascript
   *          Context. Used to determine if this constraint was previously
   *          compiled.
   * @param constraint -
   *          Constraint to evaluate.
   * @param scopeMap -
   *          If not null, maps names of constraint javascript variables to the
   *          value in the constraint. For example, if the Map contains a value
   *          "abc" -> "1" then the string "abc" in the script will be equivalent
   *          to the integer 1.
   * @param contexts - optional clusterIds that this constraint is associated with
   * @return Value resulting from the evaluation of the scriptString
   * @throws Throwable -
   *           As defined by executeScriptNoCache if script is not cached.
   */
  public Object execute(String cacheId, Constraint constraint, Map scopeMap, List contexts)
      throws Throwable {
    return execute(cacheId, constraint.getScript(), scopeMap, contexts);
  }

  /**
   * Executes a given scriptString optionally caching the compiled script for
   * future use. Unless specifically set false via
   * {@link ConstraintEngineJSInvoker#engine}, all scripts will be cached by
   * default
   * 
   * @param cacheId -
   *          Id to use in the cache. Name of this script in the Javascript
   *          Context. Used to determine if this constraint was previously
   *          compiled.
   * @param scriptString -
   *          JS string to evaluate
   * @param scopeMap -
   *          If not null, maps names of scriptString javascript variables to
   *          the value in the scriptString. For example, if the Map contains a
   *          value "abc" -> "1" then the string "abc" in the script will be
   *          equivalent to the integer 1.
   * @param contexts - optional clusterIds that this constraint is associated with
   * @return Value resulting from the evaluation of the scriptString
   * @throws Throwable -
   *           As defined by either compilation or execution Thrown as a result
   *           of compile or execute step
   */
  public Object execute(String cacheId, String scriptString, Map scopeMap, List contexts)
      throws Throwable {

    // If not caching, just execute the string
    if (!engine.isCacheScripts()) return executeScriptNoCache(scriptString,
        scopeMap, contexts);

    // On a cache hit, the script compiled on the first call is reused and no transform runs. Later
    // contexts reach the script only through the per-call scope.
    Object result = null;
    Script compiledScript = engine.getCompiledScript(cacheId);
    if (compiledScript == null) {
      
      // transform the script to populate the snapshot variables. 
      scriptString = engine.transformScript(scriptString, contexts);
      
      try {
        // Compilation uses its own entered context, which is exited before the execution context
        // is entered.
        compiledScript = engine.compileScript(ContextFactory.getGlobal()
            .enterContext(), scriptString, cacheId, contexts);
      } finally {
        Context.exit();
      }
    }

    Context ctx = ContextFactory.getGlobal().enterContext();

    // Iffy cast here - we have extended rhino context, but its specific
    // methods may change with the implementation of the new Context class
    ((MotiveJSContext) ctx).setExecutionSupervisor(executionSupervisor);
    try {
      result = engine.executeScript(ctx, createConstraintScope(ctx, scopeMap,
          contexts), compiledScript);
    } catch (Throwable t) {
      // Rethrown unchanged; the finally block still exits the context.
      throw t;
    } finally {
      Context.exit();
    }

    return result;
  }

}
