package motive.ecosystem;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import motive.logging.Log;

/**
 * <p>
 * Represents the model that is discovered in the snapshot. The default
 * implementation is stateless and only maintains references to the EcoModel and
 * the snapshot.
 * </p>
 * 
 * TODO Compute the discovered model once at initialization
 */
public class DiscoveredModel implements IDiscoveredModel
{
    private static Log log = Log.getLog(DiscoveredModel.class);

    protected EcoModel model;

    protected ISnapshotView snapshotView;

    /**
     * 
     * @param model
     * @param snapshotView
     */
    public static IDiscoveredModel newInstance (EcoModel model,
        ISnapshotView snapshotView) {
        // Both references are required. Every query method below reads them without checking for
        // null.
        if (model == null || snapshotView == null) {
            throw new IllegalArgumentException();
        }
        DiscoveredModel dm = new DiscoveredModel();
        dm.setModel(model);
        dm.setSnapshotView(snapshotView);
        return dm;
    }

    /**
     * Package-private so that outside code goes through newInstance, which enforces the non-null
     * checks.
     */
    DiscoveredModel () {
        // Force use of a creational method.
    }

    public EcoModel getModel () {
        return model;
    }

    public void setModel (EcoModel model) {
        this.model = model;
    }

    public ISnapshotView getSnapshotView () {
        return snapshotView;
    }

    public void setSnapshotView (ISnapshotView snapshotView) {
        this.snapshotView = snapshotView;
    }

    /*
     * @see motive.ecosystem.IDiscoveredModel#getValues(motive.ecosystem.ModelProperty)
     */
    public Collection getValues (ModelProperty property) {
        if (property == null) {
            throw new IllegalArgumentException();
        }
        return snapshotView.getValues(property.getId());
    }

    /*
     * @see motive.ecosystem.IDiscoveredModel#getValue(motive.ecosystem.ModelProperty, java.lang.String)
     */
     public SnapshotValue getValue (ModelProperty property, 
        String clusterId) 
    {
        if (property == null) {
            throw new IllegalArgumentException();
        }
        return snapshotView.getValueWithClusterId(property.getId(), 
            clusterId);
    }

    /*
     * @see motive.ecosystem.IDiscoveredModel#getComponents()
     */
    public Collection getComponents () {
       // This is a read-only view of the model's live collection, not a copy.
       return Collections.unmodifiableCollection(model.getComponents());
    }

    /*
     * @see motive.ecosystem.IDiscoveredModel#getDiscoveredComponents()
     */
    public Collection getDiscoveredComponents () {
        /*
         * TODO This should really be initialized once and not re-computed every
         * time this method is called.
         */
        Set comps = new HashSet();
        // Recomputed on every call. Snapshot ids with no matching model element are skipped. Each
        // property's owner must be a Component, or the cast fails. The set removes duplicate
        // components.
        Iterator it = snapshotView.getAllValueIds().iterator();
        while (it.hasNext()) {
            String propertyId = (String) it.next();
            ModelProperty prop = (ModelProperty) model.getElementWithID(propertyId);
            if (prop != null) {
                Component c = (Component) prop.getModelElement();
                comps.add(c);
            }
        }
        return Collections.unmodifiableCollection(comps);
    }
    
    /*
     * @see motive.ecosystem.IDiscoveredModel#getRealDiscoveredComponents()
     */
    public Collection getRealDiscoveredComponents() {
        return getRealDiscoveredComponents(false);
    }
    
    /*
     * @see motive.ecosystem.IDiscoveredModel#getRealDiscoveredComponents(boolean)
     */
    public Collection getRealDiscoveredComponents(boolean includeAbstractComponents) {
        List ret = new Vector();
        Iterator it = getDiscoveredComponents().iterator();
        while (it.hasNext()) {
            Component c = (Component) it.next();
            // Components that allow nesting are skipped unless the caller asks for them.
            if (c.allowsNested() && !includeAbstractComponents) {
                // A component that allows nested components is abstract
                continue;
            }
            ret.add(c);
        }
        return ret;
    }

    /*
     * @see motive.ecosystem.IDiscoveredModel#resolveNonClusteredOptionSet(motive.ecosystem.OptionSet)
     */
    public Component resolveNonClusteredOptionSet (OptionSet os) {
        // os must be non-null, because it is dereferenced before resolveOptionSet checks it.
        // Non-cluster resolution yields at most one component, so the first element is the result.
        if (os.isCluster()) {
            throw new IllegalArgumentException();
        }

        Collection ret = resolveOptionSet(os);
        if (ret != null && ret.size() > 0) {
            return (Component) ret.iterator().next();
        }
        return null;
    }

