package motive.ecosystem.instrumentation.directives;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import motive.ecosystem.UID;
import motive.ecosystem.datatypes.File;
import motive.ecosystem.discovery.directives.DiscoveryDirective;
import motive.ecosystem.instrumentation.datasourceconfig.DataSourceListConfig;
import motive.ecosystem.instrumentation.executive.PropertyValueCache;
import motive.instrumentation.datasource.config.DataSourceConfigInfo;
import motive.instrumentation.datasource.config.MethodConfigInfo;
import motive.instrumentation.datasourcemgr.ScriptTransformer;
import motive.instrumentation.util.ScriptUtil;
import motive.logging.Log;

/**
 * This class is used to help parse discovery directives.
 * 
 */
class DiscoveryDirectiveHelper {

  private static final Log log = Log.getLog(DiscoveryDirectiveHelper.class);
  /**
   * Read once when the class loads, so a later change of log level does not affect calls guarded
   * by this flag.
   */
  private static boolean debugging = log.isDebugEnabled();

  private List discoveryDirectives = null;
  private Iterator discoveryDirectivesIt = null;
  private DirectiveSetHelper.ComponentDirectiveHelper componentDirectiveHelper = null;
  private DataSourceListConfig dataSourceListConfig = null;
  private String dataSourceManagerVar = null;
  private String returnValueVar = null;
  private boolean isPassThrough = false;

  /**
   * Creates a helper for the given discovery directives.
   * 
   * @param aDiscoveryDirectives The discovery directives for the component.
   * @param aComponentDirectiveHelper A component directive helper to resolve references in directives.
   * @param aDataSourceListConfig The instrumentation data source list configuration
   * @param aDataSourceManagerVar The variable that represents the data source manager.
   * @param aReturnValueVar The return value variable.
   * @param aIsPassThrough An attribute indicating whether a script is passed as is.
   */
  DiscoveryDirectiveHelper(List aDiscoveryDirectives,
                           DirectiveSetHelper.ComponentDirectiveHelper aComponentDirectiveHelper, DataSourceListConfig aDataSourceListConfig, String aDataSourceManagerVar,
                           String aReturnValueVar, boolean aIsPassThrough) {
    // A null list is rejected, while an empty one only logs a warning. getNextDirectiveInfo then
    // returns null on its first call.
    if (aDiscoveryDirectives == null) {
      throw new RuntimeException("Null discovery directives for the component");
    }
    componentDirectiveHelper = aComponentDirectiveHelper;
    dataSourceListConfig = aDataSourceListConfig;
    dataSourceManagerVar = aDataSourceManagerVar;
    returnValueVar = aReturnValueVar;
    isPassThrough = aIsPassThrough;
    if (aDiscoveryDirectives.isEmpty() == true) {
      log.warn("No properties on component: " + System.getProperty("currentComponentName"));
    }
    discoveryDirectives = aDiscoveryDirectives;
    discoveryDirectivesIt = discoveryDirectives.iterator();
  }

  /**
   * Get the next directive info object if available.
   * 
   * @param aPropertyCache The context property cache.
   * @return The directive info object for the next directive if available.
   */
  public DirectiveInfo getNextDirectiveInfo(PropertyValueCache aPropertyCache) {
    if (debugging) log.debug("getNextDirectiveInfo(" + aPropertyCache + ")");
    DirectiveInfo directiveInfo = null;
    boolean transformationError = false;
    // Runs until a directive yields an info object, a directive fails with an error, or the list
    // runs out. A directive skipped for undetected data sources sets the info back to null, so the
    // next directive is tried. An exhausted iterator gives null.
    do {
      DiscoveryDirective discoveryDirective = null;
      String propertyId = null;
      String contextId = null;
      boolean isGeneratesContextId = false;
      try {
        if (discoveryDirectivesIt.hasNext()) {
          discoveryDirective = (DiscoveryDirective) discoveryDirectivesIt.next();
          propertyId = discoveryDirective.getPropertyId();
          contextId = DirectiveUtil.getCompositeContextReferenceId(discoveryDirective, aPropertyCache, componentDirectiveHelper);
          isGeneratesContextId =
            DirectiveUtil.getIsGeneratesContextId(discoveryDirective, componentDirectiveHelper);
          // The info is created before the cache check. A directive whose value is already cached
          // is therefore returned with no script set, instead of the loop moving on.
          directiveInfo = new DirectiveInfo(propertyId, contextId, isGeneratesContextId, null);
          ArrayList idList = new ArrayList();
          idList.add(propertyId);
          if (componentDirectiveHelper != null) {
            if (componentDirectiveHelper.clusterDirectiveHelper != null) {
              directiveInfo.setClusterId(componentDirectiveHelper.clusterDirectiveHelper.getClusterId());
              directiveInfo.setParentClusterId(componentDirectiveHelper.clusterDirectiveHelper.getParentClusterId());
              String clusterId = componentDirectiveHelper.clusterDirectiveHelper.getClusterId();
              if (clusterId != null) {
                idList.add(clusterId);
              }
            }
          }
          // The key is built from the property id and, when present, the cluster id, so cached
          // values are looked up per cluster.
          String compositeId = DirectiveUtil.createCompositeId(idList);
          if (aPropertyCache.getPropertyValue(compositeId) == null) {
            List candidateDataSources = discoveryDirective.getRequiredDataSources();
            if ((candidateDataSources == null) || candidateDataSources.isEmpty() == true) {
              throw new RuntimeException("No data sources specified for a discovery directive: "
                + discoveryDirective.getSrc());
            }
            // Reaching this point requires a component directive helper.
            List detectedDataSources = componentDirectiveHelper.getDetectedDataSources();
            HashSet evalDataSources = new HashSet();
            for (Iterator dsIterator = candidateDataSources.iterator(); dsIterator.hasNext();) {
              String candidateDataSource = (String) dsIterator.next();
              // Names containing "Ecosystem" are evaluated whether or not they were detected. Any
              // other candidate must appear in the detected list.
              if (candidateDataSource.indexOf("Ecosystem") != -1) {
                evalDataSources.add(candidateDataSource);
              } else if (detectedDataSources.contains(candidateDataSource)) {
                evalDataSources.add(candidateDataSource);
              }
            }
            String detectionDataSourceName = null;
            String script = null;
            // No candidate qualifies, so the first candidate is used. The directive still runs
            // when that source has no detection script and the directive is the pass-through text,
            // or when the directive is its detection script. Otherwise it is skipped.
            if (evalDataSources.isEmpty() == true) {
              DataSourceConfigInfo dataSourceConfigInfo = dataSourceListConfig.getDriverConfig(candidateDataSources.get(0).toString());
              if (dataSourceConfigInfo == null) {
                throw new RuntimeException(
                  "Could not find a data source configuration for data source by name: " + candidateDataSources.get(0));
              }
              String detectionScript = dataSourceConfigInfo.getDetectionScript();
              if ((detectionScript == null) || (detectionScript.trim().length() == 0)) {
                if (debugging) log.debug("A detection script has not been defined for data source: " + candidateDataSources.get(0));
                // Only process the detection directive if the datascript is pass-through
                if (discoveryDirective.getSrc().equals("return true;")) {
                  // With no detection script, any source other than "return true;" is skipped.
                  detectionDataSourceName = (String) candidateDataSources.get(0);
                  script =
                    getDiscoveryDirectiveScript(aPropertyCache, discoveryDirective, detectionDataSourceName);
                } else {
                  directiveInfo = null;
                }
              } else if (detectionScript.equalsIgnoreCase(discoveryDirective.getSrc())) {
                detectionDataSourceName = (String) candidateDataSources.get(0);
                script = getDiscoveryDirectiveScript(aPropertyCache, discoveryDirective, detectionDataSourceName);
              } else {
                if (debugging) {
                  log.debug("A discovery directive for propertyId " + discoveryDirective.getPropertyId()
                    + " will not be executed since data sources specified for it have not been detected: " + candidateDataSources.toString()
                    + " proceeding with the next directive");
                }
                directiveInfo = null;
              }
            }
            // Several qualifying sources still produce one script. evalDataSources is a HashSet,
            // so the source used is whichever the set yields first, not the first in the candidate
            // list.
            if (evalDataSources.size() >= 1) {
              if (debugging) {
                log.debug("A discovery directive for propertyId " + discoveryDirective.getPropertyId() + "  will be "
                  + " executed only for the first data source out of detected data sources: " + evalDataSources.toString());
              }
              script = getDiscoveryDirectiveScript(aPropertyCache, discoveryDirective, (String) evalDataSources.toArray()[0]);
            }
            if (directiveInfo != null) {
              directiveInfo.setScript(script);
              directiveInfo.setOriginalScript(discoveryDirective.getSrc());
              // The recorded name is always the first candidate, even when the script was built
              // for another evaluated data source.
              directiveInfo.setDataSourceName((String) candidateDataSources.get(0));
              directiveInfo.setDataTypes(discoveryDirective.getDataTypes());
              directiveInfo.setTransient(discoveryDirective.isTransient());
              directiveInfo.setIsEncrypted(discoveryDirective.isEncrypted());
            }
          }
        }
      } catch (UndetectedDataSourceException e) {
        // A data source required by the directive has not been detected. The directive is returned
        // with a transformation error, which ends the search for the next directive.
        log.warn("Datasource not detected: " +
          directiveInfo.getDataSourceName() + " - source: " + discoveryDirective.getSrc());
        if (debugging) log.debug("Exception caught: " + e);
        if (directiveInfo != null) {
          transformationError = true;
          directiveInfo.setTransformationError("Exception: " + e.toString());
        }
      } catch (Exception e) {
        if (directiveInfo != null) {
          log.warn("Cannot process discovery directive on component: " + directiveInfo.getComponentName() +
            " - source: " + discoveryDirective.getSrc());
        }
        if (debugging) {
          log.debug("Could not process a discovery directive for property: " +
            DirectiveUtil.getCompositePropertyClusterId(discoveryDirective, componentDirectiveHelper.clusterDirectiveHelper)
              + " with command script: " + discoveryDirective.getSrc());
        }
        if (debugging) log.debug("Exception caught: ", e);
        // Setting the error flag ends the loop, so a failing directive is returned with its error
        // instead of being skipped. When no info exists yet, the loop moves on.
        if (directiveInfo != null) {
          transformationError = true;
          directiveInfo.setTransformationError("Could not process a discovery directive for property: " +
            DirectiveUtil.getCompositePropertyClusterId(discoveryDirective, componentDirectiveHelper.clusterDirectiveHelper) + " with command script: "
            + discoveryDirective.getSrc() + "  Exception: " + e.toString());
        }
      }
    } while (transformationError == false && directiveInfo == null
      && discoveryDirectivesIt.hasNext());
    return directiveInfo;
  }

