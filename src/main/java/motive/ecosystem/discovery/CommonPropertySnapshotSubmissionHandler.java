package motive.ecosystem.discovery;

import java.util.Collection;
import java.util.Iterator;

import motive.ecosystem.Component;
import motive.ecosystem.DiscoveredModel;
import motive.ecosystem.EcoModel;
import motive.ecosystem.EcoServiceFacade;
import motive.ecosystem.IDiscoveredModel;
import motive.ecosystem.ModelProperty;
import motive.ecosystem.OptionSet;
import motive.ecosystem.Snapshot;
import motive.ecosystem.SnapshotValue;
import motive.logging.Log;

/**
 * There may be properties that need to be queried for in a sub component of a
 * cluster that can be interpreted as the values for same property at the cluster
 * level. During resolution of an option set, this handler will allow the properties
 * that were queried for in the child to be merged to the cluster level.
 */
public class CommonPropertySnapshotSubmissionHandler
        implements
            ISnapshotSubmissionHandler {

    private static Log log = Log
            .getLog(CommonPropertySnapshotSubmissionHandler.class);

    /**
     * Adds values to the given snapshot in place. Each resolved instance of an option set
     * component has its property values copied up to every super property. Components that are not
     * option sets, or that resolve to nothing, are skipped.
     */
    public void update(Snapshot snapshot) throws DiscoverySubmissionException {

        String ecoInstId = snapshot.getModelId();
        EcoModel model = EcoServiceFacade.getInstance().findModelById(ecoInstId);
        IDiscoveredModel dmodel = DiscoveredModel.newInstance(model, snapshot);

        for (Iterator it = dmodel.getComponents().iterator(); it.hasNext();) {

            // Get the component.
            Component c = (Component) it.next();

            // Make sure this component is an OptionSet.
            if (!(c instanceof OptionSet))
                continue;
            OptionSet os = (OptionSet) c;

            // Resolve option set values for the component.
            Collection result = dmodel.resolveOptionSet(os);
            if (result == null || result.size() == 0)
                continue;

            // For each option set component instance, process it.
            for (Iterator kt = result.iterator(); kt.hasNext();) {
                Component inst = (Component) kt.next();

                // For each property on this component instance.
                for (Iterator jt = inst.getProperties().iterator(); jt
                        .hasNext();) {

                    ModelProperty prop = (ModelProperty) jt.next();
                    Collection vals = dmodel.getValues(prop);

                    // If the property has any (yes, plural) super properties,
                    // clone all the values and change the property model
                    // reference id, then add them to the snapshot.
                    cascadeCommonValues(snapshot, vals, prop);
                }
            }
        }
    }

    /**
     * Cycles through all super properties of the given property and
     * duplicates all the given values for the given properties, but changing
     * their model reference ids appropriately. These values will be added to
     * the given snapshot.
     * 
     * @param snapshot
     * @param vals
     * @param resolvedProperty
     */
    protected void cascadeCommonValues(Snapshot snapshot, Collection vals,
            ModelProperty resolvedProperty) throws DiscoverySubmissionException {

        try {
            // Walks the whole super-property chain, so each value is copied once per ancestor.
            // Example: a property under P1 under P2 with three values adds six clones.
            for (ModelProperty superProp = resolvedProperty.getSuperProperty(); superProp != null; superProp = superProp
                    .getSuperProperty()) {

                for (Iterator it = vals.iterator(); it.hasNext();) {
                    SnapshotValue val = (SnapshotValue) it.next();

                    // Clones are retargeted instead of the originals, so the child's values keep
                    // their own model reference id.
                    SnapshotValue clone = (SnapshotValue) val.clone();
                    clone.setModelReferenceId(superProp.getId());

                    snapshot.addValue(clone);
                }
            }
        } catch (CloneNotSupportedException ex) {
            // Clones already added before a clone failure stay in the snapshot.
            throw new DiscoverySubmissionException(ex);
        }
    }

}
