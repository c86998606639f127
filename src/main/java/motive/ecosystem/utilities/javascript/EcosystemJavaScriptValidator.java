/*
 * Checks a script by trying it under Rhino. Percent references that are not inside double quotes
 * are first turned into quoted string literals. The result is then wrapped by the inherited
 * wrapScriptInFunction and evaluated in a fresh standard scope. The method returns null when
 * evaluation succeeds; otherwise it returns an error holding the exception message and the
 * untouched original script.
 */
package motive.ecosystem.utilities.javascript;

import motive.ecosystem.utilities.EcosystemStringUtilities;
import motive.logging.Log;
import motive.utilities.TokenPosition;
import motive.utilities.javascript.JavaScriptValidator;
import motive.utilities.javascript.JavaScriptValidatorError;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

public class EcosystemJavaScriptValidator
    extends JavaScriptValidator {

  private static final Log log =
      Log.getLog(EcosystemJavaScriptValidator.class);

  /**
   * Read once when the class loads, so changing the log level later does not turn this debug
   * output on or off.
   */
  private static final boolean debugging = log.isDebugEnabled();

  public EcosystemJavaScriptValidator() {
  }

  public JavaScriptValidatorError validateScript(String aScript) {
    JavaScriptValidatorError error = null;
    TokenPosition[] referencePositions =
        EcosystemStringUtilities.getUnquotedReferences(aScript);
    String transformedScript =
        quoteReferencePcts(aScript, referencePositions);
    transformedScript = wrapScriptInFunction(transformedScript);
    if (debugging) {
      log.debug("validateDirectiveScript(" + aScript + ")");
    }
    // Rhino needs each Context.enter to be matched by Context.exit, which the finally block does
    // even when evaluation fails.
    Context cx = Context.enter();
    try {
      cx.setLanguageVersion(Context.VERSION_1_7);
      Scriptable scope = cx.initStandardObjects(null);
      cx.evaluateString(scope, transformedScript,
                        "CommandScript.js", 1, null);
      if (debugging) {
        log.debug("script validation successful");
      }
    } catch (Throwable e) {
      error = new JavaScriptValidatorError();
      error.setErrorMessage(e.getMessage());
      error.setOriginalScript(aScript);
    } finally {
      Context.exit();
    }
    return error;
  }

  /**
   * The token positions must be in ascending order. For each token, it copies the text from just
   * past the previous token (right + 1) up to, but not including, index left - 1, and then writes
   * the token value in double quotes.
   */
  private String quoteReferencePcts(String script,
                                    TokenPosition[] existingToken) {
    StringBuffer sb = new StringBuffer();
    int positionIndex = 0;
    int right = 0;
    for (int index = 0; index < existingToken.length; index++) {
      TokenPosition token = existingToken[index];
      int left = token.getLeft();
      right = token.getRight();
      if (left - 1 >= 0) {
        sb.append(script.substring(positionIndex, left - 1));
      }
      sb.append("\"");
      sb.append(token.getTokenValue());
      sb.append("\"");
      positionIndex = right + 1;
    }
    // Copies the tail after the last token, or the whole script when there are no tokens.
    sb.append(script.substring(positionIndex, script.length()));
    return sb.toString();
  }
}