    /*
     * @see motive.ecosystem.IDiscoveredModel#resolveOptionSet(motive.ecosystem.OptionSet)
     */
    public Collection resolveOptionSet (OptionSet os) {
        if (os == null) {
            throw new IllegalArgumentException();
        }

        Set ret = new HashSet();
        Iterator it = os.getComponents().iterator();
        while (it.hasNext()) {
            Component c = (Component) it.next();

            // If we hit a nested OptionSet, resolve that
            if (c.allowsNested() && c instanceof OptionSet) {
                OptionSet nos = (OptionSet) c;
                Collection subRet = resolveOptionSet(nos);
                ret.addAll(subRet);
            }

            // A component of the option set is resolved when any of
            // its properties has a value in the snapshot.
            Iterator jt = c.getProperties().iterator();
            while (jt.hasNext()) {
                ModelProperty prop = (ModelProperty) jt.next();

                // If it is a cluster, pull values
                // from the snapshot by their clusterId first
                if (os.isCluster()) {
                    // For clusters, the component is added if any cluster id holds a non-null
                    // value for the property.
                    Collection clusters =
                        snapshotView.getClustersForValue(prop.getId());
                    Iterator kt = clusters.iterator();
                    while (kt.hasNext()) {
                        String clusterId = (String)kt.next();
                        SnapshotValue val = 
                          snapshotView.getValueWithClusterId(prop.getId(),
                              clusterId);
                        if (val != null) {
                            ret.add(c);
                        }
                    }
                }
                else { // If it is not a cluster, pull values
                       // from the snapshot
                    Collection vals = snapshotView.getValues(prop.getId());
                    // For non-clusters, any value at all in the snapshot resolves the component.
                    if (vals.size() > 0) {
                        ret.add(c);
                    }

                }
            }
        }

        // OptionSets that are not clusters should never have
        // more than one component that can resolve
        if (!os.isCluster() && ret.size() > 1) {
            // The count includes components from nested option sets, so two resolving branches
            // also trigger this exception.
            throw new RuntimeException("An OptionSet that is not a cluster "
                + "should not evaluated to multiple components");
        }
        return ret;
    }

    /*
     * @see motive.ecosystem.IDiscoveredModel#getRelevantConstraints()
     */
    public Collection getRelevantConstraints () {
        Set included = new HashSet();
        Set excluded = new HashSet();

        // For an overlay, only the constraints of its conditional actions are returned. The model
        // and component walk below is skipped.
        if (model instanceof Overlay) {
            Collection constraints = ((Overlay)model).getConditionalActions();
            Iterator itr = constraints.iterator();
            while (itr.hasNext()) {
                ConditionalAction ca = (ConditionalAction)itr.next();
                ModelConstraint mc = ca.getModelConstraint();
                String id = mc.getID();
                included.add(id);
            }                        
            return included;
        }
        // excluded is passed along but never filled, so the result is only the included set.
        getRelevantModelConstraints(included, excluded);

        Iterator it = model.getComponents().iterator();
        while (it.hasNext()) {
            Component c = (Component) it.next();
            getRelevantConstraintsForComponent(c, included, excluded);
        }

        return included;
    }

    /**
     * Get model relevant constraints.
     * 
     * @param included
     * @param excluded
     */
    protected void getRelevantModelConstraints (Set included, Set excluded) {
        // Every model-level constraint id is included unconditionally.
        Iterator it = model.getConstraints().iterator();
        while (it.hasNext()) {
            ModelConstraint c = (ModelConstraint) it.next();

            // TO CHANGE: The logic to include or exclude constraints
            // has not been implemented.
            // For now, just construct a list of included constraints
            // and ignore excluded ones
            included.add(c.getID());
        }
    }

    /**
     * Get component relevant constraints.
     * 
     * @param included
     * @param excluded
     */
    protected void getRelevantConstraintsForComponent (Component comp,
        Set included, Set excluded)
    {
        ModelConstraint c;
        Iterator it = comp.getConstraints().iterator();
        while (it.hasNext()) {
            c = (ModelConstraint) it.next();

            // TO CHANGE: The logic to include or exclude constraints
            // has not been implemented.
            // For now, just construct a list of included constraints
            // and ignore excluded ones
            included.add(c.getID());
        }

        ModelProperty p;
        Iterator it1 = comp.getProperties().iterator();
        while (it1.hasNext()) {
            p = (ModelProperty) it1.next();

            Iterator jt = p.getConstraints().iterator();
            while (jt.hasNext()) {
                c = (ModelConstraint) jt.next();

                // TO CHANGE: The logic to include or exclude constraints
                // has not been implemented.
                // For now, just construct a list of included constraints
                // and ignore excluded ones
                included.add(c.getID());

            }
        }

        // For option sets, only the components that resolve in the snapshot are searched. For
        // other nesting components, every child is searched.
        if (comp.allowsNested()) {

            // Option sets are resolved in order to get the selected
            // component, which is then searched for constraints
            // which need to be evaluated
            if (comp instanceof OptionSet) {
                OptionSet os = (OptionSet) comp;
                Collection resolved = resolveOptionSet(os);
                Iterator it2 = resolved.iterator();
                while (it2.hasNext()) {
                    Component resolvedC = (Component) it2.next();
                    getRelevantConstraintsForComponent(resolvedC, included,
                        excluded);
                }
            }
            else {

                Iterator it2 = comp.getComponents().iterator();
                while (it2.hasNext()) {
                    Component c2 = (Component) it2.next();
                    getRelevantConstraintsForComponent(c2, included, excluded);
                }
            }
        }
     }

}