   ///////////////////////////////////////////////////////////////////////////////
  // private methods 
  ///////////////////////////////////////////////////////////////////////////////

  /**
   * Get the discovery directive script given a property cache.
   * 
   * @param aPropertyCache The property cache.
   * @param aDirective The directive.
   * @param aDataSourceName The name of the data source for which this directive is valid.
   * @return Returns the details of the discovery directive script.
   */
  private String getDiscoveryDirectiveScript(PropertyValueCache aPropertyCache, DiscoveryDirective aDirective,
                                             String aDataSourceName) {
    if (debugging) log.debug("getDiscoveryDirectiveScript(" + aPropertyCache + "," + aDirective + "," + aDataSourceName + ")");
    String originalScript = aDirective.getSrc();
    // Convert the directive source into an executable script
    String transformedScript = null;
    if (isPassThrough == true) {
      transformedScript = originalScript;
    } else {
      transformedScript =
        transform(originalScript, dataSourceListConfig, aPropertyCache, aDataSourceName, dataSourceManagerVar, returnValueVar);
    }
    // Escaping applies to pass-through sources too. Only the transformation step is skipped.
    transformedScript = ScriptUtil.escapeScript(transformedScript);
    return transformedScript;
  }

  /**
   * Transform a source discovery directive into an executable script. A discovery directive comes in two flavors: (a) A simple method
   * invocation of the type "mydatasource.getEnvParam("name")" where the result is returned as the method's return type. (b) Or some
   * sort of a complex discovery directive. A complex script might include some Javascript to access OS, jmx, or any other runtime
   * component. These directives should always have a more complex "return" statement such as the following: "return
   * mydatasource.getEnvParam("name") + 100 ;". A simple discovery directive is transformed into an assignment of the
   * data source manager's execute(dataSourceName, connectionMap, "getEnvParam", parametersMap) result to the return value variable.
   * 
   * @param aSource The source script.
   * @param aDataSourceListConfig The data source configuration list
   * @param aPropertyCache The property value cache
   * @param aDataSourceName The name of the data source for which this directive is valid.
   * @param aDataSourceManagerVar The data source manager variable
   * @param aReturnValueVar The return value variable.
   * @return Returns the details of a complex discovery directive.
   */
  private String transform(String aSource, DataSourceListConfig aDataSourceListConfig, PropertyValueCache aPropertyCache,
                           String aDataSourceName, String aDataSourceManagerVar, String aReturnValueVar) {
    if (debugging) log.debug("transform(" + aSource + "," + aDataSourceListConfig + "," + aPropertyCache + "," + aDataSourceName + "," + aDataSourceManagerVar + "," + aReturnValueVar + ")");
    if (aSource == null || aSource.trim().length() == 0) {
      throw new RuntimeException("Directive's command script is empty");
    }
    String script = null;
    // Attempt to determine whether the script is a simple method invocation or a complex script
    if (isComplexScript(aSource, dataSourceListConfig, aDataSourceName) == true) {
      script =
        transformComplexScript(aSource, dataSourceListConfig, aPropertyCache, aDataSourceName, dataSourceManagerVar, returnValueVar);
    } else {
      try {
        script =
          transformSimpleScript(aSource, dataSourceListConfig, aPropertyCache, aDataSourceName, dataSourceManagerVar, returnValueVar);
      } catch (Exception e) {
        if (debugging) log.debug("Simple discovery script transformed failed: " + e.toString()
          + " proceeding with the complex script transformer");
        // Retries as a complex script, wrapping the source as a return statement: ds.get(x)
        // becomes return ds.get(x);.
        script =
          transformComplexScript("return " + aSource + ";", dataSourceListConfig, aPropertyCache, aDataSourceName, dataSourceManagerVar,
                                 returnValueVar);
      }
    }
    return script;
  }

