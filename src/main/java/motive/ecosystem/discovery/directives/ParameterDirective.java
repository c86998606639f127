package motive.ecosystem.discovery.directives;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import motive.ecosystem.EcoModel;
import motive.ecosystem.discovery.DirectiveSet;

/**
 * This is a parameter given to the value providers in order for it to resolve
 * the owning DataSource.
 */


public class ParameterDirective implements OrderedDirective {

    /**
     * The discovery directives that must be run in order for the specified
     * parameters to be obtained.
     */
    protected DiscoveryDirective discoveryDirective;

    /**
     * The actual name of the parameter - used to pass in a value.
     */
    protected String name;

    /**
     * The datasource key that defines the owning DataSource.
     */
    protected String datasourceKey;

    /**
     * This directive's parent
     */
    protected Directive parent;

    /**
     * This directive's weight
     */
    protected Integer weight;

    /**
     * A link back to the DirectiveSet that contains the parent
     * <code>DataSourceDirective</code>.
     */
    protected DirectiveSet directiveSet;

    /**
     * Indicates whether the DiscoveryDirective referenced by this
     * ParameterDirective is part of a cluster (and has a value already)
     */
    private boolean isCached = false;


    /**
     * Return the DiscoveryDirective whose script will provide values
     * for this parameter.
     */
    public DiscoveryDirective getDiscoveryDirective() {
        return discoveryDirective;
    }

    /**
     * Set the DiscoveryDirective whose script will provide values
     * for this parameter.
     */
    public void setDiscoveryDirective(DiscoveryDirective directive) {
        // The directive must not be null. It takes this directive as its parent and the current
        // directive set.
        this.discoveryDirective = directive;
        directive.setParent(this);
        directive.setDirectiveSet(directiveSet);

        // Cache the discovery directive so we can always find it using
        // just the property id!
        if ((directiveSet != null) && (discoveryDirective != null)) {
            // Caching lets getReferences find it through findCachedDiscoveryDirective. If no set
            // is attached yet, setDirectiveSet does the caching later.
            directiveSet.cacheDiscoveryDirective(discoveryDirective);
        }
    }

    /**
     * Return the actual literal name of the parameter. What this
     * means is that if we have a script NOMS.somescript.pl -parname1 parvalue1 -parname2 parvalue2,
     * then we will have two ParameterDirectives - one for
     * parname1, and parvalue1, and the second for parname2 and parvalue2.
     */
    public String getName() {
        return name;
    }

    public void setName(String string) {
        name = string;
    }

    /**
     * Return the datasource key that qualifies the owning DataSource.
     */
    public String getDatasourceKey() {
        return datasourceKey;
    }

    public void setDatasourceKey(String string) {
        datasourceKey = string;
    }

    /**
     * Determines whether this ParameterDirective reference is already cached within
     * a given cluster.
     */
    public boolean isCached() {
        return isCached;
    }

    public void setCached(boolean isCached) {
        this.isCached = isCached;
    }


    /**
     * In the interest of making this identifiable, we will prepend the module
     * datasource keys to the DiscoveryDirective's ordering id.
     */
    public String getOrderingId() {
        // Example: datasource key "ds1" and property id "p7" give "ds1/p7". A null key yields
        // "null/p7".
        if (getDiscoveryDirective() == null) return null;
        return getDatasourceKey() + "/" + getDiscoveryDirective().getOrderingId();
    }

    /**
     * We must implements equals here so that directives can be compared
     * properly for recursion and so on.
     */
    public boolean equals(Object obj) {
        // Compared by ordering id, so parameters for the same property under different datasource
        // keys are not equal.
        if (!(obj instanceof ParameterDirective)) return false;
        ParameterDirective another = (ParameterDirective) obj;
        if (another.getOrderingId() == null || this.getOrderingId() == null) return false;
        return another.getOrderingId().equals(this.getOrderingId());
    }

    /**
     * We must implement hashCode here so that directives can be compared
     * properly for recursion and so on.
     */
    public int hashCode() {
        if (getOrderingId() == null) return 0;
        else {
            return getOrderingId().hashCode();
        }
    }

    /**
     * Return the Directive that contains this one.
     */
    public Directive getParent() {
        return parent;
    }

    public void setParent(Directive parent) {
        this.parent = parent;
    }

    /**
     * Returns all discovery directives referenced by the
     * discovery directive nested within this parameter directive.
     */
    public DiscoveryDirective[] getReferences(EcoModel model, DirectiveSet directiveSet) {
        if (getDiscoveryDirective() == null) return new DiscoveryDirective[0];
        return getDiscoveryDirective().getReferences(model, directiveSet);
    }

    /**
     * Returns the sibling ParameterDirective instances whose discovery
     * directives are referenced by this instance.
     */

    public OrderedDirective[] getSiblingReferences(EcoModel model, DirectiveSet directiveSet) {
        // Each referenced discovery directive is mapped back to its enclosing ParameterDirective,
        // and kept only when that parameter is a sibling of this one.
        DiscoveryDirective[] refDirs = getReferences(model, directiveSet);

        // Only check for siblings
        Collection siblings = directiveSet.findSiblingsFor(model, this);
        new HashSet(siblings);

        // We want to return an array of the sibling that is referenced
        List siblingRef = new Vector();
        for (int i = 0; i < refDirs.length; i++) {
            DiscoveryDirective ddir = refDirs[i];

            ParameterDirective cdir = (ParameterDirective) directiveSet.findParentDirectiveOfType(ParameterDirective.class, ddir);

            if (siblings.contains(cdir)) {
                // this is a sibling
                siblingRef.add(cdir);
            }
        }
        return (OrderedDirective[]) siblingRef.toArray(new OrderedDirective[siblingRef.size()]);
    }

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    public DirectiveSet getDirectiveSet() {
        return directiveSet;
    }

    public void setDirectiveSet(DirectiveSet directiveSet) {
        this.directiveSet = directiveSet;

        if (discoveryDirective != null) {
            discoveryDirective.setDirectiveSet(directiveSet);
            // Re-registers the child whenever a new set is attached, so lookups by property id
            // work in that set.
            if (directiveSet != null) directiveSet.cacheDiscoveryDirective(discoveryDirective);
        }
    }

    public void checkReferences(EcoModel model, DirectiveSet directiveSet) {
        return;
    }
}
