/*
 * Turns one data source's parameter directives into a series of DirectiveInfo objects, handed out
 * one per call to a caller that keeps asking for the next discovery step. The constructor
 * registers each parameter as a context variable. It then sorts the parameters whose values are
 * not yet cached into detection parameters (those named in the driver config's detection map) and
 * connection parameters. getNextDirectiveInfo issues detection parameters first, then a generated
 * detection directive for the data source. Once the data source is in the detected set, it issues
 * connection parameters and then a login validation directive built from the driver config. Group
 * prompts are merged into one directive, and the inner ConnectionParametersDirectiveSet keeps the
 * iterator, cached group prompt and validation state across calls, so loginValidationFailed can
 * make the cached group prompt be issued again.
 */
package motive.ecosystem.instrumentation.directives;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import motive.ecosystem.UID;
import motive.ecosystem.discovery.directives.DiscoveryDirective;
import motive.ecosystem.discovery.directives.ParameterDirective;
import motive.ecosystem.instrumentation.datasourceconfig.DataSourceListConfig;
import motive.ecosystem.instrumentation.executive.PropertyValueCache;
import motive.instrumentation.datasource.config.DataSourceConfigInfo;
import motive.logging.Log;

/**
 * This class hides discovery engine details of the parameter directive handling.  It generates and returns instances of the DirectiveInfo
 * class.
 * <P>
 * It hides the loop of detecting/discovering all the required parameters.
 * <P>
 * It hides the loop of discovering/calculating all the parameters for the data source configuration script.
 */

class ParameterDirectiveHelper {
    /**
     * text parser works with directives.  The variable parameterDirectives contains
     * a list of all detection and connection parameters required for the specific
     * data source.
     */
    List parameterDirectives = null;

    /**
     * Each parameter clearly belong to the data source
     */
    String dataSourceName = null;
    /**
     * Driver configuration for dataSourceName; it is set only when the parameter list is
     * non-empty, and generateLoginValidationDirective reads the validation script and data source
     * name from it.
     */
    DataSourceConfigInfo dataSourceConfigInfo = null;

    /**
     * Detection parameters in their original order; the list is kept alongside the iterator
     * because the group prompt helpers look ahead through the whole list.
     */
    ArrayList detectionParameterDirectives = new ArrayList();
    /**
     * Stays null when the constructor returns early, which getNextDirectiveInfo checks before
     * calling hasNext.
     */
    Iterator detectionParameterDirectivesIt = null;

    /**
     * Created with the object so it can be called even after an early constructor return; its
     * iterator then stays null and it yields no connection parameters.
     */
    ConnectionParametersDirectiveSet connectionParametersDirectiveSet =
        new ConnectionParametersDirectiveSet();

