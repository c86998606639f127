package motive.ecosystem.discovery.directives;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import motive.ecosystem.CommandScript;
import motive.ecosystem.Component;
import motive.ecosystem.DiscoveryScriptResolver;
import motive.ecosystem.EcoModel;
import motive.ecosystem.InvalidPropertyReferenceException;
import motive.ecosystem.ModelProperty;
import motive.ecosystem.ScriptResolver;
import motive.ecosystem.SnapshotValue;
import motive.ecosystem.discovery.DirectiveSet;
import motive.logging.Log;
import motive.utilities.RootModel;

/**
 * A request to run a specific {@link motive.ecosystem.CommandScript}, gather
 * its results and return them to the appropriate {@link motive.ecosystem.Component}.
 * <p/>
 * Note: The "parent" property of this class is the {@link ComponentDirective}
 * where this directive originated.
 */
public class DiscoveryDirective extends RootModel implements OrderedDirective {
    /**
     * Log records
     */
    private static final Log log = Log.getLog(DiscoveryDirective.class);

    public static final String SCOPE_INSTANCE = "instance";
    public static final String SCOPE_CLUSTER = "cluster";

    /**
     * The id of a ModelProperty that represents the command
     * that needs to be run.
     */
    protected String propertyId;

    /**
     * The id of a Compound that slaves this discovery attribute
     */
    protected String superPropertyId;

    /**
     * The src code (in pcode) that discovers the value of the property.
     */
    protected String src;

    /**
     * A list of DirectiveSet discoveryDirective keys for which values must be resolved
     */
    protected Vector requiredDataSources;

    /**
     * The datatype of the values returned from this command
     */
    protected ArrayList dataTypes;

    /**
     * The sessionId only if this data need not be persisted to
     * durable storage (but only used within the session).
     */
    protected String sessionId;

    /**
     * Any datum whose type is transient should not be persisted
     * to durable storage (but only used within the session).
     */
    protected boolean isTransient;

    /**
     * Whether the value should be encrypted
     */
    protected boolean isEncrypted;

    /**
     * This directive's parent
     */
    protected Directive parent;

    /**
     * This directive's weight
     */
    protected Integer weight;

    /**
     * Indicates whether this property has a particular scope (like cluster or instance,
     * in the case of a managed cluster.
     */
    protected String instanceScope;

    /**
     * A link back to the DirectiveSet
     */
    protected DirectiveSet directiveSet;

    /**
     * A cache that stores all discovery directives that are referenced by this one
     * using the <code>src</code> field.
     */
    protected DiscoveryDirective[] cachedReferences;

    /**
     * The target value for this specific discovery directive
     */
    protected Vector targetValues;

    /**
     * The key of the command script that is to be run to satisfy this DiscoveryDirective.
     */
    protected CommandScript.Key commandScriptKey;

    /**
     * Default constructor
     */
    public DiscoveryDirective() {
        // A directive built this way has no property id until setPropertyId is called; until then
        // getReferences returns an empty array and equals never matches it.
        this(null);
    }

    /**
     * All collections are created here, so the getters never return null unless a setter replaces
     * them.
     */
    public DiscoveryDirective(String propertyId) {
        setPropertyId(propertyId);
        this.requiredDataSources = new Vector();
        this.isTransient = false;
        this.isEncrypted = false;
        this.dataTypes = new ArrayList();
        targetValues = new Vector();
        // src is never null after construction; an empty string means the directive is not backed
        // by a command.
        if (src == null) setSrc("");
    }

    /**
     * Returns true if the discovery directive is backed by a command.
     */
    public boolean hasSrc() {
        return (src != null) && (src.length() > 0);
    }

    public String getSrc() {
        return src;
    }

    /**
     * References are parsed from src, so the cached references are dropped and getReferences
     * parses them again. Null is stored as "".
     */
    public void setSrc(String string) {
        this.src = string;
        if (src == null) {
            src = "";
        }

        cachedReferences = null;
    }

    public String getSuperPropertyId() {
        return superPropertyId;
    }

    public void setSuperPropertyId(String superPropertyId) {
        this.superPropertyId = superPropertyId;
    }

    public List getDataTypes() {
        return dataTypes;
    }

    /**
     * An index past the end gives null instead of throwing; a negative index still throws from
     * ArrayList.
     */
    public String getDataType(int index) {
        if (index >= dataTypes.size()) {
            return null;
        }
        return (String) dataTypes.get(index);
    }

    /**
     * Setting past the end pads the gap with nulls. Example: with one entry, index 3 adds nulls at
     * 1 and 2, then the value at 3, for a size of 4.
     */
    public void setDataType(int index, String string) {
        if (index < dataTypes.size()) {
            dataTypes.set(index, string);
            return;
        }
        while (index > dataTypes.size()) dataTypes.add(null);
        dataTypes.add(index, string);
    }

