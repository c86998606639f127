package motive.instrumentation.exceptions;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Properties;

import motive.ecosystem.Snapshot;
import motive.instrumentation.ResourceMgr;
import motive.java.util.Locales;
import motive.utilities.DiscoverableException;

/**
 * The abstract class for snapshot exceptions. In addition to the
 * exception message, these exceptions contain a model reference
 * id which points to the model object which caused the error and
 * an error type which broadly defines the class of error.  Additionally
 * the contextId may be set so that multiple instances of the same object
 * may be identified.  The clusterId which points to the cluster whose snapshot is
 * being run may be set, if available.
 */
public abstract class SnapshotException extends DiscoverableException {

  /**
   * The id of the model element that caused the error
   */
  protected String modelElementId_;

  /**
   * Set with the context instance whose error occurred
   */
  protected String contextId_;

  /**
   * Set with id of the cluster that was being run when the error occurred
   */
  protected String clusterId_;

  /**
   * The type of error
   */
  protected String errorType_;


  protected Snapshot snapshot;


  /**
   * append additional info such as the exception thrown
   */
  protected Properties additionalInfo = new Properties();

  /**
   * Source the error came from; OptionSelectorException copies it from a SnapshotException cause.
   */
  protected String datasource;

  public static final String ROOT_CAUSE = "RootCause";
  public static final String THROWING_MESSAGE = "ThrowingMessage";
  /**
   * Stored in place of null values, because Properties rejects null values.
   */
  protected static final String NULL = "null";

  
  public void setModelElementId(String id) { 
    modelElementId_ = id; 
  }
  public void setContextId(String id) { 
    contextId_ = id; 
  }
  public void setClusterId(String id) { 
    clusterId_ = id; 
  }

  /**
   * Called from every constructor while the superclass is still being built, so overrides may only
   * assign errorType_ and must not read subclass fields.
   */
  protected abstract void setErrorType();

  public String getModelElementId() {
    return modelElementId_;
  }

  public String getContextId() {
    return contextId_;
  }

  public String getClusterId() {
    return clusterId_;
  }

  public String getErrorMsg() {
    // A message set through setErrorMessage takes precedence over the constructor message.
    if(errorMessage != null){
      return errorMessage;
    }
    return super.getMessage();
  }

  public String getErrorType() {
    return errorType_;
  }

  /**
   * default constructors, which should be used when attaching information
   * after the exception has been caught
   */
  public SnapshotException() {
    // The no-arg and cause-only forms record no trace elements; ids are attached later with the
    // setters.
    setErrorType();
  }

  public SnapshotException(Throwable cause) {
    super(cause);
    setErrorType();
  }

  public SnapshotException(String id, Throwable cause) {
    super(cause);
    modelElementId_ = id;
    setErrorType();
  }

  public SnapshotException(String msg) {
    super(msg);
    setErrorType();
  }

  public SnapshotException(String id, String msg) {
    super(msg);
    modelElementId_ = id;
    setErrorType();
  }

  /**
   * Constructor used when exception is created
   * @param id
   * @param msg
   * @param cause
   */
  public SnapshotException(String id, String msg, Throwable cause) {
    super(msg, cause);
    modelElementId_ = id;
    setErrorType();
    // Only constructors taking both a message and a cause copy the stack trace into trace
    // elements.
    addTraceInfo(this);
  }

  /**
   * Constructor used when exception is created
   * @param id
   * @param contextId
   * @param clusterId
   * @param msg
   */
  public SnapshotException(String id, String contextId,
                           String clusterId, String msg) {
    super(msg);
    modelElementId_ = id;
    contextId_ = contextId;
    clusterId_ = clusterId;
    setErrorType();
  }

  /**
   * Constructor used when exception is created
   * @param id
   * @param contextId
   * @param clusterId
   * @param msg
   * @param cause
   */
  public SnapshotException(String id, String contextId,
                           String clusterId, String msg, Throwable cause) {
    super(msg, cause);
    modelElementId_ = id;
    contextId_ = contextId;
    clusterId_ = clusterId;
    setErrorType();
    addTraceInfo(this);
  }


  /**
   * One-line summary written by ErrorCache.put when debug logging is on.
   */
  public String debug() {
    return "modelReferenceId=" + modelElementId_ +
    " contextId=" + contextId_ +
    " clusterId=" + clusterId_ +
    " errorType=" + errorType_ +
    " errorMsg=" + getMessage();
  }