    /**
     * Shared helper that supplies context variables, the detected and undetected data source sets,
     * cluster data and the data source directive.
     */
    private DirectiveSetHelper.ComponentDirectiveHelper componentDirectiveHelper = null;
    private DataSourceListConfig dataSourceListConfig = null;
    /**
     * Script variable names spliced into generated source: the manager object whose execute method
     * is called, and the variable that receives the result.
     */
    private String dataSourceManagerVar = null;
    private String returnValueVar = null;       
    static final Log log = Log.getLog(ParameterDirectiveHelper.class);
    /**
     * Read once when the class loads, so a later change of log level does not switch these debug
     * messages on or off.
     */
    private static boolean debugging = log.isDebugEnabled();
    ParameterDirectiveHelper(List aParameterDirectives, String aDataSourceName,
        DirectiveSetHelper.ComponentDirectiveHelper aComponentDirectiveHelper,
        DataSourceListConfig aDataSourceListConfig,
        String aDataSourceManagerVar, PropertyValueCache propertyValueCache,
        String aReturnValueVar) {

        componentDirectiveHelper = aComponentDirectiveHelper;
        dataSourceListConfig = aDataSourceListConfig;
        dataSourceManagerVar = aDataSourceManagerVar;          
        returnValueVar = aReturnValueVar;

        // The null name is rejected even when there are no parameters, because the detection path
        // still needs a name.
        if (aDataSourceName == null) {
            throw new RuntimeException(
                "Invalid data source key (null) in the data source directive");
        }

        parameterDirectives = aParameterDirectives;
        dataSourceName = aDataSourceName;

        // With no parameters, dataSourceConfigInfo and both iterators stay unset, so
        // getNextDirectiveInfo can only produce the detection directive.
        if ((parameterDirectives == null) || parameterDirectives.isEmpty()) {
            return;
        }

      // A missing driver configuration is fatal only when there are parameters to sort.
      dataSourceConfigInfo = dataSourceListConfig.getDriverConfig(dataSourceName); 
      if (dataSourceConfigInfo == null) {
        throw new RuntimeException("Could not find a data source configuration for data source by name: " + dataSourceName);
      }
      // Only the presence of a non-null entry matters: a parameter whose name maps to any value
      // here is a detection parameter, and every other parameter is a connection parameter.
      Map detectionParametersMap = dataSourceConfigInfo.getDetectionParamsMap(); 
      ArrayList connectionParameterDirectives = new ArrayList();
        
        
        for (int i = 0; i < parameterDirectives.size(); i++) {
            ParameterDirective parameterDirective = (ParameterDirective) parameterDirectives
                .get(i);
            String parameterName = parameterDirective.getName();
            
            // Blank names are rejected as well as null ones, because the name forms the context
            // key "dataSourceName.parameterName".
            if ((parameterName == null) || (parameterName.trim().length() == 0)) {
                throw new RuntimeException("Invalid parameter name " +
                    " (null) in the parameter directive");
            }            
            /**
             * make an appropriate entry in the component context map for
             * the parameter name and its property ID
             */
            
            componentDirectiveHelper.addContextVariable(dataSourceName + "." +
                parameterName, null, parameterDirective.getDiscoveryDirective().getPropertyId());

            /**
             * Check if we have this parameter in the property cache
            */
            if(propertyValueCache.getPropertyValue
            (parameterDirective.getDiscoveryDirective().getPropertyId()) == null) {
              // Parameters whose property ID already has a cached value go into neither list,
              // although they were still registered as context variables above. For example, if
              // "host" is cached and "user" is not, only "user" is queued.
              if (detectionParametersMap.get(parameterName) != null) {
                detectionParameterDirectives.add(parameterDirective);
              } else  {
                connectionParameterDirectives.add(parameterDirective);
              }
            }
        }  
      
      // The iterator is taken only after the list is complete; adding to
      // detectionParameterDirectives later would break iteration.
      detectionParameterDirectivesIt = detectionParameterDirectives.iterator();
            // The connection list is handed over as is. The set also gets the cache so it can skip
            // known parameters and fill in the login validation script.
            connectionParametersDirectiveSet.addDirectives(connectionParameterDirectives);
            connectionParametersDirectiveSet.setPropertyCache(propertyValueCache);
    }


