/*
 * Rewrites instrumentation script text into JavaScript that sends recognized method calls through
 * DatasourceMgr.execute. transformDetectionScript replaces each matched call in place with
 * statements that fill a connection map and a parameter map and assign the execute result to a
 * caller-named variable. It then turns the first remaining return into that assignment.
 * transformComplexScript instead scans for called names and records which data source lists each
 * one. It then appends, after the script as rewritten by transformScript, one JavaScript function
 * per name that wraps the execute call. Both paths resolve data source names through
 * getDataSourceConfigInfo and emit map-filling code through generateParamsScript.
 */
package motive.instrumentation.datasourcemgr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import motive.ecosystem.utilities.javascript.ReferenceJavaScriptTransformer;
import motive.instrumentation.PropertyDiscoverable;
import motive.instrumentation.datasource.config.DataSourceConfigInfo;
import motive.instrumentation.datasource.config.DataSourceListConfig;
import motive.instrumentation.datasource.config.MethodConfigInfo;
import motive.logging.Log;
import motive.utilities.StringUtilities;
import motive.utilities.TokenPosition;

/**
 * Extends ReferenceJavaScriptTransformer, whose resolvePropertyReferences, transformScript and
 * getMethodParametersForComplexScript provide the property substitution and script rewriting that
 * this class calls.
 */
public class ScriptTransformer extends ReferenceJavaScriptTransformer
{
	protected final static Log log_ = Log.getLog(ScriptTransformer.class);
	/**
	 * Read once when the class loads, so a later change of the log level does not turn these
	 * guarded debug messages on or off.
	 */
	protected final static boolean debugging_ = log_.isDebugEnabled();

