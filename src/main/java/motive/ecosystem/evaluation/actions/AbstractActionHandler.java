package motive.ecosystem.evaluation.actions;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import motive.ecosystem.IAction;
import motive.ecosystem.Snapshot;
import motive.ecosystem.SnapshotValue;
import motive.ecosystem.evaluation.ActionHandler;

/**
 * Provides common functionality used in most ActionHandler
 * implementations, such as the resolution of property references.
 *
 */
public abstract class AbstractActionHandler
    implements ActionHandler
{
    // constants
    protected static final int BUFFER_LEN = 60 * 1024;

    // attributes
    protected Object driver;

    // constructors
    public AbstractActionHandler()
    {
    }

    // interface implementations

    public abstract void handle(Map argMap);

    public void preProcess(Map argMap)
    {
    }

    public void preHandle(IAction action)
    {
    }

    public void postHandle(IAction action)
    {
    }

  /**
   * Used to find property references (all reference variable names are
   * now enclosed by '%'.
   * The references are now of the form /%referenceName:id/lineNo/ColNo%/
   */
  private static final Pattern URI_PATTERN_WITH_PERCENTS = Pattern.compile("\\%([a-zA-Z]*?\\:.*?/\\-?[0-9]+/\\-?[0-9]+)\\%");

  /**
   * Resolves all property references contained within the discovery text,
   * whether a command line command, a command line parameter or an HTML
   * hyper-link string.
   *
   * <pre>
   * Properties in the command string are described using the following
   * URI format.
   *
   * %referenceName:id/lineNo/colNo%
   * </pre>
   *
   * @param discoveryText the command line command or parameter which may contain
   * one or more property reference which must be resolved using the
   * Blueprint.  If null a null value is quietly returned.
   * @return a String value containing the original discoveryText value with
   * all property references resolved (Blueprint values assigned to each
   * reference).
   */
  protected String resolvePropertyReferences (Snapshot blueprint,
                                             String discoveryText,
                                             String clusterId)
  {
    if (discoveryText == null)
      return null;
    else if (discoveryText.length() == 0)
      return discoveryText;

    StringBuffer resultText = new StringBuffer(discoveryText);

    String referenceToThis = "%this.";
    while (resultText.indexOf(referenceToThis) > -1) {
      int refStart = resultText.indexOf(referenceToThis);
      int refEnd = refStart + referenceToThis.length();
      resultText.replace(refStart, refEnd, "%");
    }

    // resolve property references to specific values by doing a regex to pull out 
    // the ref strings out of the discovery text.  Substitute in the value that matches
    // each ref.
    Matcher matcher = URI_PATTERN_WITH_PERCENTS.matcher(resultText);
    int index = 0;
    while (matcher.find(index)) {
      String refStr = matcher.group(1);
      if (refStr.length() > 0) {
        SnapshotValue bpValue = blueprint.getValueWithClusterId(refStr, clusterId);
        if (bpValue == null) {
          bpValue = blueprint.getDefaultValue(refStr);
        }

        String replacement = bpValue.getValue().toString();
        String pattern = percentify(refStr);

        int patternStart = resultText.indexOf(pattern);
        int patternEnd = patternStart + pattern.length();
        resultText.replace(patternStart, patternEnd, replacement);
        index = patternStart + replacement.length();
      }
    }
    
    return resultText.toString();
  }    
  
  private String percentify(String data) {
    return "%" + data + "%";
  }


}
