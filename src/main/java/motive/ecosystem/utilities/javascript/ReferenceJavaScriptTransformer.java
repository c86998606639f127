/*
 * Rewrites each percent-delimited reference that is outside double quotes into a call to
 * ecoInstrGetPropertyValue with the reference name as a string. When the contexts list is
 * non-empty, it also passes the script variable contextList to that call.
 */
package motive.ecosystem.utilities.javascript;

import java.util.List;

import motive.utilities.StringUtilities;
import motive.utilities.TokenPosition;
import motive.utilities.javascript.JavaScriptTransformer;

public class ReferenceJavaScriptTransformer extends JavaScriptTransformer {

  // Functions
  // --------------------------------------------------------------------------------------//

  public String resolvePropertyReferences(String script, List contexts) {
    if (debugging_) { log_.debug("script prior to references being resolved: \n" + script); }
    
    TokenPosition[] reference = getUnquotedReferences(script);
    // Walks the references from last to first, so that replacing one with text of a different
    // length leaves the stored positions of the earlier ones valid.
    for ( int matchIndex = reference.length - 1; matchIndex > -1; matchIndex-- ) {
      String pctRefStr = reference[matchIndex].getTokenValue();
      // Drops the first and last character of the token value. For example, "%host%" becomes host,
      // which gives ecoInstrGetPropertyValue("host") or
      // ecoInstrGetPropertyValue("host",contextList).
      String refStr = pctRefStr.substring( 1, pctRefStr.length() - 1 );
      try {
        String leftHandSide =
          script.substring( 0, reference[ matchIndex ].getLeft() );
        String rightHandSide =
          script.substring( reference[ matchIndex ].getRight() + 1 );
        StringBuffer sb = new StringBuffer(leftHandSide);
        sb.append("ecoInstrGetPropertyValue(\"");
        sb.append(refStr);
        sb.append("\"");
        if (contexts != null && contexts.size() > 0)
        {
          sb.append(",contextList");
        }
        sb.append(")");
        sb.append(rightHandSide);
        script = sb.toString();
      } catch ( Throwable t ) {}
    }

    if (debugging_) { log_.debug("script with references resolved: \n" + script); }
    return script;
  }

  /**
   * Finds the percent positions and the double-quote positions, then keeps only the percent spans
   * that do not fall inside a quoted span.
   */
  private TokenPosition[] getUnquotedReferences(String script)
  {
    TokenPosition[] referencePositions =
        StringUtilities.getPositions( script, "%", true );
    TokenPosition[] quotePositions =
        StringUtilities.getPositions( script, "\"" );
    TokenPosition[] unquotedReference =
        StringUtilities.getUnboundedPositions( referencePositions, quotePositions );
    return unquotedReference;
  }

}
