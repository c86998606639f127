package motive.ecosystem.instrumentation.directives;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import motive.ecosystem.UID;
import motive.ecosystem.discovery.directives.DiscoveryDirective;
import motive.ecosystem.discovery.directives.ParameterDirective;
import motive.ecosystem.instrumentation.exceptions.IllegalPropertyReference;
import motive.ecosystem.instrumentation.executive.PropertyValueCache;
import motive.logging.Log;
import motive.utilities.StringUtilities;

/**
 * Helper class that is used to resolve group prompt directives and generate a new group prompt<br>
 * directive.  This class also checks if a prompt is the first prompt for a connection.
 */
class GroupPromptDirectiveHelper {

  static final Log log = Log.getLog(GroupPromptDirectiveHelper.class);

  private static boolean debugging = log.isDebugEnabled();

  /**
   * Checks whether this is the first uncached user prompt for the connection.<br>
   *
   * @param connectionParameterDirectives connection parameters.
   * @param aParameterDirective user prompt to check.
   * @return whether the prompt is the first user prompt for the connection.
   */
  static boolean isFirstPrompt(List connectionParameterDirectives, ParameterDirective aParameterDirective) {

    if (debugging) {
      log.debug("isFirstPrompt(" + connectionParameterDirectives + "," + aParameterDirective + ")");
    }

    boolean retValue = false;

    // A prompt must start with one of the six prompt names, end with ')' and contain exactly one
    // '('. userPrompt("Host","x") qualifies; userPrompt(f(a)) does not. Anything else returns
    // false.
    String source = aParameterDirective.getDiscoveryDirective().getSrc();

    // finds and breaks down the parameter directive for a user prompt
    if ((source.indexOf("userPrompt") == 0 || source.indexOf("userMaskedPrompt") == 0 || source.indexOf("userRadioPrompt") == 0 || source.indexOf("userSelectPrompt") == 0 || source.indexOf("userSubmitPrompt") == 0 || source.indexOf("userYesNoPrompt") == 0)
        && (source.lastIndexOf(")") == source.length() - 1)
        && (source.split("[(]").length == 2)) {

      // Requires a non-empty list, since get(0) is read first. Directives are matched by source
      // text, so two directives with identical src are indistinguishable.
      if (((ParameterDirective) connectionParameterDirectives.get(0)).getDiscoveryDirective().getSrc().equals(
                                                                                                             aParameterDirective.getDiscoveryDirective().getSrc())) {
        // if it's the same source as the first parameter directive then no search is needed
        retValue = true;
      } else {

        boolean found = false;
        boolean isUserPromptPresent = false;

        // True only if the directive is reached before any uncached user prompt. The directive
        // itself is tested for "found" before it can count as such a prompt. The loop stops at the
        // match.
        for (int i = 0; i < connectionParameterDirectives.size() && !found; i++) {
          ParameterDirective theParam = (ParameterDirective) connectionParameterDirectives.get(i);

          if (theParam.getDiscoveryDirective().getSrc().equals(
                                                               aParameterDirective.getDiscoveryDirective().getSrc())) {
            found = true;
          }

          if (found && !isUserPromptPresent) {
            retValue = true;
          }

          if ((theParam.getDiscoveryDirective().getSrc().indexOf("userPrompt") == 0
              || theParam.getDiscoveryDirective().getSrc().indexOf("userMaskedPrompt") == 0
              || theParam.getDiscoveryDirective().getSrc().indexOf("userRadioPrompt") == 0
              || theParam.getDiscoveryDirective().getSrc().indexOf("userSelectPrompt") == 0
              || theParam.getDiscoveryDirective().getSrc().indexOf("userSubmitPrompt") == 0 || theParam.getDiscoveryDirective().getSrc().indexOf(
                                                                                                                                              "userYesNoPrompt") == 0)
              && theParam.isCached() == false) {
            isUserPromptPresent = true;
          }

        }

      }
    }

    return retValue;
  }