  /**
   * Returns the next directive to run, or null when nothing remains for now. Detection parameters
   * come first. Then, depending on whether the data source is detected, either the next connection
   * parameter or validation step, or the detection directive. Each candidate is wrapped by a
   * DiscoveryDirectiveHelper and flagged on the resulting DirectiveInfo.
   */
  DirectiveInfo getNextDirectiveInfo(PropertyValueCache aPropertyCache) {
    if (debugging) {
      log.debug("getNextDirectiveInfo(" + aPropertyCache + ")");
    }
    DirectiveInfo directiveInfo = null;
    ParameterDirective parameterDirective = null;
    DiscoveryDirective discoveryDirective = null;
    
    String propertyId = null;
    boolean isDetection = false;
    GroupParameterInfo groupParameterInfo = null;
    // Each pass chooses one candidate. The loop repeats only while the candidate has a value in
    // aPropertyCache, and it stops on a null candidate or the first uncached one.
    do {
      parameterDirective = null;
      discoveryDirective = null;
      propertyId = null;
      
      // Detection phase: consumed one parameter per pass through the shared iterator.
      if ((detectionParameterDirectivesIt != null) && detectionParameterDirectivesIt.hasNext()) {
        parameterDirective = (ParameterDirective) detectionParameterDirectivesIt.next();
        if (debugging) {
          log.debug("getNextDirectiveInfo() - discovering a detection parameter: " + parameterDirective.getName() + " for a data source: " + dataSourceName);
        }
        /**
         * Peek ahead to see if this is the first parameter of a group...
         */
        if (GroupPromptDirectiveHelper.isFirstPrompt(detectionParameterDirectives, parameterDirective)) {
          // When this parameter opens a group, the whole group is resolved. If resolution returns
          // null, the single parameter is used unchanged.
          groupParameterInfo = GroupPromptDirectiveHelper.
                               resolveGroupPromptDirectives(detectionParameterDirectives, aPropertyCache, componentDirectiveHelper);
          if (groupParameterInfo != null) {
            parameterDirective = GroupPromptDirectiveHelper.getGroupPromptParameterDirective(componentDirectiveHelper, groupParameterInfo, dataSourceManagerVar, returnValueVar);         
          }              
          if (debugging) {
            log.debug("getNextDirectiveInfo() - group detection parameters: " + parameterDirective.getName() + " for a data source: " + dataSourceName);
          }
        }
        
      } 
      else {
        if (debugging) {
          log.debug("all detection parameters have been discovered already.");
        }
        
        // If the data source has been detected then proceed to connection parameters:                    
        
        if (componentDirectiveHelper.getDetectedDataSources().contains(dataSourceName)) {
            // Returns null once the connection list, any cached group re-run and the validation
            // directive are used up. discoveryDirective then stays null, so the loop ends and the
            // method returns null.
            parameterDirective = connectionParametersDirectiveSet.getNextConnectionParameterDirective();
            if (debugging) log.debug("parameterdirective " + parameterDirective);
            if (parameterDirective != null) {
              if (debugging) {
                log.debug("getNextDirectiveInfo() - discovering a connection parameter: " + parameterDirective.getName() + " for a data source: " +
                          dataSourceName);
              }
              
              /**
               * Peek ahead to see if this is the first parameter of a group...
               */
              if (GroupPromptDirectiveHelper.isFirstPrompt(connectionParametersDirectiveSet.getConnectionParameterDirectives(), parameterDirective)) {
                groupParameterInfo = GroupPromptDirectiveHelper.
                                     resolveGroupPromptDirectives(connectionParametersDirectiveSet.getConnectionParameterDirectives(), 
                    aPropertyCache, componentDirectiveHelper);
                if (groupParameterInfo != null) {
                  // The merged group directive replaces the single parameter and is stored in the
                  // set. cacheGroupParameterDirective renames this same object to
                  // "GroupPromptCached", so later checks in this call see that name.
                  parameterDirective = GroupPromptDirectiveHelper.getGroupPromptParameterDirective(componentDirectiveHelper, groupParameterInfo,
                    dataSourceManagerVar, returnValueVar);
                  /**
                   * Cache this group directive so it can be issued again
                   */
                  connectionParametersDirectiveSet.cacheGroupParameterDirective(parameterDirective, groupParameterInfo);
                }
              }
                  
            }
          }
          else {
            // Reached only before detection succeeds. getDetectionDirective returns null once the
            // data source is in either set, and this call then yields null.
            discoveryDirective = getDetectionDirective(dataSourceName);
            if (discoveryDirective != null) {
                propertyId = discoveryDirective.getPropertyId();
                // isDetection is set only here, so only the generated detection directive is
                // marked as a detection directive on the DirectiveInfo.
                isDetection = true;
            }
          }
        }

      // Parameter directives are checked against the cache under their composite cluster property
      // ID, not their raw property ID.
      if (parameterDirective != null) {
        discoveryDirective = parameterDirective.getDiscoveryDirective();
        propertyId = DirectiveUtil.getCompositePropertyClusterId(discoveryDirective, componentDirectiveHelper.clusterDirectiveHelper);                 
      }

    } while (((discoveryDirective != null) &&     // skip directives whose value
              (aPropertyCache.getPropertyValue(propertyId) != null)));    // is already in the cache

      // Property IDs here are either cluster IDs for parameters or a fresh UID for detection.
      if (discoveryDirective != null) {
        ArrayList discoveryDirectives = new ArrayList();

        DiscoveryDirective contextParameterDirective = null;
        /**
         * Change the passed directive to a new one requesting context information
         * if the prompt was submitted already to be displayed only and not evaluated again
         */
        contextParameterDirective = resolveContextParameterDirective(parameterDirective, aPropertyCache);
        // A prompt whose value is already in the context is replayed as a value-setting directive,
        // so the user is not prompted again.
        if (contextParameterDirective != null) {
          /**
           * Override the passed directive with the one from the context...
           */
          discoveryDirective = contextParameterDirective;
        }
        discoveryDirectives.add(discoveryDirective);
        
        DiscoveryDirectiveHelper discoveryDirectiveHelper = null;
        // The final boolean is true for group prompts, for replayed context values, and while the
        // login validation directive is outstanding; in all other cases it is false.
        if (((parameterDirective != null) && parameterDirective.getName().startsWith("GroupPrompt")) || (contextParameterDirective != null) ||
            (connectionParametersDirectiveSet.isLoginValidationDirective())) {
          discoveryDirectiveHelper = new DiscoveryDirectiveHelper(discoveryDirectives, componentDirectiveHelper, dataSourceListConfig, dataSourceManagerVar, 
            returnValueVar,true);
        }
        else {
          discoveryDirectiveHelper = new DiscoveryDirectiveHelper(discoveryDirectives, componentDirectiveHelper, dataSourceListConfig, dataSourceManagerVar, 
            returnValueVar,false);
        }
        // The helper receives a one-element list, so at most one DirectiveInfo comes back.
        directiveInfo = discoveryDirectiveHelper.getNextDirectiveInfo(aPropertyCache);

        if (directiveInfo != null) {
          directiveInfo.setDetectionDirective(isDetection);
          // Read after the set's state has been updated by this call, so it is true exactly when
          // the directive just issued is the login validation one.
          directiveInfo.setLoginValidationDirective(connectionParametersDirectiveSet.isLoginValidationDirective());
          if (parameterDirective != null) { 
            directiveInfo.setParameterDatasourceKey(parameterDirective.getDatasourceKey());
            directiveInfo.setParameterName(parameterDirective.getName());
          }
          // The name set here comes from the shared data source directive's key, not from this
          // helper's dataSourceName field.
          directiveInfo.setDataSourceName(componentDirectiveHelper.dataSourceDirectiveHelper.dataSourceDirectiveSet.getDataSourceDirective().getKey());
          
          // Any source that calls userPrompt( marks the directive as a user prompt. Group prompts
          // are marked in the next branch whatever their source.
          if ((parameterDirective != null) && (parameterDirective.getDiscoveryDirective() != null) && (parameterDirective.getDiscoveryDirective().getSrc() != null) &&
            (parameterDirective.getDiscoveryDirective().getSrc().indexOf("userPrompt(") != -1)) 
          {
            directiveInfo.setUserPromptDirective(true);
          }

          if ((parameterDirective != null) && parameterDirective.getName().startsWith("GroupPrompt")) {
            /**
             * it should always be true since it's single directive only...
             */
            directiveInfo.setDirectiveGroup(true);
            directiveInfo.setUserPromptDirective(true);
            
            // Because the directive was renamed when it was cached, this branch runs both on the
            // call that first caches the group and on a later re-issue. Either way the element
            // list is read from the info stored by cacheGroupParameterDirective.
            if ((parameterDirective != null) && parameterDirective.getName().equals("GroupPromptCached")) {            
              /**
               * Grab the group info for the cached group prompt parameter
               */
              groupParameterInfo = connectionParametersDirectiveSet.getGroupParameterInfo();
            }
            // Each group member is copied into the DirectiveInfo with its property ID, data types,
            // name, key and transient and encrypted flags.
            for (int i = 0; i < groupParameterInfo.promptGroup.size(); i++) {
              GroupPromptElement groupPromptElement = (GroupPromptElement) groupParameterInfo.promptGroup.get(i);
              directiveInfo.addDirectiveToGroup(groupPromptElement.propertyId, groupPromptElement.dataTypes, groupPromptElement.parameterName, groupPromptElement.parameterDatasourceKey, 
                groupPromptElement.isTransient, groupPromptElement.isEncrypted);
            }
          }            
        }
      }
      return directiveInfo;
    }
  
    
  /**
   * Creates directive to inquire a particular data source status
   */
  DiscoveryDirective getDetectionDirective(String aDataSourceName) {
    if (debugging) {
      log.debug("getDetectionDirective(" + aDataSourceName + ")");
    }

      // Returns null when the data source is already in the detected or the undetected set, so
      // detection is only requested until its outcome is recorded. The checks use the field
      // dataSourceName; the argument appears only in the log line.
      DiscoveryDirective discoveryDirective = null;
      /**
       * Only for a data source whose detection has not been performed yet
       */
      if (!componentDirectiveHelper.getDetectedDataSources().contains(dataSourceName) && 
          !componentDirectiveHelper.getUnDetectedDataSources().contains(dataSourceName)) {
          
        if (debugging) {
          log.debug("ParameterDirectiveHelper - getNextDirectiveInfo(): the detection for data source: " + dataSourceName + " has not been performed yet");
        }
        
            discoveryDirective = new DiscoveryDirective();

            // A fresh UID each time means the value is never in the cache, so the skip loop in
            // getNextDirectiveInfo always accepts this directive.
            String propertyId = UID.newID();
            discoveryDirective.setPropertyId(propertyId);

            String detectionScript = dataSourceListConfig
                .getDriverConfig(dataSourceName).getDetectionScript();
            if (debugging) {                
                log.debug("ParameterDirectiveHelper - getNextDirectiveInfo(): the detection script data source: " + dataSourceName +                           " is defined as: " + detectionScript);                
            }
            /**
             * The Ecosystem data source is always assumed to be available
             */                  
            if (dataSourceName.indexOf("Ecosystem") != -1) {
                // Any name containing this substring gets a script that returns true, replacing
                // whatever the configuration holds.
                detectionScript = "return true;";                               
            }
            // A missing or blank detection script also defaults to returning true, so the data
            // source is treated as available.
            if ((detectionScript == null) || (detectionScript.trim().length() == 0)) {
                if (debugging) {
                    log.debug("getDetectionDirective() - A detection script has not been defined for data source: " + dataSourceName + " assuming data sources is available" );
                }            
                detectionScript = "return true;";
            }
            discoveryDirective.setSrc(detectionScript);

            /**
             * The detection runs against this data source
             */
            Vector dataSources = new Vector();
            // Listing the data source as required makes the script run against it.
            dataSources.add(dataSourceName);
            discoveryDirective.setRequiredDataSources(dataSources);
      }
      return discoveryDirective;
    }
    