  /**
   * Determine whether a directive is considered a complex script. A script is treated as simple only when it
   * equals the detection script of the directive's data source.
   * 
   * @param aSource The source script.
   * @param aDataSourceListConfig The list of data source configs
   * @param aDirectiveDataSourceName The name of the data source for which this directive is valid.
   * @return whether the source script is a simple or a complex method call.
   */
  private boolean isComplexScript(String aSource, DataSourceListConfig aDataSourceListConfig, String aDirectiveDataSourceName) {
    if (debugging) log.debug("isComplexScript(" + aSource + "," + aDataSourceListConfig + "," + aDirectiveDataSourceName + ")");
    boolean retValue = true;
    DataSourceConfigInfo dsConfigInfo = getDataSourceConfigInfo(aDataSourceListConfig, aDirectiveDataSourceName);
    // Check if the script is a detection script
    if (dsConfigInfo.getDetectionScript() != null && dsConfigInfo.getDetectionScript().equalsIgnoreCase(aSource))
      retValue = false;
    if (debugging) log.debug("isComplexScript() retValue: " + retValue);
    return retValue;
  }

  /**
   * Generates the datascript for a simple script.
   * 
   * @param aSource The source script.
   * @param aDataSourceListConfig The data source configuration list
   * @param aPropertyCache The property value cache
   * @param aDataSourceName The name of the data source for which this directive is valid.
   * @param aDataSourceManagerVar The data source manager variable
   * @param aReturnValueVar The return value variable.
   * @return The datascript for the simple method invocation.
   */
  private String transformSimpleScript(String aSource, DataSourceListConfig aDataSourceListConfig,
                                       PropertyValueCache aPropertyCache, String aDataSourceName, String aDataSourceManagerVar,
                                       String aReturnValueVar) {
    if (debugging) log.debug("transformSimpleScript(" + aSource + "," + aDataSourceListConfig + "," + aPropertyCache + "," + aDataSourceName + "," + aDataSourceManagerVar + "," + aReturnValueVar + ")");
    StringBuffer sb = new StringBuffer();
    // To find simple method invocations (either qualified or unqualified using any ":/=$,._- characters in the name)
    Pattern patternQualifiedMethodCall =  Pattern.compile("[a-zA-Z_0-9]+[.][a-zA-Z_0-9]+[(][-\\\\a-zA-Z_0-9$.'/=:\" ,]*[)]");
    Pattern patternMethodCall = Pattern.compile("[a-zA-Z_0-9]+[(][-\\\\a-zA-Z_0-9$.'/=:\" ,]*[)]");
    //  Resolve all property references
    String sourceScript = aSource;
    if ((sourceScript.indexOf('%')) != -1) {
        sourceScript = resolvePropertyReferences(sourceScript, aPropertyCache);
    }
    boolean methodCallMatchOccured = false;
    do{
      methodCallMatchOccured = false;
      Matcher matcherQualifiedMethodCall = patternQualifiedMethodCall.matcher(sourceScript);
      Matcher matcherMethodCall = patternMethodCall.matcher(sourceScript);
      String remainingScript = null;
      String dataSourceName = aDataSourceName; //set to the directive data-source name,
                                               //will be overridden later if data-source qualifier is specified
      String methodCallStr = null;
      // Qualified calls are tried first so that the qualifier becomes the data source name.
      // Otherwise the unqualified pattern would match only the part after the dot.
      if (matcherQualifiedMethodCall.find()) {
        methodCallMatchOccured = true;
        String qualifiedMethodCallStr = matcherQualifiedMethodCall.group();
        sb.append(sourceScript.substring(0, matcherQualifiedMethodCall.start()));
        remainingScript = sourceScript.substring(matcherQualifiedMethodCall.end());
        // Splits at the first dot only, so ds.getEnvParam("a.b") gives ds and getEnvParam("a.b").
        // The pattern guarantees a dot, so two parts always result.
        String[] splitA = qualifiedMethodCallStr.split("[.]", 2);
        if (splitA == null || splitA.length < 2) {
          throw new RuntimeException( "Syntax error in method invocation (needs to be of the syntax " +
                                      "datscriptSource.methodName(parameter*) the discovery directive source: "
                                      + sourceScript);
        }
        dataSourceName = splitA[0];
        methodCallStr = splitA[1];
      } else if (matcherMethodCall.find()) {
        methodCallMatchOccured = true;
        methodCallStr = matcherMethodCall.group();
        sb.append(sourceScript.substring(0, matcherMethodCall.start()));
        remainingScript = sourceScript.substring(matcherMethodCall.end());
      }
      // This lookup also runs on the last pass, when nothing matched. The directive's data source
      // must therefore resolve even for a source with no calls.
      DataSourceConfigInfo dsConfigInfo = getDataSourceConfigInfo(aDataSourceListConfig, dataSourceName);
      if (dsConfigInfo == null) {
        throw new RuntimeException("Cannot find data source configuration in the data source list for data source " +
                                   "using name: " + aDataSourceName);
      }
      DataSourceConfigInfo directiveDsConfigInfo = null;
      // When the qualifier names another data source, the directive's own configuration is passed
      // along. getConnectionScript then takes the connection parameters from it, not from the
      // qualified one.
      if (!dataSourceName.equalsIgnoreCase(aDataSourceName)) {
        directiveDsConfigInfo = getDataSourceConfigInfo(aDataSourceListConfig, aDataSourceName);
      }
      if (methodCallStr != null) {
        sb.append(getMethodCall(sourceScript, aPropertyCache, dsConfigInfo, aDataSourceManagerVar, aReturnValueVar, methodCallStr, directiveDsConfigInfo));
        if (remainingScript != null) sourceScript = remainingScript;
      }
    }while(methodCallMatchOccured);
    // If no match replace the return statement with an assignment to the return value variable
    if (!methodCallMatchOccured) {
      // The loop only ends with methodCallMatchOccured false, so this block always runs on the
      // text after the last matched call. That tail is kept, with "return " rewritten to an
      // assignment.
      Pattern patternReturn = Pattern.compile("return ");
      Matcher matcherReturn = patternReturn.matcher(sourceScript);
      String returnStr = null;
      if (matcherReturn.find()) {
        returnStr = matcherReturn.group();
        sb.append(sourceScript.substring(0, matcherReturn.start()));
        sb.append(aReturnValueVar);
        // Example: "return x;" becomes "<returnVar> = x;", keeping any text before return.
        sb.append(" =");
        sb.append(sourceScript.substring(matcherReturn.end()));
      } else {
        // server property reference, or the text after the last call. Kept as is.
        sb.append(sourceScript);
      }
    }
    return sb.toString();
  }

  /**
   * Get the configuration information of a data source
   * 
   * @param aDataSourceListConfig The data source list configuration
   * @param aDataSourceName The data source name
   * @return The data source configuration information
   */
  private DataSourceConfigInfo getDataSourceConfigInfo(DataSourceListConfig aDataSourceListConfig, String aDataSourceName) {
    if (debugging) log.debug("getDataSourceConfigInfo(" + aDataSourceListConfig + "," + aDataSourceName + ")");
    DataSourceConfigInfo dsConfigInfo = aDataSourceListConfig.getDriverConfig(aDataSourceName);
    if (dsConfigInfo == null) {
      // Try to search the list of data sources, with the data source name being a substring of
      // one of the data source names in this list.
      // For example, looking for a data source by a short name such as JBossMBeanServer will return
      // the full data source name that ends with it
      String[] dsNames = aDataSourceListConfig.getDataSourcesNames();
      String dsName = null;
      // The order of getDataSourcesNames decides between several names that contain the given one.
      // lastIndexOf != -1 is a containment test, and null is returned when no name contains it.
      for (int i = 0; i < dsNames.length; i++) {
        if (dsNames[i].lastIndexOf(aDataSourceName) != -1) {
          dsName = dsNames[i];
          break;
        }
      }
      if (dsName != null) {
        dsConfigInfo = aDataSourceListConfig.getDriverConfig(dsName);
      }
      return dsConfigInfo;
    }
    return dsConfigInfo;
  }

