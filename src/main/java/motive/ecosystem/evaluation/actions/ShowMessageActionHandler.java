/*
 * Turns a model action's Show_Message parameter into an HTML action result. handle reads the
 * action and the blueprint snapshot from the shared map, resolves property references in the
 * message for the action's cluster, and puts a filled EcoActionResults back into the same map
 * under "actionResults". preHandle does nothing, so all the work happens in handle.
 */
package motive.ecosystem.evaluation.actions;

import java.util.Date;
import java.util.Map;

import motive.ecosystem.EcoActionResults;
import motive.ecosystem.IAction;
import motive.ecosystem.ModelAction;
import motive.ecosystem.Snapshot;
import motive.ecosystem.evaluation.ActionHandler;
import motive.logging.Log;

public class ShowMessageActionHandler extends AbstractActionHandler {
    
    protected static final Log log = Log.getLog(ShowMessageActionHandler.class);
        
    public static final String SHOW_MESSAGE = "Show_Message";

    public ShowMessageActionHandler() {

    }

    public void preHandle(IAction theAction) {

    }

    /**
     * Callers must first put the action under "action" and the snapshot under
     * ActionHandler.BLUEPRINT; the action must be a ModelAction or the cast fails.
     */
    public void handle(Map map) {
        
        IAction theAction = (IAction)map.get("action");
        ModelAction action = (ModelAction) theAction;
        
        Snapshot blueprint = (Snapshot) map.get(ActionHandler.BLUEPRINT);

        String actionData;
        String showMessage = action.getParameterValue(action.
                                                      getParameter(SHOW_MESSAGE));
        String clusterId = action.getClusterId();
        showMessage = resolvePropertyReferences(blueprint, showMessage, clusterId);

        // The check comes after resolution, so a message that resolves to null is also treated as
        // a missing parameter.
        if (showMessage == null) {
            throw new MissingActionParameterException("Missing parameter while executing action : " +
                                                      action.getName(), SHOW_MESSAGE);
        }

        log.debug("ShowMessageActionHandler.handle() called with: ");
        log.debug("showMessage = " + showMessage);

        actionData = showMessage;
        EcoActionResults ear = new EcoActionResults();

        // The message is stored as bytes in the platform default charset and is flagged as HTML.
        ear.setActionData(actionData.getBytes());
        ear.setActionId(action.getID());
        ear.setActionType("Server Side Action");
        ear.setIsHTML(true);
        ear.setCreationDate(new Date());
        ear.setName(action.getName() + "_result");

        StringBuffer desc = new StringBuffer();
        // No separator is added, so the name Deploy and the description Done give "This is the
        // action result for DeployDone".
        desc.append("This is the action result for " + action.getName());
        if (action.getDescription() != null)
            desc.append(action.getDescription());
        ear.setDescription(desc.toString());

        ear.setClusterId(action.getClusterId());
        map.put("actionResults", ear);


    }



}
