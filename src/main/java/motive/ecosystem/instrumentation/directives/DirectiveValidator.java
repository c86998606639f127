package motive.ecosystem.instrumentation.directives;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import motive.ecosystem.DataSource;
import motive.ecosystem.Method;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.services.IDataSourceService;
import motive.ecosystem.utilities.javascript.ReferenceJavaScriptTransformer;
import motive.instrumentation.util.ScriptUtil;
import motive.logging.Log;
import motive.utilities.javascript.JavaScriptValidator;
import motive.utilities.javascript.JavaScriptValidatorError;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.Scriptable;

/**
 * Validates directives or scripts from the perspective of being executed with the instrumentation <br>
 * execution environment and modifies scripts from the public syntax to the one used internally.<br>
 */
public class DirectiveValidator extends JavaScriptValidator {

  /** Structure that retains validation or compile errors in command scripts */
  public class DirectiveValidatorError {
    String errorMessage;

    int line;

    int column;

    String transformedScript;

    String originalScript;

    String currentToken;

    /** @return error message from Command Script execution */
    public String getErrorMessage() {
      return errorMessage;
    }

    /**
     * The script that was the result of the modification necessary for validation
     * 
     * @return transformed script
     */
    public String getTransformedScript() {
      return transformedScript;
    }

    /**
     * The line number of the script where the error occurred
     * 
     * @return line number
     */
    public int getErrorLineNumber() {
      return line;
    }

    /**
     * The column number of the script where the error occurred
     * 
     * @return column number
     */
    public int getErrorColumnNumber() {
      return column;
    }

    /**
     * The script token when the error occurred
     * 
     * @return current token
     */
    public String getCurrentToken() {
      return currentToken;
    }

    /**
     * Get the original script that was modified
     * 
     * @return script originally parsed
     */
    public String getOriginalScript() {
      return originalScript;
    }
    
    
  }
  
  private static final Log log = Log.getLog(DirectiveValidator.class);
  private static final boolean debugging = log.isDebugEnabled();
  
  /**
   * Created on the first getInstance call, under the class lock. If the constructor throws, this
   * stays null, so the next call tries the load again.
   */
  private static DirectiveValidator instance = null;

  /** method name to list of its parameter names */
  private HashMap methodsMap = null;

  /** Get instance of the DirectiveValidator */
  public static synchronized DirectiveValidator getInstance() {
    if (debugging) {
      log.debug("getInstance()");
    }
    // The first call loads every data source from the glossary service. That can throw a
    // RuntimeException out of getInstance.
    if (null == instance) {
      instance = new DirectiveValidator();
    }

    return instance;
  }

  /** Create an instance of Directive Validator and load the Ecosystem DataSources into memory */
  private DirectiveValidator() {
    // Load the Ecosystem dataSources into memory
    EcoServicesManager sMgr = EcoServicesManager.getInstance();

    IDataSourceService service = sMgr.getDataSourceService("domain.ecosystem.glossary");

    Collection dataSources;
    try {
      dataSources = service.findAllDataSources();
    } catch (Exception e1) {
      throw new RuntimeException("DataSources load from EcoGlossary failed", e1);
    }

    // An empty glossary is treated as a load failure, so a validator with no known methods is
    // never built.
    if (dataSources.isEmpty()) {
      throw new RuntimeException("None of the DataSources could be loaded from EcoGlossary");
    }

    if (debugging) {
      log.debug("DirectiveValidator() - The number of loaded DataSources from EcoGlossary is: "
                + dataSources.size());
    }
    // Maps each method name to its parameter names, in declaration order. A method without
    // parameters maps to an empty list.
    methodsMap = new HashMap();

    Iterator it = dataSources.iterator();
    while (it.hasNext()) {
      DataSource dataSource = (DataSource) it.next();

      // get list of methods in dataSource
      Vector methodList = dataSource.getMethods();
      if (null != methodList) {
        Iterator itA = methodList.iterator();
        while (itA.hasNext()) {
          Method method = (Method) itA.next();

          String methodName = method.getName();

          // get list of parameters in method
          Vector methodParamList = method.getParameters();
          ArrayList parameterNames = new ArrayList();
          if (null != methodParamList) {
            Iterator itB = methodParamList.iterator();
            while (itB.hasNext()) {
              Method.Parameter param = (Method.Parameter) itB.next();
              String paramName = param.getName();
              parameterNames.add(paramName);
            }

          }

          // Methods with the same name in different data sources share one key, so the one loaded
          // last wins.
          methodsMap.put(methodName, parameterNames);

        }

      }

    }
  }