  /**
   * Get the method call script.
   * 
   * @param aSource The source script.
   * @param aPropertyCache The property cache.
   * @param aDataSourceConfigInfo The data source configuration info
   * @param aDataSourceManagerVar The data source manager variable
   * @param aReturnValueVar The return value variable.
   * @param aMethodCallStr The method call string
   * @param aDirectiveDataSourceConfigInfo The directive data source configuration info
   * @return The datascript for the method call.
   */
  private String getMethodCall(String aSource, PropertyValueCache aPropertyCache, DataSourceConfigInfo aDataSourceConfigInfo,
                               String aDataSourceManagerVar, String aReturnValueVar, String aMethodCallStr, DataSourceConfigInfo aDirectiveDataSourceConfigInfo) {
    if (debugging) log.debug("getMethodCall(" + aSource + "," + aPropertyCache + "," + aDataSourceConfigInfo + "," 
    		+ aDataSourceManagerVar + "," + aReturnValueVar + "," + aMethodCallStr + "," + aDirectiveDataSourceConfigInfo + ")");
    String retValue = aMethodCallStr;
    // Splits at every "(". For example, getEnvParam("name") gives getEnvParam and "name"), the
    // second part keeping the closing parenthesis. getX() gives getX and ")". Text with no "("
    // gives one part and is rejected below.
    String[] splitB = aMethodCallStr.split("[(]");
    if (splitB != null && splitB.length >= 2) {
      String methodNameStr = splitB[0];
      StringBuffer sb = new StringBuffer();
      List methodNames = aDataSourceConfigInfo.getMethodConfigInfo().getMethodNamesAsList();
      // Names are matched case-sensitively against the data source's configured method list. A
      // name not in that list is returned unchanged.
      if ((methodNames).contains(methodNameStr) == false) {
        if (debugging) log.debug("getMethodCall() - method call invocation: " + methodNameStr +
                                 " does not match any of the instrumentation method names defined in the data source:"
                                 + aDataSourceConfigInfo.getDataSourceName());
        // Not an instrumentation method. Return the source as is.
        sb.append(aMethodCallStr);
      } else {
        if (debugging) log.debug("getMethodCall() - method call invocation: " + methodNameStr +
                                 " matches an instrumentation method name defined in the data source:"
                                 + aDataSourceConfigInfo.getDataSourceName());
        // Writes the connectionMap statements into sb ahead of parametersMap. The returned
        // detection values are used for argument lookup below.
        Map detectionParamsMap = getConnectionScript(aSource, aDataSourceConfigInfo, aPropertyCache, methodNameStr, sb, aDirectiveDataSourceConfigInfo);
        sb.append(" var parametersMap = new java.util.LinkedHashMap(); ");
        if (splitB[1].equalsIgnoreCase(")")) {
          // No parameters
        } else {
          // Parameters present
          getMethodParameters(sb, aPropertyCache, splitB[1], detectionParamsMap, methodNameStr, aDataSourceConfigInfo);
        }
        // Generated form: <returnVar>=<manager>.execute("<data source>", connectionMap,"<method>",
        // parametersMap);
        sb.append(" ");
        sb.append(aReturnValueVar);
        sb.append("=");
        sb.append(aDataSourceManagerVar);
        sb.append(".execute(\"");
        sb.append(aDataSourceConfigInfo.getDataSourceName());
        sb.append("\", connectionMap,\"");
        sb.append(methodNameStr);
        sb.append("\", parametersMap");
        sb.append(");");
      }
      retValue = sb.toString();
    } else {
      throw new RuntimeException("Syntax error in method invocation (needs to be of the syntax "
                                 + "methodName(parameter*) the discovery directive source: " + aSource);
    }
    return retValue;
  }

  /**
   * Generate a list of parameter -> value method parameter map script
   * 
   * @param sb The string buffer to add the scripts to
   * @param aPropertyCache The property cache.
   * @param aParametersStr The list of script parameters
   * @param detectionParamsMap The detection parameters map
   * @param methodNameStr The name of the method
   * @param aDataSourceConfigInfo The data source configuration info
   */
  private void getMethodParameters(StringBuffer sb, PropertyValueCache aPropertyCache, String aParametersStr,
                                   Map detectionParamsMap, String methodNameStr, DataSourceConfigInfo aDataSourceConfigInfo) {
    if (debugging) log.debug("getMethodParameters(" + sb + "," + aPropertyCache + "," + aParametersStr + ","
                            + detectionParamsMap + "," + methodNameStr + "," + aDataSourceConfigInfo + ")");
    // Arguments are matched to configured names by position, in the key order of the configured
    // parameters map. The generated key is the configured name, except for detection values below,
    // which use the argument text.
    String[] methodParameterNames = new String[aDataSourceConfigInfo.getMethodConfigInfo().getParametersMap(methodNameStr).size()];
    methodParameterNames =
      (String[]) aDataSourceConfigInfo.getMethodConfigInfo().getParametersMap(methodNameStr).keySet().toArray(
          methodParameterNames);
    // Splits on ',', '|' and ')'. The negative limit keeps trailing empty strings, and the length
    // check below skips them. Example: "\"a\", b)" gives "\"a\"", " b" and "". A comma or bar
    // inside a quoted argument also splits that argument. Each token is trimmed before the lookup.
    String[] parametersA = aParametersStr.split("[,|)]", -2);
    for (int i = 0; i < parametersA.length; i++) {
      if (parametersA[i] != null && parametersA[i].length() > 0) {
        if ((i == parametersA.length - 1) && (parametersA[i].charAt(parametersA[i].length() - 1) == ')')) {
          // Strip a trailing right parenthesis from the last parameter
          parametersA[i] = parametersA[i].substring(0, parametersA[i].length() - 1);
        }
        parametersA[i] = parametersA[i].trim();
        // More arguments than configured parameters is an error. Fewer are accepted, and the
        // remaining parameters are left out of parametersMap.
        if (i >= methodParameterNames.length) {
          throw new RuntimeException("Parameters list: " +
                                     Arrays.asList(parametersA).toString() + " passed in the directive script to the instrumentation method: "
                                     + methodNameStr + " do not match the parameters list specified in the data source configuration: "
                                     + Arrays.asList(methodParameterNames).toString());
        }
        String configParameterName = methodParameterNames[i];
        Object paramVal = detectionParamsMap.get(parametersA[i]);
        if (paramVal != null) {
          // If there is a value for this parameter in the map. Use it.
          if (paramVal instanceof File) {
            // File values are not inlined. The generated script reads them at run time from the
            // context variable "<data source>.<argument>".
            sb.append(" parametersMap.put(\"" + parametersA[i] + "\", ecoInstrGetPropertyValue(\""
                      + componentDirectiveHelper.getContextVariablePropertyId(aDataSourceConfigInfo.getDataSourceName() + "."
                                                                              + parametersA[i]) + "\")); ");
          } else
            sb.append(" parametersMap.put(\"" + parametersA[i] + "\", \"" + paramVal.toString() + "\"); ");
        } else {
          if (debugging) {
            log.debug("A parameter: " + parametersA[i]
              + " is a not a detection directive parameter since it does not have a value in the component context");
          }
          // Here the segments between '%' signs that are valid UIDs are replaced by their cached
          // values, and other segments are copied. The result is emitted unquoted, so it must
          // already be valid script text. A missing cached value is an error.
          if (parametersA[i].indexOf('%') != -1) {
            String[] paramSplitA = parametersA[i].split("[%]");
            StringBuffer paramSb = new StringBuffer();
            for (int k = 0; k < paramSplitA.length; k++) {
              // UID.isValid checks if the string is in the context ID format.
              if (UID.isValid(paramSplitA[k])) {
                paramVal = aPropertyCache.getPropertyValue(paramSplitA[k]);
                if (paramVal == null) {
                  throw new RuntimeException("Property value not found for property: " + paramSplitA[k] + " for method: "
                    + methodNameStr + " for data source: " + aDataSourceConfigInfo.getDataSourceName());
                }
                paramSb.append(paramVal.toString());
              } else {
                paramSb.append(paramSplitA[k]);
              }
            }
            sb.append(" parametersMap.put(\"" + configParameterName + "\", " + paramSb.toString() + "); ");
          } else if (parametersA[i].indexOf('\"') == -1) {
            // If a parameter is not present in the context (for example myObj.get("aaa") can have a parameter called "aaa"),
            // its value will be interpreted as is.
            sb.append(" parametersMap.put(\"" + configParameterName + "\", \"" + parametersA[i] + "\"); ");
          } else {
            // If a parameter is a string literal literals will not be executed
            sb.append(" parametersMap.put(\"" + configParameterName + "\", " + parametersA[i] + "); ");
          }
        }
      }
    }
  }