  public String getLocalizedMessage() {
      return getLocalizedMessage(Locales.getRequesterLocale());
  }
  
  /**
   * Uses the ResourceMgr for the given locale; the no-arg form uses the requester's locale.
   */
  public String getLocalizedMessage(Locale locale) {
      ResourceMgr rm = ResourceMgr.getInstance(locale);
    // The constructor message is used as a resource key; when no resource matches, the key itself
    // is returned unformatted.
    String msg = rm.getResourceString(super.getMessage());
    String resultMsg = null;
    if(!(getErrorMessageArguments().isEmpty()) &&  msg != null){
        // Arguments fill MessageFormat placeholders, e.g. "{0} of {1}" with 3 and 5 gives "3 of
        // 5".
        resultMsg = MessageFormat.format(msg, getErrorMessageArguments().toArray());
    }else if(msg == null){
       resultMsg = super.getMessage();
    }else{
        resultMsg = msg;
    }
    return resultMsg;
  }


  public void addAdditionalInfo(String key, String value) {
    // Properties extends Hashtable, which throws on a null value, so null becomes the string
    // "null".
    value = value == null ? NULL : value;
    additionalInfo.put(key, value);    
  }

  public Properties getAdditionalInfo(){
    return additionalInfo;
  }

  public String getDatasource() {
    return datasource;
  }

  public void setDatasource(String dataSource) {
    this.datasource = dataSource;
  }

  /**
   *
   * @param index position of the element; not used when storing
   * @param message
   */
  public void addTraceElement(int index, String message) {
    // The index is ignored, so callers must add elements in the order they should appear.
    addStackElement(message);
  }




  /**
   * Records only the immediate cause of ex, not the deepest one, and falls back to its class name
   * when it has no message.
   */
  public void addRootCauseMessage(Throwable ex) {
    if (ex != null) {
      Throwable cause = ex.getCause();
      if (cause != null) {
        addAdditionalInfo(
          ROOT_CAUSE,
          (cause.getLocalizedMessage() != null) ? cause.getLocalizedMessage() :
          cause.getClass().getName());
      }
    }
  }


  public void addThrowingMessage(Throwable ex) {
    if (ex != null) {
      addAdditionalInfo(
        THROWING_MESSAGE,
        (ex.getLocalizedMessage() != null) ? ex.getLocalizedMessage() :
        ex.getClass().getName());
    }
  }
  
  public void setErrorMessage(String message){
    this.errorMessage = message;  
  } 
 

  /**
   * Builds a printStackTrace-like listing: the message, the frames, then one "Caused by:" block
   * per cause.
   */
  private void addTraceInfo(Throwable throwable) {
    int i = 0;
    StackTraceElement[] element = throwable.getStackTrace();
    NumberFormat format = NumberFormat.getInstance();
    format.setMinimumIntegerDigits(3);
    format.setParseIntegerOnly(true);
    // Element 0 is the message, followed by one tab-indented element per frame.
    this.addTraceElement(i, throwable.getMessage());
    // Append the stack trace elements.
    for (int j = 0; j < element.length; j++) {
      i++;
      addTraceElement(i, "\t" + element[j]);
    }

    Throwable cause = throwable.getCause();
    if (cause != null) {
      // Each level of the cause chain is appended after this exception's own frames.
      addCauseInfo(i++, throwable, cause);
    }
  }

  private void addCauseInfo(int i, Throwable throwable, Throwable cause) {
    i++;
    addTraceElement(i, "Caused by: " + cause);

    StackTraceElement[] causeElement = cause.getStackTrace();
    StackTraceElement[] throwableElement = throwable.getStackTrace();

    // Drops frames the cause shares with its enclosing throwable. For example, 10 cause frames and
    // 8 enclosing frames give 10 - 7 = 3 added frames; a negative count adds none.
    int causeDepth = causeElement.length;
    int throwableDepth = Math.max(throwableElement.length - 1, 0);

    // Only the cause frames not shared with the enclosing throwable.
    int elementsToAdd = causeDepth - throwableDepth;

    for (int j = 0; j < elementsToAdd; j++) {
      i++;
      addTraceElement(i, "\t" + causeElement[j]);
    }

    // Recurse into the cause chain.
    Throwable causeCause = cause.getCause();
    // Recursion ends at the first throwable in the chain that has no cause.
    if (causeCause != null) {
      addCauseInfo(i, cause, causeCause);
    }
  }

}
