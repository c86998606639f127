/*
 * Holds one error recorded against a model reference id: a type drawn from the string constants, a
 * message with arguments, stack frames kept as strings, free-form extra properties, and the
 * cluster and context ids under which it is filed. The model reference id doubles as the item id
 * through getId and setId. Equality uses the model reference id, cluster id and error type, while
 * the hash uses only the model reference id. SnapshotItemStorage.putItem therefore keeps an
 * already stored error in place when a new one differs only in message or stack.
 */
package motive.ecosystem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import motive.ecosystem.xml.schema.SnapshotErrorComplexType;
import motive.utilities.Discoverable;
import motive.utilities.RootModel;
import motive.utilities.cache.IClusterCacheElement;
import motive.xmlutilities.SchemaBoundObject;
import motive.xmlutilities.SchemaComplexTypeAware;

public class SnapshotError extends RootModel 
    implements SchemaBoundObject, Serializable, ISnapshotItem, IClusterCacheElement
{
      private static final long serialVersionUID = 1L;
      
      /**
       * Values that errorType is compared against; setErrorType accepts any string, but the
       * isXxxError tests recognise only five of them.
       */
      public static final String COMPONENT_ACCESS_ERROR = "ComponentAccessError";
      public static final String COMPONENT_AUTHENTICATION_ERROR = "ComponentAuthenticationError";
      public static final String COMPONENT_ERROR = "ComponentError";
      public static final String PROPERTY_DISCOVERY_ERROR = "PropertyDiscoveryError";
      public static final String OPTION_SELECTOR_ERROR = "OptionSelectorError";
      public static final String CACHE_VALUE_NOT_FOUND_ERROR = "CacheValueNotFoundError";
      public static final String MODEL_ERROR = "ModelError";
      public static final String SERVICES_ERROR = "ServicesError";
      public static final String SERVER_DISCOVERY_PROMPT_ERROR = "ServerDiscoveryPromptError";
      public static final String CONSTRAINT_ERROR = "ConstraintError";
      public static final String ROOT_CAUSE = "RootCause";
      /**
       * Ready-made message texts for option selection failures; nothing in this class sets them on
       * its own.
       */
      public static final String NO_OPTION_ERROR_MESSAGE = "No options in option set satisfy selection criteria";
      public static final String MANY_OPTIONS_ERROR_MESSAGE = "More than one option in option set satisfies selection criteria";

      /**
       * Cluster and context ids are written only with non-empty values, so once set they can be
       * replaced but never cleared.
       */
      protected String modelReferenceId;
      protected String contextId;
      protected String clusterId;

      protected String errorType;

      protected String errorMessage;

      /**
       * Both lists hold strings: stack frames are stored through their toString text.
       */
      protected List errorMessageArguments = new ArrayList();
      protected List stackElements = new ArrayList();
      protected Snapshot snapshot;
      protected String datasource;
      protected Properties additionalInfo = new Properties();
      
      /**
       * Read through getStateString, which turns the number into its name through Discoverable.
       */
      private int state;


      
      public SnapshotError(String modelReferenceId) {
        super();
        // The state is set before the null check, so it is assigned even when the constructor then
        // throws.
        state = 4;
        if (modelReferenceId == null) {
            throw new IllegalArgumentException("Model Reference Id can not be null");
        }
        setModelReferenceId(modelReferenceId);
      }


      /**
       * A new schema type object is built on every call rather than shared.
       */
      public SchemaComplexTypeAware getComplexType() {
        return new SnapshotErrorComplexType();
      }
      

      // -------------------------------------------------------------------------
      //
      // Get/Set Methods
      //
      // -------------------------------------------------------------------------
      public String getModelReferenceId() {
        return modelReferenceId;
      }

      public void setModelReferenceId(String value) {
        modelReferenceId = value;
      }

      public String getContextId() {
        return contextId;
      }

      public boolean hasContextId() {
        return contextId != null;
      }

      /**
       * A null or empty value is ignored and the previous context id is kept, so hasContextId
       * reports whether a non-empty id was ever supplied.
       */
      public void setContextId(String value) {
        if ((value != null) && (value.length() != 0)) {
            contextId = value;
        }
      }

      public String getClusterId() {
        return clusterId;
      }

      public boolean hasClusterId() {
        return clusterId != null;
      }

      public void setClusterId(String id) {
        if (id != null && id.length() != 0) {
            clusterId = id;
        }
      }

      /**
       * Always null, so SnapshotItemStorage.putItem never records a parent cluster for an error,
       * and its per-property map stores NULL_VALUE as the parent.
       */
      public String getParentClusterId() {
        return null;
      }

      // -------------------------------------------------------------------------
      // Error string methods
      // -------------------------------------------------------------------------

      public String getErrorMessage() {
          return errorMessage;
      }

      public void setErrorMessage(String errorMessage) {
          this.errorMessage = errorMessage;
      }

      public String getErrorType() {
        return this.errorType;
      }

      public void setErrorType(String errorType) {
        this.errorType = errorType;
      }

      public void setIsComponentAccessError() {
          errorType = COMPONENT_ACCESS_ERROR;
      }

      public void setIsComponentAuthenticationError() {
          errorType = COMPONENT_AUTHENTICATION_ERROR;
      }
      
      public void setIsPropertyDiscoveryError() {
          errorType = PROPERTY_DISCOVERY_ERROR;
      }
      
      public void setIsOptionSelectorError() {
          errorType = OPTION_SELECTOR_ERROR;
      }
      /**
       * A null or blank type yields false; otherwise the match is exact and case-sensitive, so
       * "modelerror" is not a model error.
       */
      public boolean isModelError() {
          boolean retValue = false;
          if (errorType != null && errorType.trim().length() > 0) {
              retValue = errorType.equals(SnapshotError.MODEL_ERROR);
          }
          return retValue;
      }
      public boolean isComponentAccessError() {
            boolean retValue = false;
            if (errorType != null && errorType.trim().length() > 0) {
                retValue = errorType.equals(SnapshotError.COMPONENT_ACCESS_ERROR);
            }
            return retValue;
        }
      public boolean isComponentAuthenticationError() {
        boolean retValue = false;
        if (errorType != null && errorType.trim().length() > 0) {
            retValue = errorType.equals(SnapshotError.COMPONENT_AUTHENTICATION_ERROR);
        }
        return retValue;
        }
      public boolean isPropetyDiscoveryError() {
        boolean retValue = false;
        if (errorType != null && errorType.trim().length() > 0) {
            retValue = errorType.equals(SnapshotError.PROPERTY_DISCOVERY_ERROR);
        }
        return retValue;
      }
      public boolean isOptionSelectorError() {
        boolean retValue = false;
        if (errorType != null && errorType.trim().length() > 0) {
            retValue = errorType.equals(SnapshotError.OPTION_SELECTOR_ERROR);
        }
        return retValue;
      }

      // -------------------------------------------------------------------------
      // Equals/HashCode
      // -------------------------------------------------------------------------
      public boolean equals(Object otherObject) {
        // Relies on modelReferenceId being non-null, as the constructor requires; cluster id and
        // error type compare null-safely. Example: two errors for model "m1" in cluster "c1",
        // typed ModelError and ServicesError, are unequal, whereas two ModelErrors with different
        // messages are equal.
        if ((otherObject != null) && (otherObject instanceof SnapshotError)) {
            SnapshotError other = (SnapshotError) otherObject;
            if ((modelReferenceId.equals(other.modelReferenceId))
                    && ((clusterId == null) ? (other.getClusterId() == null) : clusterId.equals(other.clusterId))
                    && ((errorType == null) ? (other.errorType == null) : errorType.equals(other.errorType))) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
      }

    /**
     * Hashes only the model reference id, which keeps the hash consistent with equals because
     * equal errors always share that id.
     */
    public int hashCode() {
          if (modelReferenceId != null) {
              return modelReferenceId.hashCode();
          }
          return 0;
      }

      public Snapshot getSnapshot() {
          return snapshot;
      }

      public void setSnapshot(Snapshot snapshot) {
          this.snapshot = snapshot;
      }

      /**
       * The dump covers ids, type and message only; arguments, stack elements, datasource and
       * extra info are left out.
       */
      public String debug() {
          return new StringBuilder().append("\n").append("{ modelRefId = ").append(modelReferenceId).append("\n").
          append(" contextId = ").append(contextId).append("\n").append(" clusterId = ").append(
                  clusterId).append("\n").append(" errorType = ").append(errorType).append("\n").append(
                  " errorMessage = ").append(errorMessage).append("\n").append("}").toString();
      }

      public List getErrorMessageArguments() {
          return errorMessageArguments;
      }

      public void addErrorMessageArguments(String errorMessageArgument) {
          errorMessageArguments.add(errorMessageArgument);
      }

      /**
       * Copies into a fresh list, so later changes to the caller's list do not reach this error;
       * the argument must be non-null.
       */
      public void setErrorMessageArguments(List errorArguments) {
          errorMessageArguments = new ArrayList();
          errorMessageArguments.addAll(errorArguments);
      }

      public void addAdditionalInfo(String key, String value) {
          additionalInfo.put(key, value);
      }
      public Properties getAdditionalInfo(){
          return additionalInfo;
      }

      public List getStackTraceElements() {
          return stackElements;
      }
      
      public void addStackElement(StackTraceElement element){
          addStackElement( element.toString()) ;
      }
      public void addStackElement(String element){
          stackElements.add( element) ;
      }

      /**
       * Each element is reduced to its toString text, so a list of StackTraceElement or of String
       * both end up as strings, matching addStackElement.
       */
      public void setStackElements(List stackTraceElements) {
          this.stackElements = new ArrayList();

          Iterator it = stackTraceElements.iterator();
          while (it.hasNext()) {
              this.stackElements.add(it.next().toString());
          }

      }

      public String getDatasource() {
        return datasource;
      }

      public void setDatasource(String datasource) {
        this.datasource = datasource;
      }

    /**
     * Each stack frame becomes a property whose key is "StackMessage" followed by the frame text
     * and whose value is the frame text, so identical frames collapse into a single entry.
     */
    public void addTraceInfo(Throwable throwable) {
                StackTraceElement[] element = throwable.getStackTrace();
                for( int index = 0; index < element.length; index++){
                    addAdditionalInfo("StackMessage"+element[index], element[index].toString());
                }
    }

    /**
     * @param additionalInfo the additionalInfo to set
     */
    public void setAdditionalInfo(Properties additionalInfo) {
        // Stores the given object itself; later addAdditionalInfo calls write into it.
        this.additionalInfo = additionalInfo;
    }


    public String getId() {
        return getModelReferenceId();
    }
    /**
     * @return the state
     */
    public int getState() {
        return state;
    }
    /**
     * @param state the state to set
     */
    public void setState(int state) {
        this.state = state;
    }
    /**
     * @return the state as a string in contrast to the numeric state value returned from getState()
     */
    public String getStateString(){
        return Discoverable.getStateString(getState());
    }


    /**
     * An error's value is its message text, which lets generic item code read it like a property
     * value.
     */
    public Object getValue() {
        return getErrorMessage();
    }
    
    public void setId(String id){
        setModelReferenceId(id);
    }
    
    

    /**
     * The argument must be non-null, because equals is called on it; a null stored context gives
     * false.
     */
    public boolean contextIsEqual(String context) {
        return context.equals(getContextId());
    }


}