  /**
   * Validate a Command Script - or return an error if invalid
   * 
   * @param aScript The Command Script to validate
   * @return null if the Command Script is valid - or an error object
   */
  public JavaScriptValidatorError validateScript(String aScript) {
    return validateDirectiveScript(aScript);
  }

  /**
   * Validate a script - or return an error if invalid.
   * 
   * This method accepts the public syntax of the ecosystem scripting language as spoken by developers<br>
   * - such as %UID% or %Query("UID")% syntax commonly used in exposed methods. <br>
   * The script originally sent must use this public syntax. At this implementation method - the script<br>
   * is modified to conform to the internal syntax which is then parsed.<br>
   * 
   * @param aScript script in the public syntax as spoken by developers
   * @return null if the script can be compiled, otherwise an error object
   */
  public JavaScriptValidatorError validateDirectiveScript(String aScript) {
    // Flow: collect the known methods the script calls, declare a stub for each, rewrite the
    // public %...% syntax, then compile. Returns null on success.
    JavaScriptValidatorError dve = null;
    if (debugging) {
      log.debug("validateDirectiveScript(" + aScript + ")");
    }    
    // get instrumentation methods for optimization
    List functionsL = getInstrumentationCalls(aScript);

    // modify script with stub declarations for each method used in the script
    String scriptStubFunctions = generateCommandScriptStubs(functionsL);

    // modify the script with patch for %*% and execFunction
    String transformedScript = patchCommandScriptReferences(aScript);

    // wrap script in function - can return values from function wrapper
    transformedScript = "function xxxWrapperFunctionxxx() {" + transformedScript + "\n}";

    // compile the script to check any errors
    Context cx = Context.enter();
    // The script is wrapped in a function, so evaluating it defines the function body but does not
    // run it. The "\n" before the closing brace keeps a trailing // comment from hiding that
    // brace. Each call gets a fresh scope, so no definitions carry over between validations. The
    // stubs are evaluated first.
    try {
      cx.setLanguageVersion(Context.VERSION_1_7);

      // initialize a scope for compilation
      Scriptable scope = cx.initStandardObjects(null);

      // compile stubs
      cx.evaluateString(scope, scriptStubFunctions, "CommandScriptStubs.js", 1, null);

      // compile script
      cx.evaluateString(scope, transformedScript, "CommandScript.js", 1, null);

      if (debugging) {
        log.debug("DirectiveValidator.validateDirectiveScript() Command script validation successful");
      }
    } catch (Throwable e) {
      dve = new JavaScriptValidatorError();
      dve.setErrorMessage(e.getMessage());
      dve.setTransformedScript(transformedScript);
      dve.setOriginalScript(aScript);
      if (e instanceof EcmaError) {
        EcmaError ee = (EcmaError) e;
        dve.setLine(ee.lineNumber());
        dve.setColumn(ee.columnNumber());
      }
    }

    // Reached on both paths, because the catch absorbs everything. Each Context.enter needs
    // exactly one exit on the same thread.
    Context.exit();
    return dve;
  }
  
  /**
   * Scans the user script for invocations of known instrumentation methods.
   * 
   * @param aSource String source which is scanned.
   * @return functionsL list holding the functions referenced in the script.
   */
  private List getInstrumentationCalls(String aSource) {
    ArrayList functionsL = new ArrayList();
    String methodCallCandidateStr;
    String methodNameCandidateStr;
    String remainingScript;

    // Finds an identifier followed by '('. For "a.foo(x, bar(1))" it yields "foo", then "bar".
    // Names inside string literals and keywords such as "if" also match, but only names present in
    // methodsMap are kept.
    Pattern patternMethodCall = Pattern.compile("[a-zA-Z_0-9]+[(]");
    String sourceScript = aSource;
    do {
      Matcher matcherMethodCall = patternMethodCall.matcher(sourceScript);
      methodNameCandidateStr = null;
      if (matcherMethodCall.find()) {
        methodCallCandidateStr = matcherMethodCall.group();

        String[] splitMethod = methodCallCandidateStr.split("[(]", 2);

        methodNameCandidateStr = splitMethod[0];

        // remainingScript goes from start of method name candidate,
        // + length of candidate + 1 (past the '(' character is what we need) onwards
        // until the end of the script
        remainingScript = sourceScript.substring(matcherMethodCall.start() + methodNameCandidateStr.length()
                                                 + 1);
      } else {
        remainingScript = null;
      }

      // Each known method is listed once, in order of first appearance.
      if ((null != methodNameCandidateStr)
          && (null != methodsMap.get(methodNameCandidateStr))
          && (!functionsL.contains(methodNameCandidateStr))) {
        functionsL.add(methodNameCandidateStr);
      }

      if (null != remainingScript) {
        sourceScript = remainingScript;
      }

    } while ((null != remainingScript) && (remainingScript.trim().length() > 0));

    return functionsL;
  }

