package motive.ecosystem.discovery.directives;

import motive.ecosystem.discovery.DirectiveSet;

/**
 * A directive used to tie in an DiscoveryDirective with a SelectorDirective
 */
public class SelectorDirective extends AbstractDirective {
    /**
     * The discovery directive held by this selector.
     */
    protected DiscoveryDirective discoveryDirective;

    /**
     * Return the discoveryDirective held by this selector
     */
    public DiscoveryDirective getDiscoveryDirective() {
        return discoveryDirective;
    }

    /**
     * Set the discoveryDirective held by this selector
     */
    public void setDiscoveryDirective(DiscoveryDirective directive) {
        // The directive must not be null. It takes this selector as its parent and the current
        // directive set.
        this.discoveryDirective = directive;
        directive.setParent(this);
        directive.setDirectiveSet(directiveSet);
    }

    public void setDirectiveSet(DirectiveSet directiveSet) {
        // Keeps the held discovery directive in the same directive set as this selector.
        super.setDirectiveSet(directiveSet);

        if (discoveryDirective != null) {
            discoveryDirective.setDirectiveSet(directiveSet);
        }
    }
}
