/*
 * Wraps a model together with an optional snapshot (the blueprint) and an optional overlay, and
 * answers report-style queries about them: which components are shown, which clusters and contexts
 * each component's values fall in, which properties and constraints apply, and what the evaluation
 * result holds for each constraint in each cluster. Option sets are resolved to the option
 * actually present in the snapshot. getClustersForComponent fills a cluster-to-option map that
 * getOptionSetComponentForCluster later reads, so for an option set the cluster lookup must come
 * before any per-cluster option lookup. Errors collect in one set: discovery errors from the
 * snapshot at construction, then evaluation and action errors when setEvalResult is called, unless
 * setEvaluatedErrors has replaced the set first. Name tables, parent clusters and access-error
 * flags are cached on first use and never refreshed.
 */
package motive.ecosystem.evaluation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import motive.ecosystem.Component;
import motive.ecosystem.DiscoveredModel;
import motive.ecosystem.DiscoveryScriptResolver;
import motive.ecosystem.EcoModel;
import motive.ecosystem.EcosystemGlobals;
import motive.ecosystem.IDiscoveredModel;
import motive.ecosystem.ModelAction;
import motive.ecosystem.ModelConstraint;
import motive.ecosystem.ModelElement;
import motive.ecosystem.ModelProperty;
import motive.ecosystem.OptionSet;
import motive.ecosystem.Overlay;
import motive.ecosystem.Snapshot;
import motive.ecosystem.SnapshotError;
import motive.ecosystem.SnapshotState;
import motive.ecosystem.SnapshotValue;
import motive.logging.Log;
import motive.utilities.I18NResourceUtil;

public class EvaluatedModel {
    /**
     * Set only by setEvaluatedErrors; once true, setEvalResult no longer derives errors from the
     * evaluation result.
     */
    private boolean errorsPopulatedExternally = false;

    private static final Log log = Log.getLog(EvaluatedModel.class);
    private EcoModel aModel;
    private Overlay anOverlay;
    private Snapshot aBlueprint;
    /**
     * Null until setEvalResult; until then most constraint queries return defaults such as "not
     * evaluated", state 4 or empty lists.
     */
    private EvaluationResult evalResult;
    /**
     * Built only when a blueprint is given; resolveOptionSets uses it to resolve non-clustered
     * option sets.
     */
    private IDiscoveredModel discoveredModel;
    private String overlayTypeName;
    /**
     * Keyed by result name, so a later result with the same name replaces the earlier value.
     */
    private HashMap evaluatedOverlayResults = new HashMap();
    /**
     * Receives discovery errors in the constructor and evaluation and action errors in
     * setEvalResult; being a set, duplicates collapse only as far as EvaluatedError equality
     * allows.
     */
    private Set evaluatedErrors = new HashSet<EvaluatedError>();

    //maps overlay component id to component defined for cluster.
    private HashMap clusterToOptionSetComponent = new HashMap();
    //maps component id to all clusters associated to
    // component.
    private HashMap componentToParentClusterIds;

    // removes multiple validations on same component errors.
    private HashMap componentAccessErrors;

    // maps component ids to names for report.
    private Hashtable idNameTable;
    private Hashtable propertyIdNameTable;
    private Hashtable propertyIdComponentNameTable;

    private int index = 1;
    private boolean saveEvaluatedModel = false;
    private String applicationName;

    /**
     * Returned by getBlueprintName and getOverlayName when the blueprint or overlay is absent.
     */
    private final static String NONE = "None";
    private final static String DEFAULT_BLUEPRINT_VALUE = "n/a";
    /**
     * Returned by getStringConstraintResult when no evaluation result or no matching constraint
     * result exists.
     */
    public final static String CONSTRAINT_NOT_EVALUATED = "not evaluated";
    /**
     * Stays -1 and dateCreated stays null until their setters are called.
     */
    private long id = -1;
    private Date dateCreated = null;

    /**
     * Only the model is set; the blueprint, the overlay and the parent-cluster and access-error
     * caches remain null.
     */
    public EvaluatedModel(EcoModel aModel) {
        this.aModel = aModel;
    }

    /**
     * The blueprint is assigned before discovery errors are collected, because that step reads it
     * through getBlueprint; the overlay is assigned afterwards, since that step does not use it.
     */
    public EvaluatedModel(EcoModel aModel, Snapshot aBlueprint, Overlay anOverlay) {
        this.aModel = aModel;
        this.aBlueprint = aBlueprint;
        populateDiscoveryEvaluatedErrors();


        this.anOverlay = anOverlay;
        // Without a blueprint there is no discovered model, so no option set can be resolved
        // through it.
        if (aBlueprint != null) {
            discoveredModel = DiscoveredModel.newInstance(aModel, aBlueprint);
        }
        // Both caches start empty here and are filled lazily by getParentClusterIdsForComponent
        // and componentHasBlueprintErrors.
        this.componentToParentClusterIds = new HashMap();
        this.componentAccessErrors = new HashMap();
    }

    public EvaluatedModel(EcoModel aModel, Snapshot aBlueprint, Overlay anOverlay, String applicationName) {
        this(aModel, aBlueprint, anOverlay);
        // A null name leaves the field at its initial null, so the result is the same either way.
        if (applicationName != null) {
            this.applicationName = applicationName;
        }
    }

    public EvaluatedModel(EcoModel aModel, Snapshot aBlueprint,
        Overlay anOverlay, String applicationName, boolean saveEvaluatedModel) {
        this(aModel, aBlueprint, anOverlay, applicationName);
        this.saveEvaluatedModel = saveEvaluatedModel;

    }