    public String getDataType() {
        return getDataType(0);
    }

    public void setDataType(String string) {
        setDataType(0, string);
    }

    public String getPropertyId() {
        return propertyId;
    }

    public void setPropertyId(String string) {
        propertyId = string;
    }

    /**
     * Insertion order is kept and duplicates are not filtered.
     */
    public void addRequiredDataSource(String dirKey) {
        this.requiredDataSources.add(dirKey);
    }

    public Vector getRequiredDataSources() {
        return requiredDataSources;
    }

    /**
     * The vector is stored as given, not copied, so later changes by the caller show up here.
     */
    public void setRequiredDataSources(Vector vector) {
        requiredDataSources = vector;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Determines whether this discovery directive is transient. A transient
     * value should NOT be persisted to durable storage (but only used within
     * the given session).
     */
    public boolean isTransient() {
        return isTransient;
    }

    public void setTransient(boolean isTransient) {
        this.isTransient = isTransient;
    }

    public void setIsEncrypted(boolean encrypt) {
        this.isEncrypted = encrypt;
    }

    /**
     * Determines whether the value returned from this discovery directive
     * should be stored in encrypted format.
     */
    public boolean isEncrypted() {
        return isEncrypted;
    }

    /**
     * Return the ModelProperty that is identified by this discovery directive.
     *
     * @param model An instance of the ecological model.
     */
    public ModelProperty findAssociatedProperty(EcoModel model) {
        // Look up a property with the specified id
        ModelProperty prop = (ModelProperty) model.getElementWithID(propertyId);

        return prop;
    }

    /**
     * Return the Component of the nearest enclosing ComponentDirective,
     * or null if there is none.
     */
    public Component findAssociatedParentComponent(EcoModel model) {
        // Ascend up the ladder
        // of directives until we find a parent ComponentDirective
        Directive parent = getParent();

        // Walks up through any kind of directive, such as a ParameterDirective or
        // SelectorDirective, and stops at the nearest ComponentDirective.
        ComponentDirective cdir = null;
        while (parent != null) {
            if (parent instanceof ComponentDirective) {
                cdir = (ComponentDirective) parent;
                break;
            }
            parent = parent.getParent();
        }

        // Null when no ancestor is a ComponentDirective, for example on a directive that has no
        // parent yet.
        if (cdir == null) return null;

        // We found the parent component
        Component c = (Component) model.getElementWithID(cdir.getComponentId());
        return c;
    }

    /**
     * References for a discovery directive are only the sibling discovery directives
     * that this DiscoveryDirective references.
     */
    public OrderedDirective[] getSiblingReferences(EcoModel model, DirectiveSet set) {
        // May throw RuntimeException, as getReferences does.
        DiscoveryDirective[] ref = getReferences(model, set);

        // Only check for siblings
        Collection siblings = set.findSiblingsFor(model, this);
        new HashSet(siblings);

        // We want to return an array of the sibling that is referenced
        List siblingRef = new Vector();
        // Keeps the order of getReferences and drops every reference that is not a sibling, such
        // as one to a parent's directive.
        for (int i = 0; i < ref.length; i++) {
            DiscoveryDirective c = ref[i];
            if (siblings.contains(c)) {
                siblingRef.add(c);
            }
        }
        return (OrderedDirective[]) siblingRef.toArray(new OrderedDirective[siblingRef.size()]);
    }

    /**
     * Get all the other DiscoveryDirective objects referenced in pcode that this
     * DiscoveryDirective must have prior to running.
     * This discoveryDirective is referenced to discover properties listed
     * in this expression. These include both sibling and parent references,
     * or any reference included in this expression. It is up to referential integrity
     * checking to confirm that referenced siblings are siblings and parent
     * discovery directives are parent DiscoveryDirectives.
     * @throws RuntimeException if the parent component or a referenced
     * discovery directive cannot be found, or the src cannot be resolved.
     */
    public DiscoveryDirective[] getReferences(EcoModel model, DirectiveSet set) {
        // Only setSrc clears this cache. Changing the parent, property id or directive set
        // afterwards does not.
        if (cachedReferences != null) return cachedReferences;
        // This empty result is not cached, so it is built again on each call.
        if (propertyId == null) return new DiscoveryDirective[0];

        // The parent component is the scope in which the property ids in src are resolved.
        Component parentComponent = findAssociatedParentComponent(model);
        if (parentComponent == null) {
            throw new RuntimeException("Could not find parent component with property " + propertyId);
        }
        List refProps = new ArrayList();

        ScriptResolver sr = DiscoveryScriptResolver.newInstance();
        sr.allowBadIds();
        try {
            sr.toId(model, getSrc(), parentComponent, refProps);
        } catch (InvalidPropertyReferenceException ipre) {
            // Rethrown unchecked, so callers through the OrderedDirective interface need not
            // declare the checked exception.
            throw new RuntimeException(ipre.getMessage());
        }

        List ret = new ArrayList();

        // Referenced directives are looked up in this directive's own DirectiveSet
        for (Iterator it = refProps.iterator(); it.hasNext();) {
            ModelProperty referredProp = (ModelProperty) it.next();
            DiscoveryDirective ddir = directiveSet.findCachedDiscoveryDirective(referredProp.getId());
            // A single unresolved reference aborts the whole call, and nothing is cached.
            if (ddir == null) {
                throw new RuntimeException("Could not find discovery directive with id " + referredProp.getId());
            } else {
                ret.add(ddir);
            }
        }
        // Every later call returns this same array instance.
        cachedReferences = (DiscoveryDirective[]) ret.toArray(new DiscoveryDirective[ret.size()]);

        return cachedReferences;
    }

    /**
     * Returns the property id, which identifies this directive for ordering.
     */
    public String getOrderingId() {
        return propertyId;
    }

    /**
     * Equality rests on propertyId alone and ignores every other field, so two directives for the
     * same property collapse into one in a set.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof DiscoveryDirective)) return false;
        DiscoveryDirective another = (DiscoveryDirective) obj;
        if (another.propertyId == null || this.propertyId == null) return false;
        return another.propertyId.equals(this.propertyId);
    }

    /**
     * Kept consistent with equals; a null id hashes to 0.
     */
    public int hashCode() {
        if (propertyId == null) return 0;
        else return propertyId.hashCode();
    }


    public Directive getParent() {
        return parent;
    }

    public void setParent(Directive parent) {
        this.parent = parent;
    }

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    public String getInstanceScope() {
        return instanceScope;
    }

    public void setInstanceScope(String instanceScope) {
        this.instanceScope = instanceScope;
    }

    /**
     * Determines whether this DataDirective yields an instance-scoped value.
     */
    public boolean hasInstanceScope() {
        // A null scope still counts as cluster scope in isInstanceScopePerCluster, so false here
        // does not rule out cluster scope.
        return (getInstanceScope() != null);
    }

    /**
     * Determines whether this DiscoveryDirective has an instance scope for
     * any instance in the cluster.
     */
    public boolean isInstanceScopePerInstance() {
        if (getInstanceScope() == null) return false;
        return getInstanceScope().equals(SCOPE_INSTANCE);
    }

    /**
     * Determines whether this DiscoveryDirective has an instance scope for
     * all instances of the cluster.
     */
    public boolean isInstanceScopePerCluster() {
        // Remember that if this property is not defined, cluster scope is implied
        if (getInstanceScope() == null) return true;
        // A value other than SCOPE_INSTANCE or SCOPE_CLUSTER makes both per-instance and
        // per-cluster checks false.
        return getInstanceScope().equals(SCOPE_CLUSTER);
    }

    public DirectiveSet getDirectiveSet() {
        return directiveSet;
    }

    public void setDirectiveSet(DirectiveSet directiveSet) {
        this.directiveSet = directiveSet;
    }

    public void checkReferences(EcoModel model, DirectiveSet directiveSet) {
        return;
    }

    /**
     * Returns the overriding target values for this DiscoveryDirective.
     */
    public Collection getTargetValues() {
        // This is a read-only view; changes made through add, remove or setTargetValues show
        // through it.
        return Collections.unmodifiableCollection(targetValues);
    }

    public SnapshotValue getTargetValue() {
        // When there are several values, callers must pick one by cluster with
        // getTargetValueWithClusterId.
        if (targetValues.size() > 1)
            throw new IllegalStateException("Default Target Values do not exist when multiple target values exist");
        if (targetValues.size() == 1) return (SnapshotValue) targetValues.iterator().next();
        return null;
    }

    public SnapshotValue getTargetValueWithClusterId(String clusterId) {
        // Look for a target value that belongs to the given cluster
        for (Iterator it = targetValues.iterator(); it.hasNext();) {
            SnapshotValue v = (SnapshotValue) it.next();
            // Values without a cluster id never match, and the first match wins.
            if (v.getClusterId() != null && v.getClusterId().equals(clusterId)) return v;
        }
        return null;
    }

    public void addTargetValue(SnapshotValue val) {
        targetValues.add(val);
    }

    public void removeTargetValue(SnapshotValue val) {
        // Removes only the first value equal to val.
        targetValues.remove(val);
    }

    /**
     * The contents are replaced in place, so views already returned by getTargetValues show the
     * new values.
     */
    public void setTargetValues(Collection inVal) {
        targetValues.clear();
        targetValues.addAll(inVal);
    }

    public CommandScript.Key getCommandScriptKey() {
        return commandScriptKey;
    }

    public void setCommandScriptKey(CommandScript.Key commandScriptKey) {
        this.commandScriptKey = commandScriptKey;
    }

    public boolean hasTargetValues() {
        return (!targetValues.isEmpty());
    }
}