	/**
	 * dsMap holds the default data source name under "Name" and its PropertyDiscoverable
	 * connection parameters under "Connection Parameters". detectParams maps argument names
	 * written in the calls to PropertyDiscoverable values. The result is the script with each
	 * recognized call replaced by generated statements that assign to returnVariable.
	 */
	public String transformDetectionScript(String script, Map dsMap, HashMap detectParams, List contexts, String returnVariable)
	  throws Exception 
	{
		if(debugging_)log_.debug("ScriptTransformer.transformDetectionScript dsMap="+dsMap+" script="+script);
		DataSourceConfigInfo dataSourceConfigInfo = null;
		StringBuffer sb = new StringBuffer();
		String dataSourceName;
		String sourceScript = script;
		boolean methodCallMatchOccured;
		
		
		// If the source script contains a %, then dereference any possible property references in it.
		if ( sourceScript.indexOf('%') != -1)
		{
			// Passes null for contexts, while transformComplexScript passes the caller's contexts
			// at this step.
			sourceScript = resolvePropertyReferences(sourceScript, null);
		}		
		
		// Each pass consumes one call. Text before the call is copied to sb unchanged and never
		// rescanned, the call is replaced, and scanning restarts on the text after it.
		do
		{
			methodCallMatchOccured = false;
			
			Matcher matcherQualifiedMethodCall = patternQualifiedMethodCall.matcher(sourceScript);
			Matcher matcherMethodCall = patternMethodCallFull.matcher(sourceScript);
			
			String remainingScript = null;
			
			String methodCallStr = null;
			
			// Default data source name, replaced below when the method call is qualified.
			dataSourceName = (String) dsMap.get("Name");
	
			// Qualified calls are tried first. A qualified call later in the text is therefore
			// handled before an unqualified call that precedes it, and that earlier call is copied
			// through as plain prefix text.
			if (matcherQualifiedMethodCall.find())
			{
			  if(debugging_)log_.debug("WE ARE IN matcherQualifiedMethodCall.find");
				methodCallMatchOccured = true;
				
				String qualifiedMethodCallStr = matcherQualifiedMethodCall.group();
				if(debugging_)log_.debug("qualifiedMethodCallStr="+qualifiedMethodCallStr);
				sb.append(sourceScript.substring(0, matcherQualifiedMethodCall.start()));
				if(debugging_)log_.debug("SB="+sb);
				remainingScript = sourceScript.substring(matcherQualifiedMethodCall.end());
				if(debugging_)log_.debug("remainingScript="+remainingScript);
				
				// Splits at the first dot only, so "ds.getInfo(a.b)" gives "ds" and
				// "getInfo(a.b)".
				String[] splitA = qualifiedMethodCallStr.split("[.]", 2);
				
				if( splitA == null || splitA.length < 2)
				{
					throw new Exception("Syntax error in method invocation (needs to be of the syntax datscriptSource.methodName(parameter*) the discovery directive source: " + sourceScript);					
				}
				
				dataSourceName = splitA[0];
				
				methodCallStr = splitA[1];
				if(debugging_)log_.debug("dataSourceName="+dataSourceName);
				if(debugging_)log_.debug("methodCallStr="+methodCallStr);
			}
			else if (matcherMethodCall.find())
			{
			  if(debugging_)log_.debug("WE ARE IN matcherMethodCall.find()");
				methodCallMatchOccured = true;
				methodCallStr = matcherMethodCall.group();
				sb.append(sourceScript.substring(0, matcherMethodCall.start()));
				remainingScript = sourceScript.substring(matcherMethodCall.end());
			}
			
			// Runs on every pass, including the last one that found no call. An unknown default
			// name therefore fails even for a script with no calls. getDataSourceConfigInfo may
			// also accept a configured name that merely contains this one.
			dataSourceConfigInfo = getDataSourceConfigInfo(dataSourceName);
			
			if (dataSourceConfigInfo == null)
			{
				throw new Exception("Cannot find data source configuration in the data source list for data source using name: " + dataSourceName);
			}
	
			DataSourceConfigInfo directiveDataSourceConfigInfo = null;
			if(debugging_)
			  log_.debug("DSMAP="+dsMap+" DATASOURCENAME="+dataSourceName);
			
			// The comparison with the default name ignores case. The second lookup only happens
			// for a qualified name that differs, and its result is handed to getMethodCall as the
			// directive's data source.
			if( !dataSourceName.equalsIgnoreCase((String)dsMap.get("Name")))
			{
			  directiveDataSourceConfigInfo = getDataSourceConfigInfo(dataSourceName);			  
			}
						
			if (methodCallStr != null)
			{
				// Connection parameters always come from dsMap, even when the call names another
				// data source.
				sb.append(getMethodCall(sourceScript, dataSourceConfigInfo, methodCallStr, directiveDataSourceConfigInfo, (Map)dsMap.get("Connection Parameters"), detectParams, contexts, returnVariable));
				if(remainingScript != null)
				{
				  sourceScript = remainingScript;
				}
			}
			
		}while(methodCallMatchOccured);
		
		// The loop ends only on a pass that found no call, so this step works on the unconsumed
		// tail. The first whole-word return there becomes an assignment: "return x;" with
		// returnVariable "result" becomes "result = x;".
		if(!methodCallMatchOccured)
		{
			Matcher matcherReturn = patternReturn.matcher(sourceScript);
			if(matcherReturn.find())
			{
				sb.append(sourceScript.substring(0, matcherReturn.start()));
				sb.append(returnVariable + " =");
				sb.append(sourceScript.substring(matcherReturn.end()));
			}
			else
				sb.append(sourceScript);		
		}
		
		return sb.toString();
	}	
	