  // A login validation failed.  If the group prompt was being cached but was
  // never run then will run it as non-cached.               
  void loginValidationFailed(String aMessage) {
  
    // Only the set's state changes here; the next call to getNextDirectiveInfo picks up the
    // re-run.
    connectionParametersDirectiveSet.loginValidationFailed(aMessage);   
  }

  /**
   * Changes the passed directive to a new one requesting context information
   * if the prompt was submitted already to be displayed only and not evaluated again
   * Returns null if there is no change required.
   */
  private DiscoveryDirective  resolveContextParameterDirective(ParameterDirective aParameterDirective, 
                                                               PropertyValueCache aPropertyCache) {
                
              // A replacement is built only for a non-group directive whose source contains one of
              // the five prompt call names. The context variable for "datasourceKey.name" must
              // carry this directive's property ID and have a cached value; otherwise null is
              // returned.
              DiscoveryDirective discoveryDirective = null;
              if ((aParameterDirective != null) && (aParameterDirective.getDiscoveryDirective() != null) && 
                  !aParameterDirective.getName().startsWith("GroupPrompt") &&
                  ((aParameterDirective.getDiscoveryDirective().getSrc().indexOf("userPrompt") != -1) ||
                  (aParameterDirective.getDiscoveryDirective().getSrc().indexOf("userMaskedPrompt") != -1) ||
                  (aParameterDirective.getDiscoveryDirective().getSrc().indexOf("userRadioPrompt") != -1) ||
                  (aParameterDirective.getDiscoveryDirective().getSrc().indexOf("userSubmitPrompt") != -1) ||
                  (aParameterDirective.getDiscoveryDirective().getSrc().indexOf("userYesNoPrompt") != -1))) {            
                String propertyId = aParameterDirective.getDiscoveryDirective().getPropertyId();                             
                String parameterName = aParameterDirective.getName();
                String parameterDatasourceKey = aParameterDirective.getDatasourceKey();
                String parameterPropertyId = 
                  componentDirectiveHelper.getContextVariablePropertyId(parameterDatasourceKey + "." + parameterName);
                Object parameterValueObj = null;
                
                // See if we've already discovered the parameter
                if (parameterPropertyId != null) {
                  parameterValueObj = aPropertyCache.getPropertyValue(parameterPropertyId);
                }

                // For example, if "src.user" maps to property ID P, this directive's ID is also P,
                // and P holds "admin", then a directive is built that sets "admin" as the value.
                if (parameterPropertyId != null && parameterPropertyId.equals(propertyId) && parameterValueObj != null) {
                  // Get a string version of this value and put the source under control
                  // of the Ecosystem DS.  
                  String parameterValue = parameterValueObj.toString();
                  if (debugging) {                                
                    // Values of parameter names containing "ssw" are kept out of the log.
                    if (parameterName != null && parameterName.indexOf("ssw") != -1) {
                      log.debug("- resolveContextParameterDirective() found value in the context for parameter: " + parameterName + "   value: password value filtered out");
                    }
                    else {
                      log.debug("- resolveContextParameterDirective() found value in the context for parameter: " + parameterName + "   value: " + parameterValue);
                    }
                  }
                  // The replacement keeps the original property ID, so its result is stored under
                  // the same ID as the prompt would have used.
                  discoveryDirective = new DiscoveryDirective();
                
                  Vector dataSources = new Vector();
                  // The replay runs against a fixed context data source rather than the
                  // parameter's own data source.
                  dataSources.add("http://www.motive.com/contexts/Default/Ecosystem");
                  discoveryDirective.setRequiredDataSources(dataSources);
                  discoveryDirective.setPropertyId(propertyId);

                  StringBuffer sb = new StringBuffer(
                                "var connectionMap = new java.util.LinkedHashMap(); ");
                  sb.append(" var parametersMap = new java.util.LinkedHashMap(); ");

                  String value = null;
                  // A value containing a double quote is inserted as raw script text; any other
                  // value is wrapped in quotes. For example, abc becomes "abc", while a value
                  // already written as "abc" is inserted unchanged.
                  if (parameterValue.indexOf('\"') != -1) {                    
                    sb.append(" parametersMap.put(\"value\"," + parameterValue + "); ");  
                  }
                  else {
                    sb.append(" parametersMap.put(\"value\",\"" + parameterValue + "\"); ");
                  }
                  // The generated tail reads returnValueVar=dataSourceManagerVar.execute(context
                  // source, connectionMap, "setValue", parametersMap); with an empty connectionMap
                  // and "value" in parametersMap.
                  sb.append(" "); 
                  sb.append(returnValueVar);
                  sb.append("=");
                  sb.append(dataSourceManagerVar);
                  sb.append(".execute(\"");
                  sb.append("http://www.motive.com/contexts/Default/Ecosystem");
                  sb.append("\", connectionMap,\"");
                  sb.append("setValue");
                  sb.append("\", parametersMap);");                     
                  discoveryDirective.setSrc(sb.toString());                                            
                }
              }
              return discoveryDirective;
            }
    

