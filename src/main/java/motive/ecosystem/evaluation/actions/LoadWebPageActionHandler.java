/*
 * Turns a model action's parameters into a link result: the target comes from the Web_Page_URL or
 * Document_URL parameter, every other non-empty parameter is appended as a query string, and
 * %reference% placeholders are then resolved against the blueprint snapshot through the inherited
 * resolvePropertyReferences. The URL then has its spaces encoded, is checked against patterns and,
 * if needed, is given a default protocol. handle writes the message text and protocol fields
 * before calling formatResult, which reads them, so those fields keep the values from the last
 * call. Subclasses can override formatResult to change the result's format while reusing the URL
 * building.
 */
package motive.ecosystem.evaluation.actions;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import motive.ecosystem.EcoActionResults;
import motive.ecosystem.IAction;
import motive.ecosystem.ModelAction;
import motive.ecosystem.Parameter;
import motive.ecosystem.Snapshot;
import motive.ecosystem.evaluation.ActionHandler;
import motive.logging.Log;

/**
 * Resolves all property references in the URL and parameters and loads the web
 * page in the browser of the client's choice .
 *
 */
public class LoadWebPageActionHandler extends AbstractActionHandler
{
  // constants
  private static final Log log = Log.getLog(LoadWebPageActionHandler.class);
  public static final String WEB_PAGE_URL = "Web_Page_URL";
  public static final String DOCUMENT_URL = "Document_URL";
  
  private String DEFAULT_PROTOCOL = "http://";

  // constructors
  public LoadWebPageActionHandler()
  {
  }

  // attributes

  protected String WEB_PAGE_URL_MESSAGE_TEXT = "Click here to view Web page";

  public void preHandle(IAction theAction)
  {
  }

  /**
   * Builds the web page or document URL from the action's parameters,
   * resolves its property references, validates it and stores the
   * formatted result under "actionResults" in the argument map.
   *
   * @param argMap holds the action, the blueprint and receives the results.
   */
  public void handle(Map argMap)
  {
    IAction theAction = (IAction) argMap.get("action");
    ModelAction action = (ModelAction) theAction;
    String appName = (String)argMap.get("applicationName");

    String webPageURL = null;
    Parameter webPageURLParam = null;
    boolean isLoadWebPage = false;
    StringBuffer queryStringBuf = new StringBuffer();
    Vector params = theAction.getParameters();
    // A "?" is added only when there is more than one parameter, on the assumption that one of
    // them is the URL parameter; with only Web_Page_URL there is no query string at all.
    if(params.size() > 1)
      queryStringBuf.append("?");
    for(Iterator i = params.iterator(); i.hasNext(); ) {
      Parameter param = (Parameter)i.next();
      // If both URL parameters are present, the one iterated last supplies the URL, but
      // isLoadWebPage stays true once Web_Page_URL has been seen.
      if(param.getName().equals(WEB_PAGE_URL)) {
        webPageURL = action.getParameterValue(theAction.getParameter(WEB_PAGE_URL));
        isLoadWebPage = true;
        webPageURLParam = param;
      }else if(param.getName().equals(DOCUMENT_URL)) {
        webPageURL = action.getParameterValue(theAction.getParameter(DOCUMENT_URL));
        webPageURLParam = param;
      }else {
        String paramValue = action.getParameterValue(param);
        if(paramValue!=null && paramValue.length() > 0) {
          queryStringBuf.append(param.getName());
          queryStringBuf.append("=");
          queryStringBuf.append(paramValue);
          queryStringBuf.append("&");
        }
      }
    }

    // The exception names the URL parameter whose value was null, or Web_Page_URL when neither
    // parameter exists.
    if (webPageURL == null) {
      throw new MissingActionParameterException("Missing parameter while executing action : "+action.getName(),
          webPageURLParam != null ? webPageURLParam.getName() : WEB_PAGE_URL);
    }
    String queryString = queryStringBuf.toString();
    log.debug("queryString before : "+queryString);
    // Drops the trailing "&" or a lone "?": "?A=1&" becomes "?A=1", and "?" with no non-empty
    // parameters becomes "".
    if(queryString.length() > 0)
      queryString = queryString.substring(0, queryString.length()-1);
    log.debug("queryString after : "+queryString);
    webPageURL += queryString;

    // resolve property references
    Snapshot blueprint = (Snapshot) argMap.get (ActionHandler.BLUEPRINT);
    String clusterId = action.getClusterId();
    // References are resolved after the query string is appended, so references inside parameter
    // values are substituted too.
    webPageURL = super.resolvePropertyReferences(blueprint, webPageURL, clusterId);

    // replace spaces with %20
    StringBuffer sb = new StringBuffer();
    // StringTokenizer collapses runs of spaces and drops leading and trailing ones, so "a  b "
    // becomes "a%20b".
    StringTokenizer st = new StringTokenizer(webPageURL, " ");
    while(st.hasMoreTokens()) {
      sb.append(st.nextToken());
      if(st.hasMoreTokens())
        sb.append("%20");
    }
    webPageURL = sb.toString();


    WEB_PAGE_URL_MESSAGE_TEXT = isLoadWebPage ? "Click here to view Web page" : "Click here to view Document";
    DEFAULT_PROTOCOL = isLoadWebPage ? "http://" : "file://";
    // Document paths are trimmed and their backslashes turned into slashes, e.g. "C:\docs\a.txt"
    // becomes "C:/docs/a.txt".
    if(!isLoadWebPage) {
      webPageURL = webPageURL.trim();
      webPageURL = webPageURL.replace('\\', '/') ;
    }
    try {
      // First pass: the text must parse as a URL with its own protocol and match the general URI
      // pattern; a failed match throws without trying the default protocol.
      URL url = new URL(webPageURL);
      String regex = "(([a-zA-Z][0-9a-zA-Z+\\-\\.]*:)?/{0,2}[0-9a-zA-Z;/?:@&=+$\\.\\-_!~*'()%]+)?(#[0-9a-zA-Z;/?:@&=+$\\.\\-_!~*'()%]+)?";
      boolean match = webPageURL.matches(regex);
	    if (!match)
        throw new RuntimeException("Invalid URL, file name or file was not found.");
    } catch (MalformedURLException m) {
      if( m.getMessage().indexOf("no protocol") != -1 ||
          m.getMessage().indexOf("unknown protocol") != -1) {
        webPageURL = DEFAULT_PROTOCOL + webPageURL;
      }
      try {
        URL url = new URL(webPageURL);
        String regex = isLoadWebPage ? "http://([\\w-]+\\.)+[\\w-]+(/[\\w- ./?%\\+&=]*)?"
            : "file://[0-9a-zA-Z;/?:@&=+$\\.\\-_!~*'()%]+";
        boolean match = webPageURL.matches(regex);
	      if (!match)
          throw new RuntimeException("Invalid URL, file name or file was not found.");
      } catch (MalformedURLException me) {
        throw new RuntimeException("Invalid URL, file name or file was not found.");
      }
    }
    
    // Dispatches to the overridable formatResult, so a subclass can change the result's form.
    argMap.put("actionResults", formatResult(webPageURL, action, argMap));
  }