	/**
	 * Produces the replacement text for one call, where method is the call without any qualifier,
	 * such as "getInfo(host, port)". A name the data source does not list comes back unchanged.
	 * For example, "other.foo(x)" with an unknown foo is emitted as "foo(x)", because the caller
	 * already dropped the qualifier.
	 */
	private String getMethodCall(String script, DataSourceConfigInfo aDataSourceConfigInfo, String method, DataSourceConfigInfo aDirectiveDataSourceConfigInfo, Map conns, Map detectParams, List contexts, String returnVariable) throws Exception{
		if(debugging_)log_.debug("ScriptTransformer.getMethodCall  script="+script+" aDataSourceConfigInfo="+aDataSourceConfigInfo+" method="+method+" aDirectiveDataSourceConfigInfo="+aDirectiveDataSourceConfigInfo+" conns="+conns+" detectParams="+detectParams);
		String retValue = method;
		//Now we know that we at least have a method call.
    	String[] splitB = method.split("[(]");
    
    	// Splits at every '(' and drops trailing empty strings. "m()" gives ["m", ")"], while "m("
    	// gives only ["m"] and fails here.
    	if( splitB == null || splitB.length < 2)
		{
			throw new Exception("Syntax error in method invocation (needs to be of the syntax methodName(parameter*) the discovery directive source: " + script);					
		}
    
    	String methodNameStr = splitB[0];
       	StringBuffer sb = new StringBuffer();
    	
       	//Now that we have the method name, check it against the list of methods defined in the method configuration information for the data source.
    	List methodNames = aDataSourceConfigInfo.getMethodConfigInfo().getMethodNamesAsList();
		if(debugging_)log_.debug("LIST="+methodNames+" METHOD="+method);
    	if( !methodNames.contains(methodNameStr))
    	{
    		if(debugging_)log_.debug("getMethodCall() - method call invocation: " + methodNameStr + " does not match any of the instrumentation method names defined in the data source:" + aDataSourceConfigInfo.getDataSourceName());
    		sb.append(method);
    	}
    	else
    	{
    		if(debugging_)log_.debug("getMethodCall() - method call invocation: " + methodNameStr + " matches an instrumentation method name defined in the data source:" + aDataSourceConfigInfo.getDataSourceName());
    		
    		// Both maps are redeclared with var at each replaced call, so every call starts from
    		// fresh, empty maps.
    		sb.append("var connectionMap = new java.util.LinkedHashMap(); ");
    		//Generate the javascript code for moving the connection and detection parameters into a LinkedHashMap
    		generateParamsScript(sb, "connectionMap", conns, contexts);
	        
    		sb.append(" var parametersMap = new java.util.LinkedHashMap(); ");
	        // Make sure that there are in fact some parameters in the method call before so trying to retrieve the parameters list.
	        // If splitB[1] is ')', then no parameters were specified for the method call
	        if(!splitB[1].equalsIgnoreCase(")"))
            {				               
	        	// A list of parameters in the form of a List, Array or even a single parameter.
	        	String parametersStr = splitB[1];
            
	        	getMethodParameters(sb, parametersStr, detectParams, methodNameStr, aDataSourceConfigInfo, contexts);
            }

	        // For data source D and method m this emits: result =
	        // Packages.motive.instrumentation.datasourcemgr.DatasourceMgr.execute("D",
	        // connectionMap,"m", parametersMap);
	        sb.append(" "+returnVariable+" = Packages.motive.instrumentation.datasourcemgr.DatasourceMgr.execute(\"");
	        sb.append(aDataSourceConfigInfo.getDataSourceName());
	        sb.append("\", connectionMap,\""); 
	        sb.append(methodNameStr); 
	        sb.append("\", parametersMap);");             
    	}

        retValue = sb.toString();
    	if(debugging_)log_.debug("LEAVING GETMETHODCALL");
		return retValue;
	}	
	