    /**
     * Keeps set of the connection parameter directives, as well as an appropriate
           * login validation parameter directive 
     */
    class ConnectionParametersDirectiveSet {
        /**
         * Set once by the constructor and read by skipCachedParameterDirective and
         * generateLoginValidationDirective.
         */
        PropertyValueCache propertyCache = null;
        List connectionParameterDirectives = new ArrayList();
        /**
         * Shared cursor advanced by both getNextConnectionParameterDirective and
         * skipCachedParameterDirective, so parameters skipped as cached are consumed for good.
         */
        Iterator connectionParameterDirectivesIt = null;  
        /**
         * The last group prompt issued and its member info, kept so the group can be issued again
         * after a failed login.
         */
        ParameterDirective cachedGroupParameterDirective = null;
        GroupParameterInfo cachedGroupParameterInfo = null;  
        
        ParameterDirective loginValidationDirective = null;
        /**
         * True from the moment the validation directive is handed out until the next regular
         * parameter is returned or a failure is reported. While it is true,
         * getNextConnectionParameterDirective returns null once the list is exhausted.
         */
        boolean isLoginValidationDirective = false;
        /**
         * Set by loginValidationFailed and cleared by the next call that finds the list exhausted.
         */
        boolean runCachedGroupPromptDirective = false;
        