    /**
     * Returns an instance of the EcoActionResults.
     * @param webPageURL URL to the web page with resolved properties
     * @return the action results carrying an HTML link to the URL
     */
    protected EcoActionResults formatResult(String webPageURL, ModelAction action, Map inputMap) {
      StringBuffer htmlBuf = new StringBuffer();
      // Inline results get a script that opens the URL in a new window and closes the current one,
      // plus a fallback link in a new window.
      if(action.getShowResultsInline()) {
        htmlBuf.append("<script type=\"text/javascript\">");
        htmlBuf.append("window.open( \"" + webPageURL + "\",\"_blank\",");
        htmlBuf.append("\"scrollbars=yes,resizable=yes,toolbar=no,menubar=no,status=yes\");");
        htmlBuf.append("window.close();");
        htmlBuf.append("</script>");
        htmlBuf.append("<a href =\"" + webPageURL + "\" target=\"_blank\">" + WEB_PAGE_URL_MESSAGE_TEXT + "</a>");
      }else{
        htmlBuf.append("<a href =\"" + webPageURL + "\">" + WEB_PAGE_URL_MESSAGE_TEXT + "</a>");
      }

      log.debug("  htmlBuf = " + htmlBuf);

      String actionData = htmlBuf.toString();
      log.debug("LoadWebPageActionHandler.handle() called with: ");
      log.debug("  webPageURL = " + webPageURL);

      EcoActionResults ear = new EcoActionResults();
      ear.setActionData(actionData.getBytes());
      ear.setActionId(action.getID());
      ear.setActionType("Server Side Action");
      ear.setIsHTML(true);
      ear.setCreationDate(new Date());
      ear.setName(action.getName()+"_result");
      StringBuffer desc = new StringBuffer();
      desc.append("This is the action result for "+action.getName());
      if (action.getDescription()!=null) {
        desc.append(action.getDescription());
      }
      ear.setDescription(desc.toString());
      ear.setClusterId(action.getClusterId());
      return ear;
    }

}
