package motive.ecosystem.evaluation.actions;

import java.util.Date;
import java.util.Map;

import motive.ecosystem.EcoActionResults;
import motive.ecosystem.ModelAction;
import motive.logging.Log;

/**
 * Resolves all property references in the URL and parameters and creates a link
 * to the web page that has these properties .
 *
 */
public class CreateWebPageURLActionHandler extends LoadWebPageActionHandler
{
  // constants
  public static final Log log = Log.getLog(CreateWebPageURLActionHandler.class);

  // constructors
  public CreateWebPageURLActionHandler()
  {
  }

    /**
     * Returns an instance of the EcoActionResults.
     * @param webPageURL URL to the web page with resolved properties
     * @return the action results carrying the URL as plain text
     */
    protected EcoActionResults formatResult(String webPageURL, ModelAction action, Map inputMap) {
      StringBuffer htmlBuf = new StringBuffer();
      log.debug("CreateWebPageURLActionHandler.handle() called with: ");
      log.debug("  webPageURL = " + webPageURL);

      EcoActionResults ear = new EcoActionResults();
      ear.setActionData(webPageURL.getBytes());
      ear.setActionId(action.getID());
      ear.setActionType("Server Side Action");
      ear.setIsHTML(false);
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
