/* Stand-in for the maker's motive.utilities.javascript.JavaScriptTransformer (not available); written from its callers in this repository. */
package motive.utilities.javascript;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import motive.logging.Log;

/**
 * Base script transformer. The scripts it gets have their %references% already resolved by the
 * subclasses. A script is the body of a function (the validators wrap it in one to check it), so
 * one that returns its value is wrapped in a function that is called; a bare expression stays as
 * it is, its value being the script's.
 */
public class JavaScriptTransformer implements IJavaScriptTransformer {

    protected static Log log_ = Log.getLog(JavaScriptTransformer.class);

    protected static boolean debugging_ = log_.isDebugEnabled();

    public JavaScriptTransformer() {
    }

    private static final Pattern RETURN = Pattern.compile("\\breturn\\b");

    public String transformScript(String script) {
        if (script == null || !RETURN.matcher(script).find())
            return script;
        return "function motvScriptBody() {\n" + script + "\n}\nmotvScriptBody();";
    }

    public String transformScript(String script, List contexts) {
        return transformScript(script);
    }

    /**
     * Appends the script that fills the variable parametersMap from the arguments of the generated
     * method function, which are named ecosystem_var_&lt;parameter name&gt;. parametersMap is defined
     * (empty) even when the method has no parameters.
     */
    public void getMethodParametersForComplexScript(Map methodParametersMap, String methodName, StringBuffer sb) {
        if (debugging_) log_.debug("getMethodParametersForComplexScript(" + methodParametersMap + "," + methodName + ")");
        sb.append(" var parametersMap = new java.util.LinkedHashMap(); ");
        if (methodParametersMap != null) {
            for (Iterator it = methodParametersMap.keySet().iterator(); it.hasNext();) {
                String parameterName = (String) it.next();
                if (parameterName != null) {
                    sb.append("\nparametersMap.put(\"").append(parameterName).append("\", ecosystem_var_")
                            .append(parameterName).append("); ");
                }
            }
        }
    }
}