  /**
   * Get the connection script for a datasource.
   * 
   * @param aSource The source script.
   * @param apDataSourceConfigInfo The data source configuration info.
   * @param aPropertyCache The property cache.
   * @param aMethodName The method name
   * @param sb The string buffer to add the scripts to
   * @param aDirectiveDataSourceConfigInfo The directive data source configuration info
   */
  private Map getConnectionScript(String aSource, DataSourceConfigInfo apDataSourceConfigInfo,
                                  PropertyValueCache aPropertyCache, String aMethodName, StringBuffer sb,
                                  DataSourceConfigInfo aDirectiveDataSourceConfigInfo) {
    if (debugging) log.debug("getConnectionScript(" + aSource + "," + apDataSourceConfigInfo + "," + aMethodName + "," + aDirectiveDataSourceConfigInfo + ")");
    DataSourceConfigInfo dataSourceConfigInfo = null;
    // A directive data source configuration, when given, replaces the method's configuration for
    // both parameter sets. The execute call still names the method's data source.
    if (aDirectiveDataSourceConfigInfo != null) {
      dataSourceConfigInfo = aDirectiveDataSourceConfigInfo;
    } else {
      dataSourceConfigInfo = apDataSourceConfigInfo;
    }
    Map connectionParamsInfoMap = dataSourceConfigInfo.getConnectionParamsMap();
    Map detectionParamsInfoMap = dataSourceConfigInfo.getDetectionParamsMap();
    Map connectionParamsMap = new LinkedHashMap();
    Map detectionParamsMap = new LinkedHashMap();
    ArrayList missingConnectionParams = new ArrayList();
    ArrayList missingDetectionParams = new ArrayList();
    // The source is the data source's detection script: collect the detection parameters
    if (dataSourceConfigInfo.getDetectionScript() != null && dataSourceConfigInfo.getDetectionScript().equalsIgnoreCase(aSource)) {
      for (Iterator it = detectionParamsInfoMap.keySet().iterator(); it.hasNext();) {
        String paramName = (String) it.next();
        String paramPropertyId = componentDirectiveHelper.getContextVariablePropertyId(dataSourceConfigInfo.getDataSourceName()
          + "." + paramName);
        Object paramVal = null;
        if (paramPropertyId != null) {
          paramVal = aPropertyCache.getPropertyValue(paramPropertyId);
        }
        if (paramVal == null) {
          // Check if there is a default value for the parameter in the config data source configuration
          paramVal = dataSourceConfigInfo.getDetectionParameterDefaultValue(paramName);
          if (paramVal != null) {
            if (debugging) log.debug("Using a default value for a detection parameter: " + paramName + ", defaultValue: " + paramVal);
          }
        }
        // For detection parameters, a blank string value also falls back to the default.
        // Connection parameters below fall back only on null.
        if (paramVal != null && paramVal instanceof String && paramVal.toString().trim().length() == 0) {
          // Check if there is a default value for the parameter in the config data source configuration
          paramVal = dataSourceConfigInfo.getDetectionParameterDefaultValue(paramName);
          if (paramVal != null) {
            if (debugging) log.debug("Using a default value for a detection parameter: " + paramName + ", defaultValue: " + paramVal);
          }
        }
        if (paramVal == null) {
          missingDetectionParams.add(paramName);
        } else {
          detectionParamsMap.put(paramName, paramVal);
        }
      }
      // All missing detection parameters are collected before failing, so the message lists every
      // one.
      if (missingDetectionParams.isEmpty() == false) {
        throw new RuntimeException("Cannot process a detection directive since the following detection parameters are missing in the component context: "
          + missingDetectionParams.toString());
      }
    } else {
      for (Iterator it = connectionParamsInfoMap.keySet().iterator(); it.hasNext();) {
        String paramName = (String) it.next();
        String paramPropertyId = componentDirectiveHelper.getContextVariablePropertyId(dataSourceConfigInfo.getDataSourceName()
          + "." + paramName);
        Object paramVal = null;
        if (paramPropertyId != null) {
          paramVal = aPropertyCache.getPropertyValue(paramPropertyId);
        }
        if (paramVal == null) {
          // Check if there is a default value for the parameter in the config data source configuration
          paramVal = dataSourceConfigInfo.getConnectionParameterDefaultValue(paramName);
          if (paramVal != null) {
            if (debugging) log.debug("Using a default value for a connection parameter: " + paramName + ", defaultValue: " + paramVal);
          }
        }
        if (paramVal == null) {
          missingConnectionParams.add(paramName);
        } else {
          connectionParamsMap.put(paramName, paramVal);
        }
        // Fails at the first missing connection parameter, so the message names only that one.
        // When the data source has no detection script, missing parameters are simply left out of
        // connectionMap.
        if (missingConnectionParams.isEmpty() == false && dataSourceConfigInfo.getDetectionScript() != null
          && dataSourceConfigInfo.getDetectionScript().equalsIgnoreCase(aSource) == false) {
          throw new RuntimeException("Cannot process a discovery directive since the following connection parameters are missing in the component context: "
            + missingConnectionParams.toString());
        }
      }
    }
    // In the detection branch connectionParamsMap stays empty, so connectionMap is declared with
    // no entries.
    sb.append("var connectionMap = new java.util.LinkedHashMap(); ");
    for (Iterator it = connectionParamsMap.keySet().iterator(); it.hasNext();) {
      String paramName = (String) it.next();
      Object paramVal = connectionParamsMap.get(paramName);
      // Example: localhost becomes "localhost". A value such as "a" + b already holds quotes and
      // is inserted as script text.
      if (paramVal.toString().indexOf('\"') == -1) {
        // A value without double quotes is added as a string literal
        sb.append(" connectionMap.put(\"" + paramName + "\", \"" + paramVal.toString() + "\"); ");
      } else {
        // A value containing double quotes is added as is
        sb.append(" connectionMap.put(\"" + paramName + "\", " + paramVal.toString() + "); ");
      }
    }
    // Empty unless the source is the data source's detection script.
    return detectionParamsMap;
  }