    /**
     * Writes one parametersMap.put statement per argument that names an entry in
     * detectionParamsMap; arguments not found there add nothing. The key is the argument text as
     * written. The value is a runtime ecoInstrGetPropertyValue lookup of the entry's property ID,
     * not its current value.
     */
    private void getMethodParameters(StringBuffer sb, String aParametersStr, Map detectionParamsMap, String methodNameStr, DataSourceConfigInfo aDataSourceConfigInfo, List contexts) throws Exception 
    {
    	// Only the count of configured parameter names bounds the tokens below; the names
    	// themselves appear only in the error message.
    	String[] methodParameterNames = new String[aDataSourceConfigInfo.getMethodConfigInfo().getParametersMap(methodNameStr).size()];
    	methodParameterNames = (String[]) aDataSourceConfigInfo.getMethodConfigInfo().getParametersMap(methodNameStr).keySet().toArray(methodParameterNames);

        // The '|' inside the class is literal, so ',', '|' and ')' all separate tokens. The
        // negative limit keeps empty tokens, so "a, b)" gives ["a", " b", ""]. Each token is
        // trimmed before the lookup.
        String[] parametersA = aParametersStr.split("[,|)]",-2);
        
        for(int i = 0; i < parametersA.length; i++)
        {
        	if (parametersA[i] == null || parametersA[i].length() <= 0)
        	{
        		continue;
        	}
        	if (i == parametersA.length - 1 && parametersA[i].charAt(parametersA[i].length() - 1) == ')')
        	{
        		parametersA[i] = parametersA[i].substring(0, parametersA[i].length() - 1);
        	}
        	parametersA[i] = parametersA[i].trim();
        	// The bound uses the raw token index, so skipped empty tokens still count. With two
        	// configured parameters, "a,,b)" splits into ["a", "", "b", ""], and "b" at index 2
        	// raises the error.
        	if (i >= methodParameterNames.length)
        	{
           		throw new Exception("Parameters list: " + Arrays.asList(parametersA).toString() + " passed in the directive script to the instrumentation method: " + methodNameStr + " do not match the parameters list specified in the data source configuration: " +Arrays.asList(methodParameterNames).toString());
        	}
        	// A value that is not a PropertyDiscoverable fails with ClassCastException at the cast
        	// below.
        	Object paramVal = (Object)detectionParamsMap.get(parametersA[i]);
        	//Generate the java script code to move the parameter from the detection parameters into a LinkedHashMap
        	if (paramVal != null)
        	{
        		PropertyDiscoverable prop = (PropertyDiscoverable)paramVal;
        		sb.append(" parametersMap.put(\"" + (parametersA[i]) + "\", ");
        		sb.append("ecoInstrGetPropertyValue(\"");
        		sb.append((prop.getPropertyID()));
        		sb.append("\"");
        		// Contexts are joined with commas into one string argument: contexts [A, B] yield
        		// ecoInstrGetPropertyValue("id","A,B"). With no contexts, only the property ID is
        		// passed.
        		if (contexts != null && contexts.size() > 0)
        		{
        			sb.append(",");
        			sb.append("\"");
        			for (Iterator iterator = contexts.iterator(); iterator.hasNext();)
        			{
        				sb.append(iterator.next());
        				if (iterator.hasNext())
        					sb.append(",");
        			}
        			sb.append("\"");        				
        		}
        		sb.append(")");
        		sb.append("); ");
        	}
        }
    }
    	
    /**
     * Wraps one data source into the list form, using the same "Name" and "Connection Parameters"
     * keys that the list overload and transformDetectionScript read.
     */
    public String transformComplexScript(String aSource, String dsName, HashMap conns, List contexts, String returnVariable)  throws Exception {
    	List dsMaps = new ArrayList();
    	Map dsMap = new HashMap();
    	dsMap.put("Name", dsName);
    	dsMap.put("Connection Parameters", conns);
    	dsMaps.add(dsMap);
    	
    	return transformComplexScript(aSource, dsMaps, contexts, returnVariable);
    }
    