        void setPropertyCache(PropertyValueCache aPropertyCache) {
          propertyCache = aPropertyCache;
        }
        
        void addDirectives(List aDirectivesL) {
            // Replaces the list without copying it and restarts iteration from its first element.
            connectionParameterDirectives = aDirectivesL;
            connectionParameterDirectivesIt = connectionParameterDirectives.iterator();
        }
        
             /**
               * The cached group parameter directive is issued again
               * after a login validation failed.
         */
        void cacheGroupParameterDirective(ParameterDirective aParameterDirective, GroupParameterInfo aGroupParameterInfo) {          
          // Stores a reference, not a copy, so the rename below also changes the directive the
          // caller is holding.
          cachedGroupParameterDirective = aParameterDirective;       
          /**
           * IMPORTANT!!!
           * The name will be used to identify the cached directive
           * and correctly handle it.  This is used to handle the 
           * case when the login failed and the cached group parameter
           * was not run.  Changes the parameter name...
           */
          cachedGroupParameterDirective.setName("GroupPromptCached");
          cachedGroupParameterInfo = aGroupParameterInfo;
        }

           /** 
             * A login validation failed.  If the group prompt was being cached but was
             * never run then will run it as non-cached.               
             */
            void loginValidationFailed(String aMessage) {
            // Clearing the flag lets a new validation directive be generated after the re-run. If
            // no group was cached, the next call with an exhausted list returns null, and the call
            // after that generates validation again.
            isLoginValidationDirective = false;
              runCachedGroupPromptDirective = true;
              // The indexOf guard makes the rewrite happen once. For example, a source calling
              // userPromptArray(...) becomes userPromptArrayLoginFailed(...), and a second failure
              // leaves it as it is.
              if ((cachedGroupParameterDirective != null) && 
              (cachedGroupParameterDirective.getDiscoveryDirective().getSrc().indexOf("userPromptArrayLoginFailed") == -1)) { 
                  
            String  src = cachedGroupParameterDirective.getDiscoveryDirective().getSrc().replaceFirst("userPromptArray", "userPromptArrayLoginFailed");
              cachedGroupParameterDirective.getDiscoveryDirective().setSrc(src);
              
              if (debugging) {
                log.debug("ConnectionParametersDirectiveSet - cacheGroupParameterDirective():  login failed: cachedParametereDirective's source: " + src);
              }
            }                
        }
        
