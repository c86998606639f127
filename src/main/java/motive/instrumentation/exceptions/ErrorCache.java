package motive.instrumentation.exceptions;

import java.util.List;
import java.util.Vector;

import motive.ecosystem.SnapshotError;
import motive.ecosystem.UID;
import motive.logging.Log;

import org.mozilla.javascript.JavaScriptException;

/**
 * Contains the errors that have occurred inside the component
 */
public class ErrorCache {
  /**
   *
   * @return a List of Error objects
   */
  public List getErrors() { return errors_; }

  /**
   * clear the current error set
   */
  public void clear() {
    errors_.clear();
  }

  /**
   * Adds the error to the error cache.
   * @param e
   */
  public void put(SnapshotException e) {
    if (log_.isDebugEnabled()) log_.debug("ErrorCache.put " + e.debug());

    // Each put makes a new entry with a fresh id, so the same exception put twice appears twice.
    SnapshotError snapshotError = new SnapshotError(UID.newID());

    snapshotError.setModelReferenceId(e.getModelElementId());
    snapshotError.setContextId(e.getContextId());
    snapshotError.setClusterId(e.getClusterId());
    snapshotError.setErrorType(e.getErrorType());
    snapshotError.setErrorMessage(e.getErrorMsg());
    snapshotError.setErrorMessageArguments(e.getErrorMessageArguments());
    snapshotError.setAdditionalInfo(e.getAdditionalInfo());
    snapshotError.setStackElements(e.getStackTraceElements());
    snapshotError.setDatasource(e.getDatasource());

    // errors_ is a Vector, so single adds and clears are synchronized; getErrors hands out this
    // same live list.
    errors_.add(snapshotError);
  }

  /**
   * Write the error message to the log file
   * @param t
   */
  public void logError(Throwable t) {
    if (t instanceof JavaScriptException) {
      JavaScriptException jex = (JavaScriptException)t;
      // For a Rhino script throw, the cause shown is the JavaScript value thrown, not a Java
      // cause.
      log_.error("\n\n" + jex.toString() + " cause: " + jex.getValue());
    }
    else {
      Object cause = t.getCause();
      if (cause != null) {
        log_.error("\n\n" + t.toString() + " cause: " + cause.toString());
      }
      else {
        log_.error("\n\n" + t.toString());
      }
    }
    // Only the top-level frames are logged at error level; cause frames appear only in the debug
    // log below.
    showStackTrace(t);

    if (log_.isDebugEnabled()) log_.debug("ErrorCache.logError(): ", t);
  }

  /**
   * Contains the errors that have occurred in this component
   */
  protected List errors_ = new Vector();
  /**
   * The logger object
   */
  private static final Log log_ = Log.getLog(ErrorCache.class);


  /**
   * Write the stack trace to the log
   * @param t Throwable containing the stack trace information
   */
  private static void showStackTrace(Throwable t) {
    // A null message is logged as "Unexpected Error null".
    log_.error("Unexpected Error " + t.getMessage());
    StackTraceElement [] trace = t.getStackTrace();
    for (int index = 0; index < trace.length; index++) {
      log_.error(trace[index].toString());
    }
  }
}