    /**
     * Returns the property-resolved script after transformScript, followed by one generated
     * function per distinct called name that a data source lists as a method. A name is checked
     * against dsList first, then against a fixed default data source, and the order of dsList
     * decides the owner when several data sources list it.
     */
    public String transformComplexScript(String script, List dsList, List contexts, String returnVariable)  throws Exception 
    {
    	if(debugging_)log_.debug("ScriptTransformer.transformComplexScript dsList="+dsList+" script="+script);
      // Map of unique function names to their MethodCallInfo.
      HashMap functionsM = new HashMap();
      DataSourceConfigInfo dataSourceConfigInfo = null;   

      String sourceScript = script;  
      // If the source script contains a %, then dereference any possible property references in it.
      if ( sourceScript.indexOf('%') != -1)
      {
      	sourceScript = resolvePropertyReferences(sourceScript, contexts);      	
      }
      
  	   String remainingScript = null;

      String previousRemainingScript = null;
      // Copy taken before scanning. The loop consumes sourceScript, and this copy is what
      // generateComplexScript receives.
      String resolvedScript = sourceScript;
      do
      {
      	// Compares the remaining text of the last two passes and stops with an exception if a pass
      	// left it unchanged.
      	if( previousRemainingScript!=null && remainingScript.equals(previousRemainingScript) )
      	{
          log_.error("in infinite loop");
          throw new Exception("in infinite loop");
        }
      	previousRemainingScript = remainingScript;
      
      	// Matches only a name directly followed by '('. Keywords such as if( and the method part
      	// of obj.m( are therefore candidates too, but a candidate is recorded only if a data
      	// source lists it.
      	Matcher matcherMethodCall = patternMethodCallPartial.matcher(sourceScript);
      	
      	String dataSourceNameCandidateStr = null;
      
      	String methodNameCandidateStr = null;
      
    		if (matcherMethodCall.find())
    		{
     			String methodCallCandidateStr = matcherMethodCall.group();
     			if(debugging_)log_.debug("methodCallCandidateStr = "+methodCallCandidateStr);
     			
      	   String[] splitMethod = methodCallCandidateStr.split("[(]", 2);
      
      		 methodNameCandidateStr = splitMethod[0];
      
      		 // Resumes right after the matched '(' so nested calls are seen as well. For "x =
      		 // foo(bar(1))" the passes give candidate foo with remainder "bar(1))", then bar with
      		 // remainder "1))", and then no match ends the loop.
      		 remainingScript = sourceScript.substring(matcherMethodCall.start()+methodNameCandidateStr.length()+1);
      	}
      	// If no more references are found, then reset the remaining script to null.
      	else
      	{
      		remainingScript = null;
      	}
          		 
      	boolean foundQualifiedCall = false;
     	
      	boolean foundQualifiedDataSource = false;
      
     	if( dataSourceNameCandidateStr != null && dataSourceNameCandidateStr.trim().length() > 0)
    	{
      	  foundQualifiedCall = true;
      	  dataSourceConfigInfo =  getDataSourceConfigInfo(dataSourceNameCandidateStr);
      	  // If the method is a qualified method name e.g. "dataScriptSource.methodName", 
      	  // then the data source name identifying the data script source must match one of the data source names specified in the data source 
      	  // configuration.
      	  if (dataSourceConfigInfo != null)
      	  {
      	  	foundQualifiedDataSource = true;      	    
      	  }
      	}
 	
      	if (methodNameCandidateStr != null)
      	{   			
      		if (foundQualifiedDataSource)
        	{
        		//check if method name exist in technology config info method config
      			List methodNames = (List)dataSourceConfigInfo.getMethodConfigInfo().getMethodNamesAsList();
        		if(methodNames.contains(methodNameCandidateStr))
        		{
                  MethodCallInfo methodCallInfo = new MethodCallInfo();
            		  methodCallInfo.dataSourceName = dataSourceNameCandidateStr;
            		  methodCallInfo.methodName = methodNameCandidateStr;
        		  functionsM.put(methodNameCandidateStr, methodCallInfo);          		
        		}
        	}
      		
			if (!foundQualifiedCall)
			{
				//look throught passed list and try to find data source name with the method
				boolean dsFound = false;
				Map dsMap;
	  			String dsName;
				// Searches the passed data sources in list order and stops at the first that lists
				// the name. An unknown data source name met before that ends the whole
				// transformation with an exception. The single '&' still stops the loop, because
				// dsFound is tested on each pass.
				for (Iterator iterator = dsList.iterator(); (!dsFound & iterator.hasNext());) {
					dsMap = (Map)iterator.next();
	  				dsName = (String) dsMap.get("Name");
	  				dataSourceConfigInfo = getDataSourceConfigInfo(dsName);
	  				if (dataSourceConfigInfo == null)
	  				{
	  					throw new Exception("Data source name: " + dsName + " passed in the discovery directive cannot be found in among the configured data sources");
	  				}
					List methodNames = Arrays.asList(dataSourceConfigInfo.getMethodConfigInfo().getMethodNames());
					if(methodNames.contains(methodNameCandidateStr))
					{
						MethodCallInfo methodCallInfo = new MethodCallInfo();
						methodCallInfo.dataSourceName = dsName;
						methodCallInfo.methodName = methodNameCandidateStr;
						methodCallInfo.connectionParameters = (Map) dsMap.get("Connection Parameters");
	 					// Keyed by method name, so repeated calls to one name leave a single entry
	 					// and later a single function.
	 					functionsM.put(methodNameCandidateStr, methodCallInfo);
	 					dsFound = true;
					}
				}
				
				if (!dsFound)
				{
					// Fallback for names that no passed data source lists. Its entry carries no
					// connection parameters, so the generated function leaves connectionMap empty.
					dataSourceConfigInfo = getDataSourceConfigInfo("http://www.motive.com/contexts/Default/Ecosystem");
					List methodNames = Arrays.asList(dataSourceConfigInfo.getMethodConfigInfo().getMethodNames());
					if(methodNames.contains(methodNameCandidateStr))
					{
						MethodCallInfo methodCallInfo = new MethodCallInfo();
						methodCallInfo.dataSourceName = dataSourceConfigInfo.getDataSourceName();
						methodCallInfo.methodName = methodNameCandidateStr;
						methodCallInfo.connectionParameters = null;
	 					functionsM.put(methodNameCandidateStr, methodCallInfo);
					}
				}
			}
      	}

 		if(remainingScript != null)
     	{
       		sourceScript = remainingScript;       		
      	}
       	
      }while(remainingScript != null && remainingScript.trim().length() > 0);	
      
      sourceScript = generateComplexScript(resolvedScript, script, returnVariable, functionsM, contexts);
      return sourceScript;    
    }
    
