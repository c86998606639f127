/*
 * Tracks whether one option component's selector directive has been evaluated and with what
 * result, and passes a true result to the shared OptionSetHelper so that other members of the same
 * option set can be skipped. The constructor ties this helper to the OptionSetHelper, the
 * ComponentDirectiveHelper and the selector. setSelectorDirectiveEvaluationResult is where a
 * selection leaves this class: it is recorded per cluster when the component helper has a cluster
 * helper, and otherwise per component. getClusterDirectiveFromOptionSet reads back the cluster
 * directive stored for the component's option set.
 */
package motive.ecosystem.instrumentation.directives;

import motive.ecosystem.discovery.directives.ClusterDirective;
import motive.ecosystem.discovery.directives.DiscoveryDirective;
import motive.ecosystem.discovery.directives.SelectorDirective;
import motive.logging.Log;

public class OptionComponentHelper {
    static final Log log = Log.getLog( OptionComponentHelper.class );
    private static boolean debugging = log.isDebugEnabled();
    
    SelectorDirective selectorDirective = null;
    /**
     * The flag tells "not yet evaluated" apart from "evaluated false", since the result field
     * alone defaults to false.
     */
    boolean selectorDirectiveEvaluated = false;
    boolean selectorDirectiveEvaluationResult = false;
    DirectiveSetHelper.ComponentDirectiveHelper componentDirectiveHelper = null;
    OptionSetHelper optionSetHelper = null;
    
    public OptionComponentHelper(OptionSetHelper aOptionSetHelper,
            DirectiveSetHelper.ComponentDirectiveHelper aComponentDirectiveHelper,
            SelectorDirective aSelectorDirective) {
        optionSetHelper = aOptionSetHelper;
        componentDirectiveHelper = aComponentDirectiveHelper;
        selectorDirective = aSelectorDirective;
    }
    
    /**
     * Clears the flag and the result so the selector counts as unevaluated until the next
     * setSelectorDirectiveEvaluationResult call.
     */
    void reset() {
        if (debugging) {
            log.debug("reset()");
        }
        SelectorDirective selectorDirective = null;
        selectorDirectiveEvaluated = false;
        selectorDirectiveEvaluationResult = false;
    }
    
    DiscoveryDirective getSelectorDiscoveryDirective() {
        if (debugging) {
            log.debug("getSelectorDiscoveryDirective()");
        }
        DiscoveryDirective retValue = null;
        // With no selector directive there is nothing to read, so null is returned.
        if (selectorDirective != null) {
            retValue = selectorDirective.getDiscoveryDirective();
        }
        return retValue;
    }
    
    boolean isSelectorDirectiveEvaluated() {
        return selectorDirectiveEvaluated;
    }
    
    boolean getSelectorDirectiveEvaluationResult() {
        return selectorDirectiveEvaluationResult;
    }
    
    void setSelectorDirectiveEvaluationResult(boolean aBoolean) {
        if (debugging) {
            log.debug("setSelectorDirectiveEvaluationResult(" + aBoolean + ")");
        }
        selectorDirectiveEvaluated = true;
        selectorDirectiveEvaluationResult = aBoolean;
        // Only a true result is reported, so a false evaluation leaves the option set unchanged
        // and the other options stay eligible.
        if (aBoolean) {
            // Tell the option set handler.
            String componentId = componentDirectiveHelper.componentDirectiveSet.getComponentDirective().getComponentId();
            // With a cluster helper, the choice is keyed by cluster id, so other components are
            // excluded only for that cluster; without one, the whole component becomes the set's
            // choice.
            if (componentDirectiveHelper.clusterDirectiveHelper != null) {
                optionSetHelper.setOptionClusterSelected(componentId,
                        componentDirectiveHelper.clusterDirectiveHelper.getClusterId());
            } 
            else {
                optionSetHelper.setOptionComponentSelected(componentId);
            }
        }
    }
    
    ClusterDirective getClusterDirectiveFromOptionSet() {
        if (debugging) {
            log.debug("getClusterDirectiveFromOptionSet()");
        }
        ClusterDirective clusterDirective = null;
        // The lookup goes through the OptionSetHelper's component-to-set map, so a component that
        // belongs to no option set gets null.
        String componentId = componentDirectiveHelper.componentDirectiveSet.getComponentDirective().getComponentId();
        clusterDirective = optionSetHelper.getClusterDirective(componentId);
        return clusterDirective;
    }

}
