package motive.ecosystem.discovery;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import motive.ecosystem.CommandScript;
import motive.ecosystem.Component;
import motive.ecosystem.EcoModel;
import motive.ecosystem.ModelProperty;
import motive.ecosystem.SnapshotValue;
import motive.ecosystem.discovery.directives.ClusterDirective;
import motive.ecosystem.discovery.directives.ComponentDirective;
import motive.ecosystem.discovery.directives.DefaultDirectiveFactory;
import motive.ecosystem.discovery.directives.DirectiveFactory;
import motive.ecosystem.discovery.directives.DiscoveryDirective;
import motive.logging.Log;

/**
 * This will take all cached discovery directives in the directive set and try
 * to replace them with directives to change the configuration of the target
 * application. It reads the values to change from the context under the key:
 * "ChangeValueDiscoveryAdapter.ChangeValues"
 */
public class ChangeSettingsDirectiveSetAdapter extends
        DefaultDirectiveSetAdapter {

    private Log log = Log.getLog(ChangeSettingsDirectiveSetAdapter.class);

    /**
     * Replaces each requested property's cached discovery directive with a change directive built
     * from its ChangeEntry. The changed ids are then published under
     * "PartialDiscoveryAdapter.PartialIds".
     */
    public DirectiveSet execute(String sessionId, EcoModel ecoModel,
            DirectiveSet set, Map context) throws DirectiveGenerationException {

        // Use the default change command script key.
        CommandScript.Key commandScriptKey = ModelProperty
                .getDefaultChangeCommandScriptKey();

        // Create a directive factory based on the command script key.
        DirectiveFactory directiveFactory = DefaultDirectiveFactory
                .newInstance(commandScriptKey);

        // Ensure we have a model.
        EcoModel model = (EcoModel) ecoModel;
        if (model == null)
            throw new DirectiveGenerationException(
                    "The model for the ecoModelInstance was null");

        // Ensure we have a change request.
        ChangeRequest changeRequest = (ChangeRequest) context
                .get("ChangeValueDiscoveryAdapter.ChangeValues");
        // A null or empty change request is an error, not a no-op.
        if (changeRequest == null || !changeRequest.hasEntries())
            throw new DirectiveGenerationException(
                    "No values were selected to change");

        // Ids are collected in request order, and duplicates are kept if the request repeats a
        // property.
        List partialIds = new Vector();

        for (Iterator it = changeRequest.getEntries().iterator(); it.hasNext();) {

            ChangeRequest.ChangeEntry entry = (ChangeRequest.ChangeEntry) it.next();

            String propId = entry.getPropertyId();

            // Sanity check that the property id is a
            // ModelProperty.
            ModelProperty prop = (ModelProperty) model.getElementWithID(propId);
            if (prop == null)
                throw new DirectiveGenerationException(
                        "Could not find property to change value");

            // Get the component of the property to change the value for.
            Component c = (Component) prop.getModelElement();

            // Pull the related discovery directive out of the directive set
            // (should be cached version as long as we are called after the
            // PartialDiscoveryDirectiveSetAdapter adapter).
            // The Problem is that Libraries or clusters will have
            // multiple directives, and remain in the same correct clustered
            // order!!!!
            DiscoveryDirective dir = set.findCachedDiscoveryDirective(propId);
            // This relies on findCachedDiscoveryDirective having found a directive for propId,
            // because dir is used for the replacement and its property id below.
            DiscoveryDirective changeDir = (DiscoveryDirective) directiveFactory
                    .createChangeDiscoveryDirective(model, c, prop, entry);

            // Replace the existing discovery directive with the change
            // directive.
            set.replaceDiscoveryDirective(dir, changeDir);

            // Add this id to the list of partial ids to keep track of which
            // values were changed.
            partialIds.add(dir.getPropertyId());

            // If the component is a cluster, then add the cluster id to the
            // restriction of the cluster.
            if (c.isCluster()) {
                // The parent is looked up from changeDir, so this must come after the replacement
                // above has placed changeDir in the set.
                ComponentDirective cdir = (ComponentDirective) set
                        .findParentDirectiveOfType(ComponentDirective.class,
                                changeDir);

                if (cdir == null)
                    throw new DirectiveGenerationException(
                            "ComponentDirective not found for discovery directive");

                ClusterDirective clusterDir = cdir.getClusterDirective();
                if (clusterDir == null)
                    throw new DirectiveGenerationException(
                            "ClusterDirective not found on clustered component");

                for (Iterator jt = changeDir.getTargetValues().iterator(); jt
                        .hasNext();) {
                    SnapshotValue sv = (SnapshotValue) jt.next();
                    // Each target value's cluster id is added as a restriction on the cluster
                    // directive. Values without a cluster id are only logged, not rejected.
                    if (sv.getClusterId() != null)
                        clusterDir.addRestriction(sv.getClusterId());
                    else if (log.isErrorEnabled())
                        log
                                .error("Expected cluster id on target value, but none were found");
                }
            }

        }

        // Now that the snapshot values are set up, set the list of partial ids
        // in the context.
        context.put("PartialDiscoveryAdapter.PartialIds", partialIds);

        return set;
    }
}