    /**
     * Collects the positions of '%' and of double quotes in the script, passes both to
     * StringUtilities.getUnboundedPositions, and returns that result unchanged.
     */
    public TokenPosition[] getUnquotedReferences(String script)
    {
    	// Identify all occurences of a property reference percent character
    	TokenPosition[] referencePositions = StringUtilities.getPositions(script, "%", true);
    	
    	TokenPosition[] quotePositions = StringUtilities.getPositions(script, "\"");
    	
    	TokenPosition[] unquotedReference = StringUtilities.getUnboundedPositions(referencePositions, quotePositions); 
    	
    	return unquotedReference;
    }
    
    /**
     * Returns a newline, then the script as rewritten by transformScript, then one function per
     * entry in aFunctionsM. Each function takes ecosystem_var_-prefixed parameters in configured
     * order and fills connectionMap from the entry's connection parameters. It leaves
     * parametersMap setup to getMethodParametersForComplexScript and returns the
     * DatasourceMgr.execute result.
     */
    private String generateComplexScript(String aSource, String aOriginalSource, String aReturnValueVar, Map aFunctionsM, List contexts) throws Exception
    {
    	DataSourceListConfig aDataSourceListConfig = DatasourceMgr.getDataSourceListConfig();
    	if(debugging_)log_.debug("ScriptTransformer.generateComplexScript("+aSource+","+aOriginalSource+","+aDataSourceListConfig+","+aReturnValueVar+","+aFunctionsM+")");
    	String script = null;
    	
    	StringBuffer sb = new StringBuffer("\n");
    	
    	String transformedScript = transformScript(aSource, contexts);
    	
    	sb.append(transformedScript);
    
    	// Functions follow the map's iteration order. transformComplexScript builds a HashMap, so
    	// this is not the order of calls in the script. As JavaScript function declarations, they
    	// are hoisted and reachable from calls placed above them.
    	if(aFunctionsM != null && aFunctionsM.size() > 0)
    	{
    		// For every name in the list of function names.
       		for(Iterator itF = aFunctionsM.values().iterator(); itF.hasNext();)
    		{
    			MethodCallInfo methodCallInfo = ((MethodCallInfo)itF.next());
    			String dataSourceName = methodCallInfo.dataSourceName;
    			String methodName = methodCallInfo.methodName;
    			// This lookup uses the same substring fallback as the scan, through
    			// getDataSourceConfigInfo.
    			DataSourceConfigInfo dsConfigInfo = getDataSourceConfigInfo(dataSourceName);

           	if(debugging_)log_.debug("transformComplexScript() source: " + aOriginalSource + "     detection script: " + dsConfigInfo.getDetectionScript());

           	//retrieve method from technology info
           	MethodConfigInfo methodConfigInfo = dsConfigInfo.getMethodConfigInfo(); 

           	Map methodParametersMap = methodConfigInfo.getParametersMap(methodName);

				// if there are no parameters, generate an empty parameter list
           	if( methodParametersMap == null)
           	{
               	sb.append("\n\nfunction ");
               	sb.append(methodName);
               	sb.append("(");
               	sb.append(")");
           	}
           	else
           	{
               	sb.append("\nfunction ");
               	sb.append(methodName);
               	sb.append("(");
           	
               	boolean bFirstParameter = true;
               	// For each parameter in the technology info method parameter list, add it as a parameter name in the generated complex script. 
               	for(Iterator it = methodParametersMap.keySet().iterator(); it.hasNext();)
               	{
                  	String parameterName = (String) ((String)it.next());
   		
                  	if(parameterName != null)
                  	{
            		   	if( !bFirstParameter)
            		   	{
            		     	sb.append(", ");
            		   	}
            		
            		   	sb.append("ecosystem_var_");
            		   	sb.append(parameterName);
            		
            		   	bFirstParameter = false;
                  	}
               	}//End for(Iterator p 
           	
               	sb.append(")");
            }
           	
           	sb.append("\n{\n\t");
     		// Generate the javascript code for moving the connection and detection parameters into a LinkedHashMap
    		sb.append("var connectionMap = new java.util.LinkedHashMap(); ");
    		generateParamsScript(sb, "connectionMap", methodCallInfo.connectionParameters, contexts);
			sb.append("\n\t");
           	getMethodParametersForComplexScript(methodParametersMap, methodName, sb);
           	         
           	sb.append("\n\treturn ");
           	sb.append("Packages.motive.instrumentation.datasourcemgr.DatasourceMgr");
           	sb.append(".execute(\"");
    			// Uses the name held by the configuration found. This can differ from
    			// methodCallInfo.dataSourceName when getDataSourceConfigInfo matched a name only
    			// by containment.
    			sb.append(dsConfigInfo.getDataSourceName());
    			sb.append("\", connectionMap,\"");
    			sb.append(methodName); 
    			sb.append("\", parametersMap);");   
           
           	sb.append("\n}\n");          	
    		}
    		
    	}
    	script = sb.toString();
    	return script;
    }
	