        List getConnectionParameterDirectives() {
          return connectionParameterDirectives;
        }

        GroupParameterInfo getGroupParameterInfo() {
          return cachedGroupParameterInfo;
        }
        
        /**
         * Returns null when all connection parameters have been
         * returned.  Once done, then returns a login validation
         * parameter (which is a discovery directive in disguise)
         * and then it is the end...
         */
        ParameterDirective getNextConnectionParameterDirective() {
            // Order of results: remaining uncached list entries; then the cached group prompt if a
            // failure requested it; then, once per round, the login validation directive;
            // otherwise null.
            ParameterDirective directive = null;
            if (connectionParameterDirectivesIt == null) {
              return null;
            }

            if (connectionParameterDirectivesIt.hasNext()) {
                  directive = (ParameterDirective) connectionParameterDirectivesIt.next();
            /**
             * The actual parameters from the list will be used to see
             * if they are present in the parameter cache.   If they are
             * then they are skipped.
             * It handles the case if the validation failed and user
             * resubmitting the form with correct parameters.
             */

            directive = skipCachedParameterDirective(directive);
            // A returned regular parameter ends any outstanding validation round.
            if (directive != null) {
              isLoginValidationDirective = false;
                return directive;
            }
            }
            if (runCachedGroupPromptDirective) {
                directive = cachedGroupParameterDirective;
                runCachedGroupPromptDirective = false;
            }
            else {
              // While validation is outstanding, nothing new is generated and null is returned.
              if (!isLoginValidationDirective) {
                /**
                                   * All parameters are known, issue the login validation
                                  */
                  generateLoginValidationDirective();
                // Without a usable validation script loginValidationDirective stays as before, so
                // nothing new is issued.
                if (loginValidationDirective != null) {
                    directive = loginValidationDirective;
                    isLoginValidationDirective = true;
                }
              }
            }              
            return directive;
        }

        public boolean isLoginValidationDirective() {
        return isLoginValidationDirective; 
        }
        /**
         * Scans the parameter directives, starting from the aDirective param,
         * and returns the first parameter directive which is not in the 
         * parameter cache
         */
        private ParameterDirective skipCachedParameterDirective(ParameterDirective aDirective) {
          // Starting from aDirective, walks the shared iterator past directives whose context
          // value is cached under a matching property ID. It returns the first one that needs
          // discovery, or null when the list runs out.
          ParameterDirective retValue = aDirective;
          
          while (retValue != null) {
              String parameterName = retValue.getName();
              String parameterDatasourceKey = retValue.getDatasourceKey();
              if (parameterName == null) {
                continue;
              }
              String propertyId = 
              componentDirectiveHelper.getContextVariablePropertyId(parameterDatasourceKey + "." + parameterName);
              Object parameterValue = null;
              if (propertyId != null) {
                parameterValue = propertyCache.getPropertyValue(propertyId);
              }                   
              boolean bPropertyIdMatch = false;
              if (propertyId != null) {
                // The match is made against the raw discovery property ID, not the cluster ID used
                // in getNextDirectiveInfo.
                if (retValue.getDiscoveryDirective().getPropertyId().equals(propertyId)) {
                  bPropertyIdMatch = true;                   
                }
                // A directive is marked cached whenever it has a registered context variable, even
                // if no value exists yet or the IDs differ.
                retValue.setCached(true);
              }                    
              
              // A missing value or an ID mismatch stops the scan and returns this directive.
              if (parameterValue == null || !bPropertyIdMatch) {
                break;
              }
              else {
                // Names containing "ssw" are logged without their value.
                if (parameterName != null && parameterName.indexOf("ssw") != -1) {
                  if (debugging) {
                    log.debug("ConnectionParametersDirectiveSet - getNextConnectionParameterDirective():  Found a connection parameter value: " + 
                              "password value filtered out in the component context for a connection parameter: " +
                              parameterName + " with matching propertyId: " + propertyId);
                  }
                }
                else {
                  if (debugging) {
                    log.debug("ConnectionParametersDirectiveSet - getNextConnectionParameterDirective():  Found a connection parameter value: " + 
                              parameterValue + " in the component context for a connection parameter: " +
                              parameterName + " with matching propertyId: " + propertyId);
                  }
                }
              }
              
              // Moving on consumes the next element from the shared iterator.
              if (connectionParameterDirectivesIt.hasNext()) {
                retValue = (ParameterDirective) connectionParameterDirectivesIt.next();
              }
              else {
                retValue = null;
              }
          }
          return retValue;
        }

