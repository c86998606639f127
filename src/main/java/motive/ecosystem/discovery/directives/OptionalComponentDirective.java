package motive.ecosystem.discovery.directives;

import motive.ecosystem.discovery.DirectiveSet;

/**
 * This directive is created for a Component whose isOptional property is true.
 */
public class OptionalComponentDirective extends AbstractDirective {
    /**
     * The discovery directive that discovers whether the owning component is required.
     */
    protected DiscoveryDirective discoveryDirective;

    /**
     * Return the discoveryDirective that discovers
     * whether the owning component is required
     */
    public DiscoveryDirective getDiscoveryDirective() {
        return discoveryDirective;
    }

    /**
     * Set the discoveryDirective that discovers whether the owning component is required
     */
    public void setDiscoveryDirective(DiscoveryDirective directive) {
        // The directive must not be null. It takes this directive as its parent and the current
        // directive set.
        this.discoveryDirective = directive;
        directive.setParent(this);
        directive.setDirectiveSet(directiveSet);
    }

    public void setDirectiveSet(DirectiveSet directiveSet) {
        // Keeps the child in the same directive set as this directive.
        super.setDirectiveSet(directiveSet);

        if (discoveryDirective != null) {
            discoveryDirective.setDirectiveSet(directiveSet);
        }
    }
}