  /**
   * Generates the datascript for a complex script.
   * 
   * @param aSource The source script.
   * @param aDataSourceListConfig The data source configuration list
   * @param aPropertyCache The property value cache
   * @param aDirectiveDataSourceName The name of the data source for which this directive is valid.
   * @param aDataSourceManagerVar The data source manager variable
   * @param aReturnValueVar The return value variable.
   * @return the datascript for the complex method invocation.
   */
  private String transformComplexScript(String aSource, DataSourceListConfig aDataSourceListConfig, PropertyValueCache aPropertyCache,
                                        String aDirectiveDataSourceName, String aDataSourceManagerVar, String aReturnValueVar) {
    if (debugging) log.debug("transformComplexScript(" + aSource + "," + aDataSourceListConfig + "," + aPropertyCache + "," 
    		+ aDirectiveDataSourceName + "," + aDataSourceManagerVar + "," + aReturnValueVar + ")");
    String originalSource = aSource;
    HashMap functionsM = new HashMap();
    DataSourceConfigInfo dsConfigInfo = null;
    String script = null;
    // Any occurrence of "return", even inside a word or a string, counts. Otherwise x becomes
    // return x ;.
    if (aSource.indexOf("return") == -1) {
      aSource = "return " + aSource + " ;";
    }
    // Also matches keywords followed by "(", such as if( or while(. Those names just fail the
    // method lookups below.
    Pattern patternMethodCall = Pattern.compile("[a-zA-Z_0-9]+[(]");
    String sourceScript = aSource;
    if ((sourceScript.indexOf('%')) != -1) {
        sourceScript = resolvePropertyReferences(sourceScript, aPropertyCache);
    }
    boolean methodCallMatchOccured = false;
    String remainingScript = null;
    String resolvedScript = sourceScript;
    do{
      Matcher matcherMethodCall = patternMethodCall.matcher(sourceScript);
      String dataSourceNameCandidateStr = null;
      String methodNameCandidateStr = null;
      String methodCallStr = null;
      if (matcherMethodCall.find()) {
        String methodCallCandidateStr = matcherMethodCall.group();
        String[] splitMethod = methodCallCandidateStr.split("[(]",2);
        methodNameCandidateStr = splitMethod[0];
        // Resumes just after the "(", so each call name is seen once, including calls nested in
        // arguments.
        remainingScript = sourceScript.substring(matcherMethodCall.start() + methodNameCandidateStr.length() +1);
      }else{
        remainingScript = null;
      }
    
      boolean foundQualifiedCall = false;
      boolean foundQualifiedDataSource = false;
      if (dataSourceNameCandidateStr != null && dataSourceNameCandidateStr.trim().length() > 0) {
       foundQualifiedCall = true;
       dsConfigInfo = getDataSourceConfigInfo(aDataSourceListConfig, dataSourceNameCandidateStr);
       if (dsConfigInfo != null){ foundQualifiedDataSource = true; }
      }
      if (methodNameCandidateStr != null) {
        if (foundQualifiedDataSource) {
          List methodNames = dsConfigInfo.getMethodConfigInfo().getMethodNamesAsList();
          if (methodNames.contains(methodNameCandidateStr)) {
            MethodCallInfo methodCallInfo = new MethodCallInfo();
            methodCallInfo.dataSourceName = dataSourceNameCandidateStr;
            methodCallInfo.methodName = methodNameCandidateStr;
            functionsM.put(methodNameCandidateStr, methodCallInfo);
          }
        }
        // The directive's data source is searched first, then the Ecosystem data source. A name
        // found in neither stays an ordinary script call. The directive's data source must resolve
        // even for calls that are not instrumentation methods.
        if (foundQualifiedCall == false) {
          dsConfigInfo = getDataSourceConfigInfo(aDataSourceListConfig, aDirectiveDataSourceName);
          if (dsConfigInfo == null) {
            throw new RuntimeException("Data source name: " + aDirectiveDataSourceName
              + " passed in the discovery directive cannot be found in among the configured data sources");
          }
          List methodNames = Arrays.asList(dsConfigInfo.getMethodConfigInfo().getMethodNames());
          if (methodNames.contains(methodNameCandidateStr)) {
            MethodCallInfo methodCallInfo = new MethodCallInfo();
            methodCallInfo.dataSourceName = aDirectiveDataSourceName;
            methodCallInfo.methodName = methodNameCandidateStr;
            // Keyed by method name, so repeated calls produce one generated function.
            functionsM.put(methodNameCandidateStr, methodCallInfo);
          } else {
            // This configuration must be present whenever a name is not in the directive's data
            // source, since its method names are read directly.
            dsConfigInfo = getDataSourceConfigInfo(aDataSourceListConfig, "http://www.motive.com/contexts/Default/Ecosystem");
            methodNames = Arrays.asList(dsConfigInfo.getMethodConfigInfo().getMethodNames());
            if (methodNames.contains(methodNameCandidateStr)) {
              MethodCallInfo methodCallInfo = new MethodCallInfo();
              methodCallInfo.dataSourceName = dsConfigInfo.getDataSourceName();
              methodCallInfo.methodName = methodNameCandidateStr;
              functionsM.put(methodNameCandidateStr, methodCallInfo);
            }
          }
        }
      }
      if (remainingScript != null) sourceScript = remainingScript;
    }while(remainingScript != null && remainingScript.trim().length() > 0);
    // Generation starts from the whole resolved script, not from the scan position.
    sourceScript =
        generateComplexScript(resolvedScript, originalSource, aDataSourceListConfig, aPropertyCache, aDataSourceManagerVar,
                              aReturnValueVar, functionsM);
    return sourceScript;
  }