    public EvaluatedModel(EcoModel aModel, Snapshot aBlueprint, Overlay anOverlay, boolean saveEvaluatedModel) {
        this(aModel, aBlueprint, anOverlay);
        this.saveEvaluatedModel = saveEvaluatedModel;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public String getModelName() {
        return aModel.getName();
    }

    public EcoModel getModel() {
        return aModel;
    }

    public Snapshot getBlueprint() {
        return aBlueprint;
    }

    public Overlay getOverlay() {
        return anOverlay;
    }

    public String getBlueprintName() {
        if (aBlueprint != null) {
            return aBlueprint.getName();
        }
        return NONE;
    }

    public String getOverlayName() {
        if (anOverlay != null) {
            return anOverlay.getName();
        }
        return NONE;
    }

    public String getOverlayTypeName() {
        return this.overlayTypeName;
    }

    public void setOverlayTypeName(String overlayTypeName) {
        this.overlayTypeName = overlayTypeName;
    }

    public HashMap getEvaluatedOverlayResults() {
        return this.evaluatedOverlayResults;
    }

    public void setEvaluatedOverlayResults(HashMap evaluatedOverlayResults) {
        this.evaluatedOverlayResults = evaluatedOverlayResults;
    }

    /**
     * Stores only the name-to-value pair, not the result object.
     */
    public void addEvaluatedOverlayResult(EvaluatedOverlayResult evaluatedOverlayResult) {
        this.evaluatedOverlayResults.put(evaluatedOverlayResult.getName(), evaluatedOverlayResult.getValue());
    }

    /**
     * Reads the map filled by getClustersForComponent for an option set, which holds entries under
     * both cluster ids and context ids, so either can be passed. Returns the first option whose
     * parent has the same ID as parentComponent. Returns null when nothing was registered for the
     * key or no option matches.
     */
    public Component getOptionSetComponentForCluster(String clusterId, Component parentComponent) {
        Component optionComponent = null;
        Set componentsForContext = (Set)clusterToOptionSetComponent.get(clusterId);
        if ((componentsForContext == null) || ((componentsForContext != null) &&
            (componentsForContext.size() == 0))) {
            return null;
        }
        Iterator i = componentsForContext.iterator();
        while (i.hasNext()) {
            Component aComponent = (Component)i.next();
            // The set is a HashSet, so if two options of one parent share a cluster, which of them
            // is returned is not defined.
            if (aComponent.getParent().getID().equals(parentComponent.getID())) {
                optionComponent = aComponent;
                break;
            }
        }
        return optionComponent;
    }


    /**
     * Converts each cluster from getClustersForComponent into its context id through the
     * blueprint, keeping the cluster order. Two clusters in one context give the same id twice.
     * Returns null when the component has no clusters.
     */
    public Collection getContextsForComponent(Component aComponent) {
        Collection clusters = getClustersForComponent(aComponent);
        Collection contexts = null;
        if (clusters != null) {
            contexts = new ArrayList();
            Iterator i = clusters.iterator();
            while (i.hasNext()) {
                String clusterId = (String)i.next();
                String contextId = aBlueprint.getContextIdForClusterId(clusterId);
                contexts.add(contextId);
            }
        }
        return contexts;
    }


    /**
     * Returns null without a blueprint. A plain component takes its clusters from the first
     * property that has clusters. An option set concatenates the clusters of each present option
     * and records each option in the cluster map along the way.
     */
    public Collection getClustersForComponent(Component aComponent) {
        if (aBlueprint == null) {
            return null;
        }
        Collection clusters = null;
        if (aComponent instanceof OptionSet) {
            //for option set components the cluster components.
            Collection options = getOptions((OptionSet)aComponent);
            //each option is component related to a cluster.
            //for each option get cluster, in case of multiple
            // clusters map components to collection of clusterId's
            Iterator i = options.iterator();
            // Example: option A found in clusters c1 and c2 and option B in c3 gives [c1, c2, c3],
            // and maps c1, c2 and c3 and their context ids to the option sets holding A or B.
            while (i.hasNext()) {
                Component thisComp = (Component)i.next();
                // The recursive call on an option takes the plain-component branch and returns a
                // freshly sorted list or null.
                Collection thisCompClusters = getClustersForComponent(thisComp);
                if (thisCompClusters != null) {
                    Iterator j = thisCompClusters.iterator();
                    while (j.hasNext()) {
                        String thisClusterId = (String)j.next();
                        Set components =
                            (Set)clusterToOptionSetComponent.get(thisClusterId);
                        // The same set object is stored under the cluster id and under its context
                        // id. A later cluster in the same context that also creates a new set
                        // overwrites the context key with that set.
                        if (components == null) {
                            components = new HashSet();
                            //add clusterId
                            clusterToOptionSetComponent.put(thisClusterId,
                                                            components);
                            //add contextId
                            clusterToOptionSetComponent.put(aBlueprint.getContextIdForClusterId(thisClusterId),
                                                            components);
                        }
                        components.add(thisComp);
                    }
                    // The first option's list is reused and later lists are appended to it, so the
                    // option-set result keeps option order and is not sorted again.
                    if (clusters == null) {
                        clusters = thisCompClusters;
                    } else {
                        ((List)clusters).addAll((Collection)thisCompClusters);
                    }
                }
            }
            return clusters;
        } else {
            // Properties are checked in order. A property with a default (non-clustered) value
            // ends the search with clusters left as found so far, and a property with non-empty
            // clusters ends it with those clusters.
            Vector properties = aComponent.getProperties();
            Iterator i = properties.iterator();
            while (i.hasNext()) {
                ModelProperty aProperty = (ModelProperty)i.next();
                SnapshotValue value = aBlueprint.getDefaultValue(aProperty.getID());
                if (value != null) {
                    break;
                } else {
                    clusters = aBlueprint.getClustersForValue(aProperty.getId());
                    if (clusters != null) {
                        if (clusters.size() > 0) {
                            break;
                        }
                    }
                }
            }
        }
        // A null collection stays null, and an empty one becomes null below, so callers only ever
        // see a non-empty list or null.
        List clusterList = sortClusterList(clusters);
        if (clusters != null) {
            if (clusterList.size() == 0) {
                return null;
            }
        }
        return clusterList;
    }


    /**
     * sort cluster list by context names (mostly useful for
     * printing and comparing reports)
     */
    private List sortClusterList(Collection clusters) {
        List clusterList = null;
        if (clusters != null) {
            clusterList = new ArrayList();
            clusterList.addAll(clusters);
            Collections.sort(clusterList, new CompareClusterIds(aBlueprint));
        }
        return clusterList;
    }

    /**
     * Maps each parent cluster through getContextName, not getContextIdForClusterId, and collects
     * the results in a HashSet, so duplicates merge and order is lost. Returns null without a
     * blueprint or parent clusters.
     */
    public Collection getParentContextIdsForComponent(Component aComponent) {
        if (aBlueprint == null) {
            return null;
        }
        Collection parentClusterIds = getParentClusterIdsForComponent(aComponent);
        if (parentClusterIds != null) {
            HashSet parentContextIds = new HashSet();
            Iterator i = parentClusterIds.iterator();
            while (i.hasNext()) {
                String parentClusterId = (String)i.next();
                String parentContextId = getContextName(parentClusterId);
                parentContextIds.add(parentContextId);
            }
            return parentContextIds;
        }
        return null;
    }

    /**
     * DEFAULT_CONTEXT is returned unchanged instead of being looked up in the blueprint. clusterId
     * must not be null, since equals is called on it.
     */
    public String getContextName(String clusterId) {
        String contextName;
        if (aBlueprint == null) {
            return null;
        }
        if (clusterId.equals(ConstraintResult.DEFAULT_CONTEXT)) {
            contextName = clusterId;
        } else {
            contextName = aBlueprint.getContextName(clusterId);
        }
        return contextName;
    }


    /**
     * Results are cached per component id, and an empty cached set means "no parents", which is
     * returned as null. The set is put in the cache before it is filled, so the cache sees the
     * filled set. The first call returns a synchronized view and later calls return the cached set
     * itself.
     */
    public Collection getParentClusterIdsForComponent(Component aComponent) {
        if (aBlueprint == null) {
            return null;
        }
        HashSet parentClusterIds =
            (HashSet)componentToParentClusterIds.get(aComponent.getId());

        if (parentClusterIds != null) {
            if (parentClusterIds.size() == 0) {
                return null;
            }
            return parentClusterIds;
        } else {
            parentClusterIds = new HashSet();
            componentToParentClusterIds.put(aComponent.getId(),
                                            parentClusterIds);
        }
        Vector properties = aComponent.getProperties();
        Iterator i = properties.iterator();
        // Stops at the first property with a default value, returning no parents. Skips properties
        // whose clusters are null. At the first property with clusters, even an empty collection,
        // it collects the parent cluster id of each of its values and stops.
        while (i.hasNext()) {
            ModelProperty aProperty = (ModelProperty)i.next();
            SnapshotValue value =
                aBlueprint.getDefaultValue(aProperty.getID());
            if (value != null) {
                break;
            } else {
                Collection clusters =
                    aBlueprint.getClustersForValue(aProperty.getId());
                if (clusters == null) {
                    continue;
                }
                Collection bpValues =
                    aBlueprint.getValues(aProperty.getID());
                Iterator j = bpValues.iterator();
                while (j.hasNext()) {
                    SnapshotValue aValue = (SnapshotValue)j.next();
                    String parentClusterId = aValue.getParentClusterId();
                    if (parentClusterId == null) {
                        continue;
                    }
                    parentClusterIds.add(parentClusterId);
                }
                break;
            }
        }
        return (parentClusterIds.size() != 0 ?
                Collections.synchronizedSet(parentClusterIds) : null);
    }


    /**
     * For an option set, returns the properties of the option resolved for that cluster by
     * getOptionSetComponent. Returns an empty Vector, never null, when no option resolves.
     */
    public Vector getComponentProperties(Component aComponent, String clusterId) {
        Vector properties = null;
        if (aComponent instanceof OptionSet) {
            Component optionSetComponent =
                getOptionSetComponent(clusterId, (OptionSet)aComponent);
            if (optionSetComponent != null) {
                properties = optionSetComponent.getProperties();
            }
        } else {
            properties = aComponent.getProperties();
        }
        if (properties == null) {
            properties = new Vector();
        }
        return properties;
    }


    /**
     * Never returns null. A cluster component asked with a null clusterId gets an empty Vector.
     * Otherwise a component's checks are followed by its parent's, taken from the overlay when one
     * exists and from the model constraints when not.
     */
    public Vector getComponentConstraints(Component aComponent,
                                          String clusterId) {
        Vector constraints = null;
        if (anOverlay != null) {
            // For an option set, the resolved option's checks come first and the option set's own
            // checks are appended. If only the option set has checks, those alone are returned.
            if (aComponent instanceof OptionSet) {
                //overlays do not contain option set components only
                // option component
                Component optionSetComponent =
                    getOptionSetComponent(clusterId, (OptionSet)aComponent);
                if (optionSetComponent != null) {
                    constraints = anOverlay.getChecks(optionSetComponent);
                }
                Vector optionSetConstraints = anOverlay.getChecks(aComponent);

                if ((constraints != null) && (optionSetConstraints != null)) {
                    constraints.addAll(optionSetConstraints);
                } else if ((optionSetConstraints != null)) {
                    constraints = optionSetConstraints;
                }
            } else if ((!aComponent.isCluster()) || (clusterId != null)) {
                constraints = anOverlay.getChecks(aComponent);
                if (aComponent.getParent() != null) {
                    Component parentC = (Component)aComponent.getParent();
                    constraints.addAll(anOverlay.getChecks(parentC));
                }
            }
        } else {
            if ((!aComponent.isCluster()) || (clusterId != null)) {
                // Copied into a new Vector so that appending the parent's constraints leaves the
                // component's own list unchanged.
                constraints = new Vector(aComponent.getConstraints());
                if (aComponent.getParent() != null) {
                    Component parentC =
                        (Component)aComponent.getParent();
                    constraints.addAll(parentC.getConstraints());
                }
            }
        }
        if (constraints == null) {
            constraints = new Vector();
        }
        return constraints;
    }


    /**
     * With a null or default cluster, the option is only determined when exactly one option is
     * present; zero or several give null. With a real cluster, the cluster map is used, which
     * holds entries only after getClustersForComponent has run for this option set.
     */
    public Component getOptionSetComponent(String clusterId,
                                           OptionSet anOptionSet) {
        Component originalComponent = null;
        if (clusterId == null || clusterId.equals(ConstraintResult.DEFAULT_CONTEXT)) {
            Collection options = getOptions(anOptionSet);
            if (options.size() == 0) {
                return null;
            } else if (options.size() > 1) {
                return null;
            } else {
                Iterator j = options.iterator();
                originalComponent = (Component)j.next();
            }
        } else {
            originalComponent =
                    getOptionSetComponentForCluster(clusterId, anOptionSet);

        }
        return originalComponent;
    }


    /**
     * Always a new Vector: constraints from the overlay's extension for this property first, then
     * the property's own.
     */
    public Vector getPropertyConstraints(ModelProperty aProperty) {
        Vector ret = new Vector();
        if (anOverlay != null) {
            Overlay.ModelPropertyExtension ext =
                anOverlay.getModelPropertyExtensionById(aProperty.getId());
            if (ext != null) {
                ret.addAll(ext.getConstraints());
            }
        }
        ret.addAll(aProperty.getConstraints());
        return ret;
    }


    /**
     * Returns an empty list before setEvalResult, so populateOverlayEvaluatedErrors adds nothing
     * in that case.
     */
    public List<ConstraintResult> getAllConstraintsResults() {
        if (evalResult == null) {
            return new ArrayList<ConstraintResult>();
        }
        return evalResult.getAllConstraintResults();
    }

    public String getStringConstraintResult(ModelConstraint constraint, String clusterId) {
        String sResult = CONSTRAINT_NOT_EVALUATED;
        ConstraintResult cResult = null;

        if (evalResult != null) {
            // A null cluster means the default context, so results stored under DEFAULT_CONTEXT
            // are found.
            if (clusterId == null) {
                clusterId = ConstraintResult.DEFAULT_CONTEXT;
            }
            cResult =
                    evalResult.getConstraintResult(constraint.getID(), clusterId);
        }

        if (cResult != null) {
            sResult = cResult.getResult();
        }
        return sResult;
    }

    /**
     * Defaults to 4 when nothing has been evaluated or no result exists for this constraint and
     * cluster. Because addConstraintResultInfo counts state 4, such constraints are counted as
     * failures there.
     */
    public int getConstraintResultState(ModelConstraint constraint, String clusterId) {
        int state = 4;
        ConstraintResult cResult = null;
        if (evalResult != null) {
            if (clusterId == null) {
                clusterId = ConstraintResult.DEFAULT_CONTEXT;
            }
            cResult =
                    evalResult.getConstraintResult(constraint.getID(), clusterId);
        }
        if (cResult != null) {
            state = cResult.getState();
        }
        return state;
    }


    /**
     * Unlike its siblings, this does not check evalResult for null and does not replace a null
     * context, so setEvalResult must have been called first.
     */
    public ConstraintResult getConstraintResult(ModelConstraint constraint,
                                                String contextName) {
        return evalResult.getConstraintResult(constraint.getID(),
                                              contextName);
    }


    /**
     * Never returns null; a missing evaluation or result gives an empty list.
     */
    public List getActions(ModelConstraint constraint, String clusterId) {
        List actions = null;
        ConstraintResult cResult = null;
        if (evalResult != null) {
            if (clusterId == null) {
                clusterId = ConstraintResult.DEFAULT_CONTEXT;
            }
            cResult =
                    evalResult.getConstraintResult(constraint.getID(), clusterId);
        }

        if (cResult != null) {
            actions = cResult.getActions();
        }
        if (actions == null)
            actions = new ArrayList();
        return actions;
    }


    /**
     * Linear search by action ID over getActions; returns null when no action matches.
     */
    public ModelAction getAction(ModelConstraint constraint,
                                 String clusterId, String actionId) {
        List actions = getActions(constraint, clusterId);
        if (actions != null) {
            Iterator i = actions.iterator();
            while (i.hasNext()) {
                ModelAction action = (ModelAction)i.next();
                if (action.getID().equals(actionId)) {
                    return action;
                }
            }
        }
        return null;
    }


    /**
     * Recomputed on each call: the top-level components of the overlay (or of the model without
     * one), minus optional components that discovery found missing, with non-clustered option sets
     * resolved. Optional components and non-clustered option sets need a blueprint, because the
     * filter and the resolution both read it.
     */
    public Vector getComponents() {

        Vector allComponents = null;

        if (anOverlay != null) {
            allComponents = anOverlay.getComponents();
        } else {
            allComponents = aModel.getComponents();
        }

        allComponents = filterNonExistingOptionalComponents(allComponents);

        allComponents = resolveOptionSets(allComponents);
        return allComponents;
    }

    /**
     * The table is built once from the pre-order list of all components, from the overlay if
     * present. Components added later are not seen, and an unknown id returns null.
     */
    public String getComponentName(String componentId) {
        if (idNameTable == null) {
            idNameTable = new Hashtable();
            Vector allComponents = null;
            if (anOverlay != null) {
                allComponents = anOverlay.getAllComponentsPreOrder();
            } else {
                allComponents = aModel.getAllComponentsPreOrder();
            }
            Iterator it = allComponents.iterator();
            while (it.hasNext()) {
                Component c = (Component)it.next();
                idNameTable.put(c.getId(), c.getName());
            }
        }
        return (String)idNameTable.get(componentId);

    }

    /**
     * Falls back to returning the id itself when the lookup finds nothing that is a ModelElement,
     * null included, or throws anything.
     */
    public String getPropertyName(String propertyId) {
        try {
            Object element = this.aModel.getElementWithID(propertyId);
            if (!(element instanceof ModelElement)) {
                // if it is not a ModelElement, this has to be a property id.
                // return as is.
                return propertyId;
            }

            ModelElement me = (ModelElement)element;
            return me.getName();

        } catch (Throwable t) {
            return propertyId;
        }
    }


    /**
     * On first call, builds two tables in one pass over all components in pre-order. A property
     * name keeps the first name seen, but the property-to-component entry is overwritten, so a
     * property held by several components maps to the last one in pre-order.
     */
    public String getComponentNameForProperty(String propertyId) {
        if (propertyIdComponentNameTable == null) {
            propertyIdComponentNameTable = new Hashtable();
            Vector allComponents = null;
            if (anOverlay != null) {
                allComponents = anOverlay.getAllComponentsPreOrder();
            } else {
                allComponents = aModel.getAllComponentsPreOrder();
            }
            // The empty component table is already assigned at this point, so after this early
            // return every later call also returns null.
            if (allComponents == null) {
                return null;
            }

            if (propertyIdNameTable == null) {
                propertyIdNameTable = new Hashtable();
            }

            Iterator it = allComponents.iterator();
            while (it.hasNext()) {
                Component c = (Component)it.next();
                Vector allProperties = c.getProperties();
                if (allProperties == null) {
                    continue;
                }
                Iterator it2 = allProperties.iterator();
                while (it2.hasNext()) {
                    ModelProperty prop = (ModelProperty)it2.next();
                    if (propertyIdNameTable.get(prop.getId()) == null) {
                        propertyIdNameTable.put(prop.getId(),
                                                prop.getName());
                    }
                    propertyIdComponentNameTable.put(prop.getId(),
                                                     c.getName());
                }
            }
        }
        return (String)propertyIdComponentNameTable.get(propertyId);

    }

    /**
     * Keeps getComponents order and only the components for which isCluster is true.
     */
    public Vector getClusteredComponents() {
        Vector clusteredComponents = new Vector();
        Iterator it = getComponents().iterator();
        while (it.hasNext()) {
            Component component = (Component)it.next();
            if (component.isCluster()) {
                clusteredComponents.add(component);
            }
        }
        return clusteredComponents;
    }


    public int getNumComponents() {
        Vector allComponents = getComponents();
        return allComponents.size();
    }


    /**
     * A cluster id takes precedence. Without one, only the default context gives a value (the
     * default value), and any other context name gives null. contextName must be non-null whenever
     * clusterId is null.
     */
    public SnapshotValue getBlueprintValue(ModelProperty aProperty,
                                           String contextName, String clusterId) {
        if (aProperty == null) {
            return null;
        }
        SnapshotValue value = null;
        if (aBlueprint != null) {
            if (clusterId != null) {
                value =
                        aBlueprint.getValueWithClusterId(aProperty.getID(), clusterId);
            } else if (contextName.equals(ConstraintResult.DEFAULT_CONTEXT)) {
                value = aBlueprint.getDefaultValue(aProperty.getID());
            }
        }
        return value;
    }


    /**
     * Before evaluation the results read as no failure, no error and success.
     */
    public boolean getConstraintFailure(String clusterId,
                                        String modelElementId) {
        if (evalResult == null) {
            return false;
        }
        return evalResult.hasFailure(clusterId, modelElementId);
    }

    public boolean hasSuccess(String clusterId, String modelElementId) {
        if (evalResult == null) {
            return true;
        }
        return evalResult.hasSuccess(clusterId, modelElementId);
    }


    public boolean hasError(String clusterId, String modelElementId) {
        if (evalResult == null) {
            return false;
        }
        return evalResult.hasError(clusterId, modelElementId);
    }


    /**
     * Errors are derived on every call, so a second call adds the new result's errors to those
     * already collected.
     */
    public void setEvalResult(EvaluationResult evalResult) {
        this.evalResult = evalResult;
        populateOverlayEvaluatedErrors();
    }


    public boolean isSaveEvaluatedModelRequired() {
        return saveEvaluatedModel;
    }


    public void setSaveEvaluatedModelRequired(boolean saveEvaluatedModel) {
        this.saveEvaluatedModel = saveEvaluatedModel;
    }


    /**
     * Keeps, in pre-order, each component that has at least one property with non-empty clusters
     * or a default value in the blueprint. The blueprint must be set, because it is read without a
     * null check.
     */
    public Collection getOptions(OptionSet optionSet) {
        //only present options are returned
        List validComponents = new ArrayList();
        Vector options = optionSet.getAllComponentsPreOrder();
        Iterator i = options.iterator();
        while (i.hasNext()) {
            Component aPossibleOption = (Component)i.next();
            Vector properties = aPossibleOption.getProperties();
            Iterator j = properties.iterator();
            while (j.hasNext()) {
                ModelProperty aProperty = (ModelProperty)j.next();
                Collection clusters =
                    aBlueprint.getClustersForValue(aProperty.getID());
                if (clusters != null) {
                    if (clusters.size() > 0) {
                        validComponents.add(aPossibleOption);
                        break;
                    }
                }
                SnapshotValue bpValue =
                    aBlueprint.getDefaultValue(aProperty.getId());
                if (bpValue != null) {
                    validComponents.add(aPossibleOption);
                    break;
                }
            }
        }
        return validComponents;
    }


    /**
     * Same precedence as getBlueprintValue: an error for the cluster when one is given, the
     * default error for the default context, and otherwise null.
     */
    public SnapshotError getBlueprintError(String contextName,
                                           String clusterId,
                                           ModelElement anElement) {
        SnapshotError error = null;
        if (clusterId != null) {
            error =
                    aBlueprint.getErrorWithClusterId(anElement.getId(), clusterId);
        } else if (contextName.equals(ConstraintResult.DEFAULT_CONTEXT)) {
            error = aBlueprint.getDefaultError(anElement.getId());
        }
        return error;
    }


    /**
     * The answer is cached per component id, so later snapshot changes are not seen. Only errors
     * on the component element itself are checked, not errors on its properties.
     */
    public boolean componentHasBlueprintErrors(Component aComponent) {
        Boolean componentHasError =
            (Boolean)componentAccessErrors.get(aComponent.getId());
        if (componentHasError != null) {
            return componentHasError.booleanValue();
        }
        Collection clusters = getClustersForComponent(aComponent);
        //error is set to true if the component has a snapshot error
        // in any of its clusters
        boolean hasError = false;
        // Checks each cluster and stops at the first error. The context id passed along is ignored
        // by getBlueprintError, because clusterId is non-null.
        if (clusters != null) {
            Iterator i = clusters.iterator();
            while (i.hasNext()) {
                String clusterId = (String)i.next();
                SnapshotError error =
                    getBlueprintError(aBlueprint.getContextIdForClusterId(clusterId),
                                      clusterId, aComponent);
                if (error != null) {
                    hasError = true;
                    break;
                }
            }
        } else {
            SnapshotError error =
                getBlueprintError(ConstraintResult.DEFAULT_CONTEXT, null,
                                  aComponent);
            if (error != null) {
                hasError = true;
            }
        }
        componentAccessErrors.put(aComponent.getId(),
                                  new Boolean(hasError));
        return hasError;
    }

    /**
     * Uses the same property set as getComponentProperties, so for an option set only the option
     * resolved for the cluster is checked.
     */
    private boolean checkPropertyErrors (Component aComponent, String contextName, String clusterId) {
        Vector properties = getComponentProperties (aComponent, clusterId);
        boolean hasError = false;
        Iterator i = properties.iterator();
        while (i.hasNext()) {
            ModelProperty aProperty = (ModelProperty)i.next();
            if (getBlueprintError (contextName, clusterId, aProperty) != null) {
                hasError = true;
                break;
            }
        }
        return hasError;
    }

    /**
     * Plain components, and option sets without clusters, are asked for constraints with
     * DEFAULT_CONTEXT. A non-null cluster argument lets cluster components return their checks.
     * Option sets with clusters are asked once per cluster.
     */
    public ComponentConstraintFailures getComponentConstraintFailures() {
        ComponentConstraintFailures ccFailures =
            new ComponentConstraintFailures();
        Vector allComponents = getComponents();
        Iterator i = allComponents.iterator();
        while (i.hasNext()) {
            Component aComponent = (Component)i.next();
            // For an option set this call fills the cluster map, which getComponentConstraints
            // then needs to resolve the option for each cluster.
            Collection clusters = getClustersForComponent(aComponent);
            if ((clusters == null) || (!(aComponent instanceof OptionSet))) {
                Collection componentConstraints =
                    getComponentConstraints(aComponent,
                                            ConstraintResult.DEFAULT_CONTEXT);
                countConstraintFailures(componentConstraints,
                                        ccFailures);
            } else {
                Iterator j = clusters.iterator();
                while (j.hasNext()) {
                    String clusterId = (String)j.next();
                    Collection componentConstraints =
                        getComponentConstraints(aComponent, clusterId);
                    countConstraintFailures(componentConstraints, ccFailures);
                }
            }
        }
        return ccFailures;
    }


    /**
     * Only constraints whose element is a Component count. Options of an option set that are not
     * present in the blueprint are skipped. Otherwise one state check is made per cluster of the
     * constrained component, or one with a null cluster, which is read as the default context.
     */
    private void countConstraintFailures(Collection constraints,
                                         ComponentConstraintFailures ccFailures) {
        Iterator i = constraints.iterator();
        while (i.hasNext()) {
            ModelConstraint mc = (ModelConstraint)i.next();
            ModelElement me = mc.getModelElement();
            if (me instanceof Component) {
                Component aComponent = (Component)me;
                //do not include any invalid options components
                Component parentComponent =
                    (Component)aComponent.getParent();
                boolean validOption = false;
                if (parentComponent instanceof OptionSet) {
                    Collection options =
                        getOptions((OptionSet)parentComponent);
                    Iterator j = options.iterator();
                    while (j.hasNext()) {
                        Component anOption = (Component)j.next();
                        if (anOption.getID().equals(aComponent.getID())) {
                            validOption = true;
                        }
                    }
                    if (!validOption) {
                        continue;
                    }
                }
                Collection clusters =
                    getClustersForComponent(aComponent);
                if (clusters != null) {
                    // If multi clusters are defined for a component
                    // add one failure per cluster.
                    Iterator j = clusters.iterator();
                    while (j.hasNext()) {
                        String clusterId = (String)j.next();
                        addConstraintResultInfo(aComponent, mc, clusterId,
                                                ccFailures);
                    }
                } else {
                    addConstraintResultInfo(aComponent, mc, null, ccFailures);
                }
            }
        }
    }


    /**
     * Example: component X with one constraint in clusters c1 and c2, both in state 4, adds 2 to
     * the failure count but 1 failed component.
     */
    private void addConstraintResultInfo (Component aComponent,
                                          ModelConstraint mc, String clusterId,
                                          ComponentConstraintFailures ccFailures) {
        int crState = getConstraintResultState (mc, clusterId);

        if (crState == 4) {
            ccFailures.addFailedComponent(aComponent);
            ccFailures.addFailure();
        }
    }


    /**
     * The failure count grows once per failing constraint and cluster, while components are stored
     * by id, so each is counted once.
     */
    public static class ComponentConstraintFailures {
        private int numFailures;
        private Set failedComponents = new HashSet();

        public int getNumFailures() {
            return numFailures;
        }

        public int getNumFailedComponents() {
            return failedComponents.size();
        }

        public void addFailure() {
            numFailures++;
        }


        public void addFailedComponent(Component aComponent) {
            failedComponents.add(aComponent.getId());
        }
    }

    /**
     * Components that are not option sets, or that do not allow nesting, pass unchanged, and so do
     * clustered option sets. A non-clustered option set is replaced by the option the discovered
     * model resolves it to. If none resolves, it is kept only when one of its options has snapshot
     * errors, and is otherwise dropped.
     */
    private Vector resolveOptionSets(Vector components) {
        Vector ret = new Vector();
        Iterator it = components.iterator();
        while (it.hasNext()) {
            Component c = (Component)it.next();
            if (!c.allowsNested() || (!(c instanceof OptionSet))) {
                ret.add(c);
            } else {
                OptionSet os = (OptionSet)c;
                if (os.isCluster()) {
                    ret.add(os);
                } else {
                    Component resolvedC =
                        discoveredModel.resolveNonClusteredOptionSet(os);
                    if (resolvedC != null) {
                        ret.add(resolvedC);
                    } else if (snapshotErrorsExistOnOptions(os)) {
                        ret.add(os);
                    }
                }
            }
        }
        return ret;
    }


    /**
     * This method is used to determine if an OptionSet needs to
     * be included in the rendering of the evaluated model. If no
     * errors are found for any options, a determination can't be
     * made on whether or not the option set was resolved.
     * @param os
     * @return true if any of the options on the option set have errors.
     */
    private boolean snapshotErrorsExistOnOptions(OptionSet os) {
        Vector options = os.getOptions();
        Iterator i = options.iterator();
        while (i.hasNext()) {
            OptionSet.Option anOption = (OptionSet.Option)i.next();
            Component optionComponent = anOption.getComponent();
            if (componentHasBlueprintErrors(optionComponent)) {
                return true;
            }
        }
        return false;
    }


    /**
     * An optional component is dropped when any of its snapshot states has discovery state 7. One
     * with no states is kept. Non-optional components are always kept, and order is preserved.
     */
    private Vector filterNonExistingOptionalComponents(Vector allComponents) {
        Vector components = new Vector();
        Iterator itr = allComponents.iterator();

        while (itr.hasNext()) {
            Component component = (Component)itr.next();
            if (component.isOptional()) {

                Collection states = aBlueprint.getStates(component.getId());
                boolean present = true;
                Iterator innerItr = states.iterator();
                while (innerItr.hasNext()) {
                    SnapshotState state = (SnapshotState)innerItr.next();
                    if (state.getDiscoveryState() == 7) {
                        present = false;
                        break;
                    }
                }
                if (present) {
                    components.add(component);
                }

            } else {
                components.add(component);
            }
        }
        return components;
    }

    /**
     * Orders cluster ids by their context id strings. Each cluster must map to a non-null context
     * id, since compareTo is called on it. Clusters in the same context compare equal, and
     * Collections.sort is stable, so they keep their input order.
     */
    public static class CompareClusterIds implements Comparator {
        Snapshot aBlueprint;

        public CompareClusterIds(Snapshot aBlueprint) {
            this.aBlueprint = aBlueprint;
        }

        @Override
        public int compare(Object o1, Object o2) {
            String clusterId1 = (String)o1;
            String clusterId2 = (String)o2;

            String contextId1 =
                aBlueprint.getContextIdForClusterId(clusterId1);
            String contextId2 =
                aBlueprint.getContextIdForClusterId(clusterId2);
            return contextId1.compareTo(contextId2);
        }

    }

    /**
     * @return the id
     */
    public long getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * @return the dateCreated
     */
    public Date getDateCreated() {
        return dateCreated;
    }

    /**
     * @param dateCreated the dateCreated to set
     */
    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    /**
     * @return the evaluatedErrors
     */
    public Set getEvaluatedErrors() {
        return this.evaluatedErrors;
    }

    /**
     * @param evaluatedErrors the evaluatedErrors to set
     */
    public void setEvaluatedErrors(Set evaluatedErrors) {
        // Replacing the set discards the discovery errors collected in the constructor, and the
        // flag stops setEvalResult from adding evaluation errors to the new set.
        errorsPopulatedExternally= true;

        this.evaluatedErrors = evaluatedErrors;
    }

    /**
     * @param evaluatedError the evaluatedError to add.
     */
    public void addEvaluatedErrors(EvaluatedError evaluatedError) {
        // Adds to whichever set is current, including one supplied through setEvaluatedErrors.
        this.evaluatedErrors.add(evaluatedError);
    }

    /**
     * Populate evaluatedErrors collection with Errors from the evaluation phase.
     */
    private void populateOverlayEvaluatedErrors() {
        if (errorsPopulatedExternally) {
            return;
        }
        // For each constraint result, add a check result (the first type of EvaluatedError).
        for (ConstraintResult constraintResult : getAllConstraintsResults()) {

            EvaluatedError evalError;
            if (constraintResult.getErrorType() != null) {
                // only add this type of error if there was an error stage failure.
                evalError = new EvaluatedError();
                evalError.setErrorStage("Evaluation");
                evalError.setElementID(constraintResult.getConstraintId());
                evalError.setClusterID(constraintResult.getClusterId());
                evalError.setContextID(constraintResult.getContext());
                evalError.setElementName(constraintResult.getConstraint().getName());
                evalError.setComponentName(constraintResult.getComponentName());
                evalError.setErrorMessage(constraintResult.getMessage());
                evalError.setErrorType(constraintResult.getErrorType());
                evalError.setElementState(constraintResult.getStateString());
                addEvaluatedErrors(evalError);
            }


            // For evaluated actions, add evaluated errors - the second class of EvaluatedErrors.
            List<EvaluatedAction> evalActions = constraintResult.getEvaluatedActions();

            // Errors are matched per action, so an error whose ID matches two evaluated actions is
            // copied twice; each error's element ID must be non-null.
            if (evalActions != null) {
                for (EvaluatedAction evalAction : evalActions) {
                    List<EvaluatedError> actionErrors = constraintResult.getEvaluatedErrors();
                    if (actionErrors != null) {
                        // match errors to the action they belong to.
                        for (EvaluatedError actionError : actionErrors) {
                            if (actionError.getElementID().equals(evalAction.getModelActionID())) {
                                evalError = new EvaluatedError();
                                evalError.setErrorStage("Action");
                                evalError.setElementID(actionError.getElementID());
                                evalError.setClusterID(actionError.getClusterID());
                                evalError.setContextID(actionError.getContextID());
                                evalError.setElementName(actionError.getElementName());
                                evalError.setComponentName(actionError.getComponentName());
                                evalError.setErrorMessage(actionError.getErrorMessage());
                                evalError.setErrorType(actionError.getErrorType());
                                evalError.setElementState(actionError.getElementState());
                                addEvaluatedErrors(evalError);
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Populate empty evaluatedErrors collection with Errors from the discovery
     * phase.
     */
    private void populateDiscoveryEvaluatedErrors() {
        // This runs only from the constructor, where the flag is still false, so it returns early
        // only when called after setEvaluatedErrors.
        if (errorsPopulatedExternally) {
            return;
        }
        if (this.getBlueprint()!= null) {
            Collection<SnapshotError> snapshotErrors = this.getBlueprint().getAllErrors();
            if (snapshotErrors!= null) {
                for(SnapshotError snapErr : snapshotErrors) {
                    EvaluatedError evalError = new EvaluatedError();
                    evalError.setErrorStage("Discovery");
                    evalError.setElementID(snapErr.getModelReferenceId());

                    evalError.setClusterID(snapErr.getClusterId());
                    evalError.setContextID(snapErr.getContextId());
                    EcoModel model = this.getModel();
                    this.setErrorComponentNames(model, snapErr, evalError);

                    // The text is built from the error's message and arguments with the default
                    // locale, then passed through DiscoveryScriptResolver.fromId together with the
                    // model.
                    String errorMessage = I18NResourceUtil.generateMessage(snapErr.getErrorMessage(),
                            EcosystemGlobals.INSTRUMENTATION_STRINGS, Locale.getDefault(), snapErr.getErrorMessageArguments());
                    StringBuffer errorMsgPlus = new StringBuffer(DiscoveryScriptResolver.newInstance().fromId(this.getModel(), errorMessage));
                    Properties addInfo = snapErr.getAdditionalInfo();
                    if (addInfo != null) {
                        // Additional info is appended as " (", then " key=value " per entry, then
                        // ")", so {host=h1} gives "message ( host=h1 )". Entry order follows the
                        // Properties key set.
                        errorMsgPlus.append(" (");
                        // Additional information about the error.
                        Iterator itAddInfo = addInfo.keySet().iterator();
                        while (itAddInfo.hasNext()) {
                            String aiKey = (String)itAddInfo.next();
                            String aiValue = (String)addInfo.get(aiKey);
                            // When "cmd" occurs after index 2, the value is cut two characters
                            // before it. For "abc, cmd=x", "cmd" is at index 5 and "abc" remains.
                            if (aiValue.indexOf("cmd") > 2) {
                                aiValue = aiValue.substring(0, aiValue.indexOf("cmd")-2);
                            }
                            errorMsgPlus.append(" "+aiKey+"="+aiValue+" ");
                        }
                        errorMsgPlus.append(")");
                    }

                    evalError.setErrorMessage(errorMsgPlus.toString());

                    if (snapErr.getStackTraceElements() != null) {
                        // If we have a stack trace, add it to the errors.
                        StringBuffer stackTrace = new StringBuffer();
                        List stackTraceElements = snapErr.getStackTraceElements();
                        Iterator iter = stackTraceElements.iterator();
                        while (iter.hasNext()) {
                            String element = (String)iter.next();
                            stackTrace.append(element);
                            stackTrace.append("\n"); 
                        }
                        // Stack lines are joined with newlines, capped at 4000 characters and
                        // stored as the message arguments rather than the message.
                        evalError.setErrorMessageArguments(stackTrace.length() > 4000 ? stackTrace.toString().substring(0, 4000) : stackTrace.toString());
                    }


                    evalError.setErrorType(snapErr.getErrorType());
                    evalError.setElementState(snapErr.getStateString());

                    this.addEvaluatedErrors(evalError);

                }
            }
        }
    }

    /**
     * A component gives only the component name. A property gives its element name and the name of
     * the first top-level model component that contains it. Anything else non-null, including a
     * property no top-level component contains, gets its toString as component name.
     */
    private void setErrorComponentNames(EcoModel model,
                                        SnapshotError snapshotError,
                                        EvaluatedError evalError) {
        Object modelElement =
            model.getElementWithID(snapshotError.getModelReferenceId());
        if (modelElement instanceof Component) {
            Component c = (Component)modelElement;
            evalError.setComponentName(c.getName());
            // Returning here keeps the component name from being overwritten by the toString
            // fallback below.
            return;
        } else if (modelElement instanceof ModelProperty) {
            ModelProperty p = (ModelProperty)modelElement;
            String propertyName = this.getPropertyName(snapshotError.getModelReferenceId());
            evalError.setElementName(propertyName);

            Iterator it = model.getComponents().iterator();
            while (it.hasNext()) {
                Component c = (Component)it.next();
                if (c.containsProperty(p)) {
                    evalError.setComponentName(c.getName());
                    return;
                }
            }
        }
        if (modelElement != null) {
            // Do this after attempt to look up the component above.
            evalError.setComponentName(modelElement.toString());
        }
    }


}