  /**
   * Looks at all the connection parameters, if they are a user prompt includes them in the prompt group.<br>
   *
   * @param aConnectionParameterDirectives connection parameters.
   * @param aPropertyCache cache of property values.
   * @param aComponentDirectiveHelper context.
   * @return group info with prompts in the group, or null if none.
   */
  static GroupParameterInfo resolveGroupPromptDirectives(List aConnectionParameterDirectives, PropertyValueCache aPropertyCache,
      DirectiveSetHelper.ComponentDirectiveHelper aComponentDirectiveHelper) {

    if (debugging) {
      log.debug("resolveGroupPromptDirectives(" + aConnectionParameterDirectives + "," + aPropertyCache + "," + aComponentDirectiveHelper + ")");
    }

    GroupParameterInfo groupPromptInfo = null;
    GroupPromptElement groupPromptElement;
    ParameterDirective connectionParamDirective;

    HashMap groupPropertiesMap = new HashMap();

    // loops through all the connection parameters to determine their prompt type - single, masked, select etc.
    for (int j = 0; j < aConnectionParameterDirectives.size(); j++) {
      int type = -1;
      connectionParamDirective = (ParameterDirective) aConnectionParameterDirectives.get(j);

      String src = connectionParamDirective.getDiscoveryDirective().getSrc();

      // Type codes are 0 single, 1 masked, 2 radio, 3 multi-select and 4 submit or yes-no. A src
      // that starts with "user" but contains none of these names keeps -1 and is skipped.
      if ((src.indexOf("user") == 0) && (src.lastIndexOf(")") == src.length() - 1) && (src.split("[(]").length == 2)) {
        // it's a user prompt
        if ((src.indexOf("userPrompt") != -1)) {
          // it's a normal single prompt
          type = 0;

        } else if (src.indexOf("userMaskedPrompt") != -1) {
          // it's a masked single prompt
          type = 1;

        } else if (src.indexOf("userSelectPrompt") != -1) {
          // it's a multi select prompt
          type = 3;

        } else if (src.indexOf("userRadioPrompt") != -1) {
          // it's a select single prompt
          type = 2;

        } else if (src.indexOf("userSubmitPrompt") != -1) {
          // just a submit prompt
          type = 4;

        } else if (src.indexOf("userYesNoPrompt") != -1) {
          // yes-no prompt is handled as a submit prompt
          type = 4;

        }

      }

      if (type != -1) {
        // it is a user prompt

        String parameterCompositePropertyId = aComponentDirectiveHelper.getContextVariablePropertyId(connectionParamDirective.getDatasourceKey()
            + "." + connectionParamDirective.getName());

        Object parameterValueObj = null;

        if (parameterCompositePropertyId != null) {
          parameterValueObj = aPropertyCache.getPropertyValue(parameterCompositePropertyId);
        }

        // this is a general check in context cache to see if the cluster already has the parameter
        // in the cluster.parameter property
        List ids = DirectiveUtil.splitCompositeId(parameterCompositePropertyId);

        String parameterPropertyId = (String) ids.get(0);

        ArrayList idList = new ArrayList();
        idList.add(parameterPropertyId);

        // create a new id for the property that is unique to the cluster
        if (aComponentDirectiveHelper != null && aComponentDirectiveHelper.clusterDirectiveHelper != null) {

          String clusterId = aComponentDirectiveHelper.clusterDirectiveHelper.getClusterId();
          if (clusterId != null) {
            idList.add(clusterId);
          }
        }
        String compositeId = DirectiveUtil.createCompositeId(idList);

        // The value is looked up first under the context-variable id, then under the property id
        // combined with the cluster id. It is reused only if the directive's property id still
        // equals the first part of that id; otherwise the parameter joins the group to be
        // prompted.
        if (parameterValueObj == null) {
          parameterValueObj = aPropertyCache.getPropertyValue(compositeId);
        }

        // if the property no longer exists or the property id has changed then re-prompt
        if (connectionParamDirective.getDiscoveryDirective().getPropertyId().equals(parameterPropertyId) && parameterValueObj != null) {
          if (debugging) {
            log.debug("Parameter retrieved from context cache: " + connectionParamDirective.getName() + "=" + parameterValueObj);
          }
        } else {
          if (groupPromptInfo == null) {
            groupPromptInfo = new GroupParameterInfo();
          }

          groupPromptElement = new GroupPromptElement();
          groupPromptElement.propertyId = parameterPropertyId;
          groupPromptElement.dataTypes = connectionParamDirective.getDiscoveryDirective().getDataTypes();
          groupPromptElement.isTransient = connectionParamDirective.getDiscoveryDirective().isTransient();
          groupPromptElement.isEncrypted = connectionParamDirective.getDiscoveryDirective().isEncrypted();
          groupPromptElement.type = type;
          groupPromptElement.parameterName = connectionParamDirective.getName();
          groupPromptElement.parameterDatasourceKey = connectionParamDirective.getDatasourceKey();
          groupPromptElement.prompt = null;
          groupPromptElement.defaultValue = null;

          // Holds only the prompts added so far. A later prompt may not reference an earlier one
          // in the same group, but an earlier prompt's reference to a later one is not caught
          // here.
          groupPropertiesMap.put(groupPromptElement.propertyId, connectionParamDirective.getName());

          // Tokenize src and get the reference propertyIds to later substitute
          // the property value

          String commandScript = connectionParamDirective.getDiscoveryDirective().getSrc();

          // parses method invocation for all input parameters
          String[] splitA = commandScript.split("[(]");
          if (null == splitA || splitA.length < 2) {
            throw new RuntimeException("Syntax error in method invocation (needs to be of the syntax methodName(parameter*) the discovery directive source: "
                + commandScript);
          }
          String promptMethodStr = splitA[0];
          String promptParamsStr = splitA[1];
          // The split is on ',', '|' or ')'. A negative limit keeps trailing empty strings.
          // userPrompt("Host","def") gives ["\"Host\"", "\"def\"", ""]; userPrompt() gives ["",
          // ""]. Only indexes 0 and 1 are used, and a comma inside a quoted label splits it too.
          String[] parametersA = promptParamsStr.split("[,|)]", -2);
          if (null == parametersA || parametersA.length < 2) {
            throw new RuntimeException("Syntax error in method invocation (user prompt needs two paramters: label and default value) in the discovery directive source: "
                + commandScript);
          }

          // loops through all the parameters in the user prompt
          for (int i = 0; i < parametersA.length; i++) {
            if (null == parametersA[i]) {
              throw new RuntimeException("Syntax error in method invocation (user prompt needs two paramters: label and default value) in the discovery directive source: "
                  + commandScript);
            }
            if (parametersA[i].indexOf('%') != -1) {
              // parameter contains a reference
              String[] paramSplitA = parametersA[i].split("[%]");
              StringBuffer paramSb = new StringBuffer();
              Object paramVal = null;
              // build parameter
              for (int k = 0; k < paramSplitA.length; k++) {
                // string contains mix of propertyIds and constant strings
                if (UID.isValid(paramSplitA[k])) {
                  // a reference to a property of the same group prompt is not allowed
                  String paramName = (String) groupPropertiesMap.get(paramSplitA[k]);
                  if (paramName != null) {
                    if (debugging) {
                      log.debug("Prompt method: " + promptMethodStr + " for parameter: " + groupPromptElement.parameterName
                          + ", data source: " + groupPromptElement.parameterDatasourceKey + " has an illegal reference to a property: "
                          + paramSplitA[k] + " in the same group prompt ");
                    }
                    throw new IllegalPropertyReference("Illegal reference for property: " + paramSplitA[k] + " in prompt method: "
                        + promptMethodStr + " for parameter: " + groupPromptElement.parameterName);
                  }

                  // The referenced value must already be cached, or the whole resolution fails.
                  // Only the lookup call is written into the prompt, not the value.
                  paramVal = aPropertyCache.getPropertyValue(paramSplitA[k]);
                  if (paramVal == null) {
                    if (debugging) {
                      log.debug("Property value not found for property: " + paramSplitA[k] + " for parameter: " + parametersA[i] + " for method: "
                          + promptMethodStr + " for data source: " + groupPromptElement.parameterDatasourceKey);
                    }
                    throw new RuntimeException("Unable to resolve property: " + paramSplitA[k] + " in prompt method: " + promptMethodStr
                        + " for parameter: " + groupPromptElement.parameterName);
                  }
                  
                  paramSb.append("ecoInstrGetPropertyValue(\"");
                  paramSb.append(paramSplitA[k]);
                  paramSb.append("\")");
                } else {
                  paramSb.append(paramSplitA[k]);
                }

              }
              // Index 0 is the prompt label and index 1 the default, both stored as JavaScript
              // source text.
              if (i == 0) {
                groupPromptElement.prompt = paramSb.toString();
              }
              if (i == 1) {
                groupPromptElement.defaultValue = paramSb.toString();
              }

            } else {
              // just a constant string
              if (i == 0) {
                groupPromptElement.prompt = parametersA[i];
              }
              if (i == 1) {
                groupPromptElement.defaultValue = parametersA[i];
              }
            }
          }

          groupPromptInfo.addPromptToGroup(groupPromptElement);

        }

      }

    }

    // Null when no connection parameter needs prompting.
    return groupPromptInfo;
  }