  /**
   * Resolves references in the directive source.
   * 
   * @param aSource The source script.
   * @param aPropertyCache The property cache.
   * @return the datascript for the complete method invocation.
   */
  private String resolvePropertyReferences(String aSource, PropertyValueCache aPropertyCache) {
    if (debugging) log.debug("resolvePropertyReferences(" + aSource + "," + aPropertyCache + ")");
    String script = null;
    StringBuffer sb = new StringBuffer();
    // The match is non-greedy, so "%A% + %B%" yields A and B rather than "A% + %B".
    Pattern patternReference = Pattern.compile("%(.*?)%");
    String remainingScript = aSource;
    boolean referenceMatch = false;
    Matcher matcherReference = null;
    do {
      matcherReference = patternReference.matcher(remainingScript);
      if (matcherReference.find()) {
        referenceMatch = true;
        sb.append(remainingScript.substring(0, matcherReference.start()));
        int index = matcherReference.start();
        boolean inDoubleQuotes = false;
        if (index > 0 && (remainingScript.charAt(index - 1) == '\"')) {
          inDoubleQuotes = true;
        }
        String referenceStr = matcherReference.group(1);
        // Only text in UID format is looked up. Any other %...% text is copied back with its
        // percent signs.
        if ((UID.isValid(referenceStr)) == true) {
          boolean clusteredProperty = false;
          Object propVal = aPropertyCache.getPropertyValue(referenceStr);
          if (propVal == null) {
            if (debugging) {
              log.debug("Context-free property value not found for property: " + referenceStr + ".  Attempting to look up clustered property value");
            }
            // Falls back to the cluster value. clusteredProperty then selects
            // ecoInstrGetClusterPropertyValue for the emitted lookup.
            propVal = aPropertyCache.getClusterPropertyValue(referenceStr);
            clusteredProperty = true;
          }
          // An unknown value is not an error at this point. The generated script looks it up at
          // run time through ecoInstrGetPropertyValue.
          if (propVal == null) {
            log.warn("Property value not found for property: " + referenceStr);
            // A property could be from another entity. Add a marker
            sb.append("ecoInstrGetPropertyValue(\"");
            sb.append(referenceStr);
            sb.append("\")");
            if (debugging) log.debug("Current string buffer: " + sb);
          } else {
            if (propVal instanceof Number) {
              // Just add the value if it is numeric
              sb.append(propVal.toString());
            } else if (componentDirectiveHelper.clusterDirectiveHelper != null &&
                       componentDirectiveHelper.clusterDirectiveHelper.clusterDirectiveSet != null &&
                       componentDirectiveHelper.clusterDirectiveHelper.clusterDirectiveSet.getClusterList() != null &&
                       referenceStr.equalsIgnoreCase(componentDirectiveHelper.clusterDirectiveHelper.getClusterPropertyId())) {
              // The reference is the current cluster's property, so the emitted expression selects
              // this cluster instance only. A String instance is inlined as a quoted literal.
              Object clusterInstance = componentDirectiveHelper.clusterDirectiveHelper.getClusterValue();
              if (debugging) log.debug("cluster property value: " + propVal);
              if (debugging) log.debug("cluster instance value: " + clusterInstance);            
              if (clusterInstance instanceof String) {
                sb.append("\"" + clusterInstance.toString() + "\"");
              } else if(clusteredProperty && (propVal instanceof Map)){
                // Extra work for clustered properties of clustered components since the clustered property value is an object owned
                // by the cluster instance owned by a cluster context owned by a clustered component
                if (debugging) log.debug("Cluster property is on a clustered component.");
                String clusterContext = null;
                // Finds the first context whose list or array holds this exact instance, compared
                // with == rather than equals. It then emits a lookup by context key and index, for
                // example ...get("ctx").get(2).
                for (Iterator it = ((Map) propVal).keySet().iterator(); (clusterContext == null)
                  && it.hasNext();) {
                  String tempContext = (String) it.next();
                  Object instance = ((Map) propVal).get(tempContext);
                  int clusterIndex = 0;
                  if (instance instanceof List) {
                    for (int i = 0; i < ((List) instance).size(); i++) {
                      if (((List) instance).get(i) == clusterInstance) {
                        clusterIndex = i;
                        clusterContext = tempContext;
                      }
                    }
                    if (clusterContext != null) {
                      if (debugging) log.debug("cluster instance index: " + clusterIndex);
                      sb.append("ecoInstrGetClusterPropertyValue(\"");
                      sb.append(referenceStr);
                      sb.append("\")");
                      sb.append(".get(\"" + clusterContext + "\")");
                      sb.append(".get(" + clusterIndex + ")");
                    }
                  } else if (instance instanceof Object[]) {
                    for (int i = 0; i < ((Object[]) instance).length; i++) {
                      if (((Object[]) instance)[i] == clusterInstance) {
                        clusterIndex = i;
                        clusterContext = tempContext;
                      }
                    }
                    if (clusterContext != null) {
                      if (debugging) log.debug("cluster instance index: " + clusterIndex);
                      sb.append("ecoInstrGetClusterPropertyValue(\"");
                      sb.append(referenceStr);
                      sb.append("\")");
                      sb.append(".get(\"" + clusterContext + "\")");
                      sb.append("[" + clusterIndex + "]");
                    }
                  }
                }
              } else if ((propVal instanceof List)) {
                // The index is found by identity. The last matching position wins, and 0 is used
                // when the instance is absent.
                int clusterIndex = 0;
                for (int i = 0; i < ((List) propVal).size(); i++) {
                  if (((List) propVal).get(i) == clusterInstance) {
                    clusterIndex = i;
                  }
                }
                if (debugging) log.debug("cluster instance index: " + clusterIndex);
                sb.append("ecoInstrGetPropertyValue(\"");
                sb.append(referenceStr);
                sb.append("\")");
                sb.append(".get(" + clusterIndex + ")");
              } else if ((propVal instanceof Object[])) {
                // Same identity search as for lists: the last match wins, and the default is 0.
                int clusterIndex = 0;
                for (int i = 0; i < ((Object[]) propVal).length; i++) {
                  if (((Object[]) propVal)[i] == clusterInstance) {
                    clusterIndex = i;
                  }
                }
                if (debugging) log.debug("cluster instance index: " + clusterIndex);
                sb.append("ecoInstrGetPropertyValue(\"");
                sb.append(referenceStr);
                sb.append("\")");
                sb.append("[" + clusterIndex + "]");
              }
            } else {
              // Other non-numeric values are not inlined. The script reads them at run time.
              if (clusteredProperty) {
                sb.append("ecoInstrGetClusterPropertyValue(\"");
              } else {
                sb.append("ecoInstrGetPropertyValue(\"");
              }
              sb.append(referenceStr);
              sb.append("\")");
            }
          }
        } else {
          // This is a reference that is not a context reference
          sb.append("%" + referenceStr + "%");
        }
        // Scanning resumes after the reference, so a substituted value containing '%' is not
        // resolved again.
        remainingScript = remainingScript.substring(matcherReference.end());
      }else{
        referenceMatch = false;
      }
    } while (referenceMatch);
    sb.append(remainingScript);
    script = sb.toString();
    if (debugging) log.debug("resolvePropertyReferences() - script: " + script);
    return script;
  }

  /**
   * Generates the datascript for a complex script.
   * 
   * @param aSource The source script.
   * @param aOriginalSource The original source script.
   * @param aDataSourceListConfig The data source configuration list
   * @param aPropertyCache The property value cache
   * @param aDataSourceManagerVar The data source manager variable
   * @param aReturnValueVar The return value variable.
   * @param aFunctionsM A map containing function info.
   * @return the datascript for the complex method invocation.
   */
  private String generateComplexScript(String aSource, String aOriginalSource, DataSourceListConfig aDataSourceListConfig,
                                       PropertyValueCache aPropertyCache, String aDataSourceManagerVar, String aReturnValueVar, Map aFunctionsM) {
    if (debugging) log.debug("generateComplexScript(" + aSource + "," + aOriginalSource + "," + aDataSourceListConfig + "," + aPropertyCache + "," + aDataSourceManagerVar + "," + aReturnValueVar + "," + aFunctionsM + ")");
    String script = null;
    StringBuffer sb = new StringBuffer("\n");
    // The helper and method functions are appended after the transformed source. Script function
    // declarations are hoisted, so the source can call them first.
    String transformedScript = new ScriptTransformer().transformScript(aSource);
    sb.append(transformedScript);
    // These helpers serve the lookups that resolvePropertyReferences emits. Both read the shared
    // PropertyValueCache instance at run time.
    sb.append("\n\nfunction ecoInstrGetPropertyValue(aReference){ var ecoPropertyCache = Packages.motive.ecosystem.instrumentation.executive.PropertyValueCache.getInstance(); return ecoPropertyCache.getPropertyValue(aReference);}\n");
    sb.append("\n\nfunction ecoInstrGetClusterPropertyValue(aReference){ var ecoPropertyCache = Packages.motive.ecosystem.instrumentation.executive.PropertyValueCache.getInstance(); return ecoPropertyCache.getClusterPropertyValue(aReference);}\n");
    if (aFunctionsM != null && aFunctionsM.size() > 0) {
      Iterator itF = aFunctionsM.values().iterator();
      while (itF.hasNext()) {
        MethodCallInfo methodCallInfo = (MethodCallInfo) itF.next();
        String dataSourceName = methodCallInfo.dataSourceName;
        String methodName = methodCallInfo.methodName;
        // Uses the substring fallback of getDataSourceConfigInfo, so short names resolve too.
        DataSourceConfigInfo dsConfigInfo = getDataSourceConfigInfo(aDataSourceListConfig, dataSourceName);
        boolean isDetection = false;
        if (debugging) {
          log.debug("transformComplexScript() source: " + aOriginalSource + "     detection script: "
            + dsConfigInfo.getDetectionScript());
        }
        // Compared with the original directive text, before property resolution and return
        // wrapping.
        if (dsConfigInfo.getDetectionScript() != null && dsConfigInfo.getDetectionScript().equalsIgnoreCase(aOriginalSource)) {
          isDetection = true;
        }
        MethodConfigInfo methodConfigInfo = dsConfigInfo.getMethodConfigInfo();
        Map methodParametersMap = methodConfigInfo.getParametersMap(methodName);
        if (methodParametersMap == null) {
          sb.append("\n\nfunction ");
          sb.append(methodName);
          sb.append("(");
          sb.append(")");
        } else {
          sb.append("\nfunction ");
          sb.append(methodName);
          sb.append("(");
          boolean bFirstParameter = true;
          // Parameters become ecosystem_var_<name> in the map's key order. Null keys are skipped
          // here and in the parameters map, so both lists stay aligned.
          for (Iterator it = methodParametersMap.keySet().iterator(); it.hasNext();) {
            String parameterName = (String) it.next();
            if (parameterName == null) {
            } else {
              if (bFirstParameter != true) {
                sb.append(", ");
              }
              sb.append("ecosystem_var_");
              sb.append(parameterName);
              bFirstParameter = false;
            }
          }
          sb.append(")");
        }
        sb.append("\n{\n\t");
        // Detection functions get an empty connectionMap. Other functions build it from this data
        // source's context variables and may fail on a missing parameter.
        if (isDetection) {
          sb.append(" var connectionMap = new java.util.LinkedHashMap(); ");
        } else {
          // Passing dsConfigInfo as the directive configuration makes the method's own data source
          // supply the connection parameters.
          getConnectionScript(aSource, dsConfigInfo, aPropertyCache, methodName, sb, dsConfigInfo);
        }
        sb.append("\n\t");
        getMethodParametersForComplexScript(methodParametersMap, methodName, sb);
        sb.append("\n\treturn ");
        sb.append(aDataSourceManagerVar);
        sb.append(".execute(\"");
        sb.append(dsConfigInfo.getDataSourceName());
        sb.append("\", connectionMap,\"");
        sb.append(methodName);
        sb.append("\", parametersMap");
        sb.append(");");
        sb.append("\n}\n");
      }
    }
    script = sb.toString();
    return script;
  }