  /**
   * Generates stub function declarations for all base functions used in the command script -- so <br>
   * that calls to them will be valid in the resulting JavaScript. This allows the command script <br>
   * to be compiled so that function invocations may be detected - but the functions <br>
   * themselves are un-checked.<br>
   * 
   * @param aFunctionsL List of functions used in the script.
   * @return The stub declarations script.
   */
  private String generateCommandScriptStubs(List aFunctionsL) {
    // For foo with parameters [a, b] this emits "\nfunction foo(a, b){}\n". A method with no
    // parameters gets "function foo(){}\n". Null parameter names are skipped, and commas go only
    // between the names that are kept.
    StringBuffer sb = new StringBuffer();

    if (debugging) {
      log.debug("generateCommandScriptWithStubs(" + aFunctionsL + ")");
    }
    if ((null != aFunctionsL) && (aFunctionsL.size() > 0)) {

      String methodName;
      Iterator itF = aFunctionsL.iterator();

      while (itF.hasNext()) {

        methodName = (String) itF.next();
        List methodParameters = (List) methodsMap.get(methodName);

        if ((methodParameters != null) && (methodParameters.size() != 0)) {
          sb.append("\nfunction ");
          sb.append(methodName);
          sb.append("(");

          boolean bFirstParameter = true;

          Iterator it = methodParameters.iterator();
          while (it.hasNext()) {
            String parameterName = (String) it.next();
            if (null != parameterName) {
              if (!bFirstParameter) {
                sb.append(", ");
              }
              sb.append(parameterName);
              bFirstParameter = false;
            }

          }

          sb.append(")");
        } else {
          sb.append("function ");
          sb.append(methodName);
          sb.append("(");
          sb.append(")");
        }
        sb.append("{}\n");
      }
    }

    // Declare special functions for %Cluster.Property% syntax and property references
    sb.append("\nfunction ecoInstrClusterReference(){}\n");
    sb.append("\nfunction ecoInstrPropertyReference(){}\n");

    String script = sb.toString();

    if (debugging) {
      log.debug("DirectiveValidator.generateCommandScriptWithStubs() modified command script with stubs: "
                + script);
    }
    return script;
  }

  /**
   * Invokes replacement of references like %Cluster.Property% and execFunction calls into the modified<br>
   * form conforming to parsing for compilation in the script validation phase.
   * 
   * @param aSource The script to be modified
   * @return modified command script with %*% references replaced with stub function calls
   */
  private String patchCommandScriptReferences(String aSource) {
    String clusterPropertyReference;
    String functionReference;

    if (debugging) {
      log.debug("patchCommandScriptReferences(" + aSource + ")");
    }
    // Replaces a whole cluster-property read with the bare stub name, e.g. %Cluster.Prop%.get("x")
    // becomes ecoInstrClusterReference. This runs before replaceReferences so the %Property% pass
    // cannot consume the %...% of this form.
    clusterPropertyReference = "[%][-a-zA-Z_0-9$.'/=:\" ,]*[%].get[(][a-zA-Z_0-9'\" ,]*[)]";
    String tempScript = aSource.replaceAll(clusterPropertyReference, "ecoInstrClusterReference");

    // In the regex, "(.*)" is a group, not literal parentheses. It matches "execFunction" plus the
    // rest of that line, so "x = execFunction(a); y();" becomes "x = functionReference".
    functionReference = "execFunction(.*)";
    // replacing all %Property% with no args
    tempScript = replaceReferences(tempScript);

    tempScript = tempScript.replaceAll(functionReference, "functionReference");

    // Replace any script return statements with assignments for intermediate validation output
    tempScript = ScriptUtil.replaceReturnKeyword("motiveReturnValue", tempScript);

    // Escaping runs last, after every textual replacement.
    tempScript = ScriptUtil.escapeScript(tempScript);

    if (debugging) {
      log.debug("DirectiveValidator.patchCommandScriptReferences() modified command script with %*% references replaced: "
                + tempScript);
    }
    return tempScript;
  }

  /**
   * Resolves %propertyname% references in the script.
   * 
   * @param script input script to be modified.
   * @return modified script with references replaced with regular JavaScript syntax.
   * @see #patchCommandScriptReferences(String)
   */
  private String replaceReferences(String script) {
    String transformedScript;
    // A new transformer per call, with an empty list as the second argument.
    ReferenceJavaScriptTransformer transformer = new ReferenceJavaScriptTransformer();
    transformedScript = transformer.resolvePropertyReferences(script, new ArrayList());
    return transformedScript;
  }
}