            /**
             * Builds the validation directive only when the configuration holds a non-blank
             * validation script. Every context variable of this data source becomes a
             * connectionMap entry, and the script's method name is called through the data source
             * manager.
             */
            private void generateLoginValidationDirective() {
                /**
                 * Get data source validator script
                 */

                String loginValidationScript = dataSourceConfigInfo.getLoginValidationScript();

                if ((loginValidationScript != null) &&
                        (loginValidationScript.trim().length() > 0)) {
                    DiscoveryDirective discoveryDirective = new DiscoveryDirective();
                    Vector dataSources = new Vector();
                    dataSources.add(dataSourceName);
                    discoveryDirective.setRequiredDataSources(dataSources);

                    // A fresh UID keeps the validation result from ever being found in the cache.
                    String propertyId = UID.newID();
                    discoveryDirective.setPropertyId(propertyId);


                    StringBuffer sb = new StringBuffer(
                            "var connectionMap = new java.util.LinkedHashMap(); ");
                    /**
                        * Prepare the connection parameters list.  They are already
                        * in the context map 
                        */

                    Iterator it = componentDirectiveHelper.getContextMap().keySet().iterator();
                    // Context keys have the form "dataSource.parameter", split at the last dot:
                    // "a.b.host" gives data source "a.b" and short name "host". Only keys of this
                    // data source are used.
                    while (it.hasNext()) {
                        String parameterName = (String) it.next();
                        String shortParameterName = parameterName.substring(parameterName.lastIndexOf('.')+1);
                        String datasourceName = parameterName.substring(0, parameterName.lastIndexOf('.'));
                      if (!datasourceName.equals(dataSourceConfigInfo.getDataSourceName()))  {
                        continue;
                        } 
                      String parameterPropertyId = 
                        componentDirectiveHelper.getContextVariablePropertyId(parameterName);
                            Object parameterValueObj = null;
                            if (parameterPropertyId != null) {
                              parameterValueObj = propertyCache.getPropertyValue(parameterPropertyId);
                            }

                            // Every context variable of this data source, detection ones included,
                            // must have a cached value before validation; any missing value
                            // throws.
                            if (parameterValueObj == null) {
                                throw new RuntimeException(
                                    "Generating login validation directive. " + 
                          "Cannot find a value in the component context for " +
                          "parameter: " + parameterName);
                            }
                            String parameterValue = parameterValueObj.toString();
                            // Same quoting rule as in resolveContextParameterDirective: values
                            // containing a double quote are inserted raw, and others are quoted.
                            if (parameterValue.indexOf('\"') != -1) {                    
                            sb.append(" connectionMap.put(\"" + shortParameterName + "\"," + parameterValue + "); ");  
                            }
                            else {
                              sb.append(" connectionMap.put(\"" + shortParameterName + "\",\"" + parameterValue + "\"); ");  
                            }                                                                
                    }
                    /**
                     * Prepare an empty parameters list
                     */
                    sb.append(" var parametersMap = new java.util.LinkedHashMap(); "); 
                    // The generated call reads
                    // returnValueVar=dataSourceManagerVar.execute("dataSourceName", connectionMap,
                    // "method", parametersMap); with an empty parametersMap.
                    sb.append(" ");
                    sb.append(returnValueVar);
                    sb.append("=");
                    sb.append(dataSourceManagerVar);
                    sb.append(".execute(\"");
                    sb.append(dataSourceName);
                    sb.append("\", connectionMap,\"");
                    /**
                        * The validation script may carry a parameter list,
                        * only the method name is used
                        */
                    String loginValidationMethod = null;
                    // Only the text before the first "(" is used. For example, "validate(user,
                    // pwd)" gives "validate", and a script with no parenthesis is used whole.
                    if (loginValidationScript.indexOf("(") != -1) {
                        String [] split = loginValidationScript.split("[(]");
                        if (split != null && split.length > 0) {
                            loginValidationMethod = split[0];
                        }
                    }
                    else {
                        loginValidationMethod = loginValidationScript;
                    }
                    sb.append(loginValidationMethod);                
                    sb.append("\", parametersMap);");

                    discoveryDirective.setSrc(sb.toString());

                    // The validation step is wrapped as a parameter named "LoginValidation" so it
                    // can be issued through the connection parameter path; no data source key is
                    // set on it.
                    loginValidationDirective = new ParameterDirective();
                    loginValidationDirective.setDiscoveryDirective(
                            discoveryDirective);
                    loginValidationDirective.setName("LoginValidation");
                }
                }
      }
  }