  /**
   * Replaces the return statement with an assignment to the return value variable.
   * For example, return a, returns ecostream_var_001=a
   * @param aSource The source script.
   * @param aReturnValueVar The return value variable.
   * @return The modified script.
   */
  private String processReturnStatement(String aSource, String aReturnValueVar) {
    if (debugging) log.debug("processReturnStatement(" + aSource + "," + aReturnValueVar + ")");
    String retValue = null;
    String remainingScript = aSource;
    Pattern patternReturn = Pattern.compile("\\breturn\\b");
    Matcher matcherReturn = null;
    boolean returnMatch = false;
    StringBuffer sb = new StringBuffer();
    // Every "return" word outside a string literal becomes an assignment.
    do {
      matcherReturn = patternReturn.matcher(remainingScript);
      if (matcherReturn.find()) {
        returnMatch = true;
        String prefix = remainingScript.substring(0, matcherReturn.start());
        String tmp = sb.toString();
        sb.append(prefix);
        // tmp is the output so far. Together with prefix it gives the full text before this match
        // for the quote check.
        if (isInsideAQuotedString(tmp, prefix)) {
          sb.append(remainingScript.substring(matcherReturn.start(), matcherReturn.end()));
        } else {
          sb.append(aReturnValueVar);
          sb.append("=");
        }
        remainingScript = remainingScript.substring(matcherReturn.end());
      } else {
        returnMatch = false;
      }
    } while (returnMatch);
    sb.append(remainingScript);
    retValue = sb.toString();
    if (debugging) log.debug("processReturnStatement() script after resolving return statements: " + retValue);
    return retValue;
  }

  /**
   * Checks if a source script string is within a quoted string.
   * 
   * @param aTmpString A string composed of the original script and the new modified script.
   * @param aScript The source script.
   * @return Whether the script is in a quoted string.
   */
  private boolean isInsideAQuotedString(String aTmpString, String aScript) {
    if (debugging) log.debug("isInsideAQuotedString(" + aTmpString + "," + aScript + ")");
    boolean unmatchedSingleQuote = false;
    boolean unmatchedDoubleQuote = false;
    StringBuffer tmpBuffer = new StringBuffer(aTmpString);
    tmpBuffer.append(aScript);
    String script = tmpBuffer.toString();
    int index = -1;
    int beginIndex = 0;
    // Walks to the next quote of either kind. Inside a string only the same kind closes it, so a
    // single quote within double quotes does not change the state. Example: x = "a gives true.
    while (beginIndex < script.length()) {
      index = script.indexOf('\"', beginIndex);
      if (index == -1) {
        index = script.indexOf('\'', beginIndex);
      } else if (script.indexOf('\'', beginIndex) != -1 && script.indexOf('\'', beginIndex) < index) {
        index = script.indexOf('\'', beginIndex);
      }
      if (index != -1) {
        if (unmatchedSingleQuote) {
          if (script.charAt(index) == '\'') {
            unmatchedSingleQuote = false;
          }
        } else if (unmatchedDoubleQuote) {
          if (script.charAt(index) == '\"') {
            unmatchedDoubleQuote = false;
          }
        } else {
          if (script.charAt(index) == '\'') {
            unmatchedSingleQuote = true;
          }
          if (script.charAt(index) == '\"') {
            unmatchedDoubleQuote = true;
          }
        }
        beginIndex = index + 1;
      } else {
        beginIndex = script.length();
      }
    }
    if (debugging) log.debug("isInsideAQuotedString() returns: " + (unmatchedSingleQuote || unmatchedDoubleQuote));
    return unmatchedSingleQuote || unmatchedDoubleQuote;
  }

  /**
   * Generates the method parameter information required for a complex method invocation.
   * 
   * @param aMethodParametersMap The method parameters map.
   * @param aMethodName The method name
   * @param sb The string buffer to append the generates scripts to.
   */
  private void getMethodParametersForComplexScript(Map aMethodParametersMap, String aMethodName, StringBuffer sb) {
    // Checks the log level directly rather than the cached flag.
    if (log.isDebugEnabled()) log.debug("getMethodParametersForComplexScript(" + aMethodParametersMap + "," + aMethodName + ")");
    sb.append(" var parametersMap = new java.util.LinkedHashMap(); ");
    String parameterName;
    if (aMethodParametersMap != null) {
      for (Iterator it = aMethodParametersMap.keySet().iterator(); it.hasNext();) {
        parameterName = (String) it.next();
        if (parameterName == null) {
        } else {
          // Keys are the configured parameter names. Values are the generated function's arguments
          // of the same name.
          sb.append("\nparametersMap.put(\"");
          sb.append(parameterName);
          sb.append("\", ");
          sb.append("ecosystem_var_");
          sb.append(parameterName);
          sb.append("); ");
        }
      }
    }
  }

  /**
   * Holds the data source name and method name of an instrumentation call found in a complex
   * script.
   */
  private class MethodCallInfo {
    private String dataSourceName = null;
    private String methodName = null;
  }

  /**
   * Unchecked, so it passes through the transformation helpers. getNextDirectiveInfo catches it
   * separately from other failures.
   */
  private class UndetectedDataSourceException extends RuntimeException {
    private UndetectedDataSourceException() {
    }
    
    private UndetectedDataSourceException(String aMsg) {
      super(aMsg);
    }
  }

}