	/**
	 * Tries an exact lookup first. Failing that, it takes the first configured name, in
	 * getDataSourcesNames order, that contains aDataSourceName anywhere, so "Ecosystem" finds a
	 * name ending in "/Ecosystem". Returns null when both fail, and each caller decides whether
	 * that is an error.
	 */
	protected DataSourceConfigInfo getDataSourceConfigInfo(String aDataSourceName) throws Exception
	{
		if(debugging_)log_.debug("ScriptTransformer.getDataSourceConfigInfo("+aDataSourceName+")");
		DataSourceListConfig dsList = DatasourceMgr.getDataSourceListConfig();
		DataSourceConfigInfo dsConfigInfo = dsList.getDriverConfig(aDataSourceName);
		if (dsConfigInfo == null) {
			if(debugging_)log_.debug("Could not find a matching datasource. Guessing ...");
			String[] dsNames = dsList.getDataSourcesNames();
			String dsName = null;
			for (int i = 0; i < dsNames.length; i++) {
				if(debugging_)log_.debug(dsNames[i]+" == "+aDataSourceName);
				if (dsNames[i].lastIndexOf(aDataSourceName) != -1) {
					dsName = dsNames[i];
					if(debugging_)log_.debug("Think I found one - "+dsName);
					break;
				}
			}
			if (dsName != null)
				dsConfigInfo = dsList.getDriverConfig(dsName);
			return dsConfigInfo;
		} else
		{
			if(debugging_)log_.debug("Found datasource - "+aDataSourceName);
			return dsConfigInfo;
		}
	}
	