  static void getCachedGroupPromptParameterDirective(ParameterDirective aParamDirective,Map aPromptGroupValues,String aDataSourceManagerVar,String aReturnValueVar) {
    
  }
  /**
   * Constructs a new prompt directive to deal with the group of prompts.<br>
   *
   * @param aComponentDirectiveHelper context.
   * @param aGroupParameterInfo group of prompts.
   * @param aDataSourceManagerVar datasource manager variable used to execute the prompt.
   * @param aReturnValueVar return value that will be populated with the prompt values
   * @return parameter directive that will return the parameter group.
   */
  static ParameterDirective getGroupPromptParameterDirective(DirectiveSetHelper.ComponentDirectiveHelper aComponentDirectiveHelper,
      GroupParameterInfo aGroupParameterInfo, String aDataSourceManagerVar, String aReturnValueVar) {

    if (debugging) {
      log.debug("getGroupPromptParameterDirective(" + aComponentDirectiveHelper + "," + aGroupParameterInfo + "," + aDataSourceManagerVar + ","
          + aReturnValueVar + ")");
    }

    ParameterDirective paramDirective = null;
    DiscoveryDirective discoveryDirective;
    GroupPromptElement groupPromptElement;

    // genrate propertyid for group prompt
    discoveryDirective = new DiscoveryDirective();

    // A fresh id on every call, so the group directive never matches an earlier cached property.
    String propertyId = UID.newID();

    // set the new unique propertyId for the property in the cluster
    discoveryDirective.setPropertyId(propertyId);

    Vector dataSources = new Vector();
    dataSources.add("http://www.motive.com/contexts/Default/Ecosystem");
    discoveryDirective.setRequiredDataSources(dataSources);

    paramDirective = new ParameterDirective();

    paramDirective.setDiscoveryDirective(discoveryDirective);

    // return the groupPrompt name
    paramDirective.setName("GroupPrompt");

    boolean isClusterInstance = false;
    if (aComponentDirectiveHelper.clusterDirectiveHelper != null) {
      // component is an instance of cluster
      isClusterInstance = true;
    }
    
    // build method invocation for user prompt and return results
    StringBuffer sb = new StringBuffer("var connectionMap = new java.util.LinkedHashMap(); ");
    
    // Array slot i corresponds to the group's i-th prompt, in the order it was added.
    int size = aGroupParameterInfo.promptGroup.size();

    sb.append("var parameterArray = java.lang.reflect.Array.newInstance(Packages.motive.ecosystem.instrumentation.Prompt, "
                 + size + "); ");

    sb.append(" var defaultValue = null;");
    List passwordList = new ArrayList();
    for (int i = 0; i < size; i++) {
      groupPromptElement = (GroupPromptElement) aGroupParameterInfo.promptGroup.get(i);

      switch (groupPromptElement.type) {
        // defaultValue must be a non-null String for types 0 and 1. A value containing a double
        // quote (char 34) is inserted as a JavaScript expression; otherwise it is wrapped in
        // quotes, so abc becomes defaultValue = "abc";.
        case 0 :
        case 1 :
          // prompt type - default value or prompt label may have a reference to another
          // parameter in the cluster - use resolved value
          if(((String)groupPromptElement.defaultValue).indexOf(34)!=-1){
            sb.append(" defaultValue = "+groupPromptElement.defaultValue+";");
          }else{
            sb.append(" defaultValue = \""+groupPromptElement.defaultValue+"\";");
          }

          // Masked defaults are collected only so they can be starred out of the debug log below.
          if(groupPromptElement.type == 1){
            passwordList.add((String)groupPromptElement.defaultValue);
          }
          break;
        case 3 :
        case 2 :
        case 4 :
          // prompt type - default value or prompt label may have a reference to another parameter in the
          // cluster - use resolved value
          sb.append(" defaultValue = new java.util.ArrayList();");

          // Types 2, 3 and 4 expect defaultValue to hold a List of Strings or a single String. Each
          // item follows the same quote rule as above.
          List defaultValue;
          if (groupPromptElement.defaultValue instanceof List) {
            defaultValue = (List) groupPromptElement.defaultValue;
          } else {
            defaultValue = new ArrayList();
            defaultValue.add(groupPromptElement.defaultValue);
          }

          for (int j = 0; j < defaultValue.size(); j++) {
            if(((String)defaultValue.get(j)).indexOf(34)!=-1){
              sb.append(" defaultValue.add(" + defaultValue.get(j) + ");");
            }else{
              sb.append(" defaultValue.add(\"" + defaultValue.get(j) + "\");");
            }
          
          }

      }
      
      // The prompt text is inserted raw, so it must be non-null and already valid JavaScript, such
      // as a quoted literal.
      sb.append(" parameterArray[" + i + "] = new Packages.motive.ecosystem.instrumentation.Prompt(" + groupPromptElement.type + ","
          + groupPromptElement.prompt.toString() + ",defaultValue); ");


    }

    // Insertion-ordered maps keep the generated script's map contents in a stable order.
    sb.append(" var parametersMap = new java.util.LinkedHashMap(); ");
    sb.append(" parametersMap.put(\"promptArray\", parameterArray); ");    

    sb.append(" ");

    // peforms instrumentation execute methods for invocation of user prompt

    sb.append(aReturnValueVar);
    // The return-variable and data-source-manager names are inserted verbatim into the generated
    // script.
    sb.append("=");
    sb.append(aDataSourceManagerVar);
    sb.append(".execute(\"");
    sb.append("http://www.motive.com/contexts/Default/Ecosystem");
    sb.append("\", connectionMap,\"");
    sb.append("userPromptArray");
    sb.append("\", parametersMap);");
    
    discoveryDirective.setSrc(sb.toString());
    if(log.isDebugEnabled()){
      // Masking affects only the logged copy; the directive's src keeps the real defaults. Null or
      // empty entries are not substituted.
      if(passwordList.size()!=0){
        String toPrint = sb.toString();
        for(int idx=0; idx < passwordList.size(); idx++){
          String passwordStr = (String)passwordList.get(idx);
          if(passwordStr!=null && !passwordStr.equals("")){
            toPrint = StringUtilities.multisubst(toPrint,passwordStr,"***");
          }
      
        }
        log.debug("getGroupPromptParameterDirective() src returned: " + toPrint);
      }else{
        log.debug("getGroupPromptParameterDirective() src returned: " + sb.toString());
      }
    }
    return paramDirective;
  }

}