    /**
     * Appends one put statement per entry whose current value is non-null, in params' iteration
     * order, which the generated LinkedHashMap keeps. With contexts [c1, c2], key "host" and
     * property ID p1, it emits connectionMap .put("host", ecoInstrGetPropertyValue("p1","c1,c2"));
     * The current value only decides inclusion; the script fetches the value again when it runs. A
     * null map appends nothing.
     */
    protected void generateParamsScript(StringBuffer sb, String varName, Map params, List contexts)
    {
		if(debugging_)log_.debug("ScriptTransformer.generateParamsScript sb="+sb+" varName="+varName+" params="+params);
		Object paramVal;
    	Iterator it;
    	PropertyDiscoverable prop;
    	
    	if (params == null)
    		return;
    	
    	//Generate the java script code to move the parameters into a LinkedHashMap
    	it = params.keySet().iterator();
    	while (it.hasNext())
    	{
    		String key = (String)it.next();
    		prop = (PropertyDiscoverable) params.get(key);
    		paramVal = prop.getValue();
    		if (paramVal != null)
    		{
    			sb.append(" "+varName+" .put(\"" + key + "\", ");
        		sb.append("ecoInstrGetPropertyValue(\"");
        		sb.append((prop.getPropertyID()));
        		sb.append("\"");
   				if (contexts != null && contexts.size() > 0)
    			{
   					sb.append(",");
   					sb.append("\"");
    				for (Iterator iterator = contexts.iterator(); iterator.hasNext();)
    				{
        				sb.append(iterator.next());
        				if (iterator.hasNext())
        					sb.append(",");
        			}
   					sb.append("\"");
        		}
        		sb.append(")");
        		sb.append("); ");
    		}
    	}
    }
	
	public String removeCommentsFromScript(String sourceScript)
	{
		String tmpScript = sourceScript;
		// Replace all "multi-line comments" with empty string.
		tmpScript = CCommentPattern.matcher(tmpScript).replaceAll("");
		// Replace all "single-line comments" with empty string.
		tmpScript = CPPCommentPattern.matcher(tmpScript).replaceAll("");
		return tmpScript;
	}
	
	/**
	 * One entry per generated function: the data source that owns the name, the method name, and
	 * the connection parameters for its connectionMap, which are null when the fallback data
	 * source was chosen.
	 */
	private class MethodCallInfo
	{
		private String dataSourceName = null;
		private String methodName = null;
		private Map connectionParameters = null;
	}
	
	// Matches a qualified method call such as dataSource.methodName(parameters).
	private static Pattern patternQualifiedMethodCall = Pattern.compile("[a-zA-Z_0-9]+[.][a-zA-Z_0-9]+[(][-\\\\a-zA-Z_0-9$.'/=:\" ,]*[)]");

	/**
	 * Unqualified counterpart of the pattern above. The argument class has no parentheses, so the
	 * first ')' ends the match, and a call with a nested call as its argument is not matched as a
	 * whole.
	 */
	private static Pattern patternMethodCallFull = Pattern.compile("[a-zA-Z_0-9]+[(][-\\\\a-zA-Z_0-9$.'/=:\" ,]*[)]");

	/**
	 * Name and opening parenthesis only, so transformComplexScript finds candidate names without
	 * regard to their arguments.
	 */
	private static Pattern patternMethodCallPartial = Pattern.compile("[a-zA-Z_0-9]+[(]");
	
	/**
	 * Word boundaries keep names such as returnValue or myreturn from matching.
	 */
	private static Pattern patternReturn = Pattern.compile("\\breturn\\b");	
	
	// Pattern to match multi-line comments of the form /* ... */
    private static Pattern CCommentPattern = Pattern.compile("/\\*[\\S\\s]*?\\*/");      	
    
    // Pattern to match whole lines that are C++ style // comments.
    private static Pattern CPPCommentPattern = Pattern.compile("^[\\s]*//.*$", Pattern.MULTILINE );   
}
