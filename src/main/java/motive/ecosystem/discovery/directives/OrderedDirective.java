package motive.ecosystem.discovery.directives;

import motive.ecosystem.EcoModel;
import motive.ecosystem.discovery.DirectiveGenerationException;
import motive.ecosystem.discovery.DirectiveSet;

/**
 * This interface defines a directive that can be ordered for
 * processing by directive processors.
 */
public interface OrderedDirective extends Directive {

    /**
     * Return an array of all <code>DiscoveryDirective</code> instances referenced by this
     * general instance.
     */
    DiscoveryDirective[] getReferences(EcoModel model, DirectiveSet directiveSet);

    /**
     * Returns the unique id of this OrderedDirective.
     */
    String getOrderingId();

    /**
     * Return an array of all <code>OrderedDirective</code> instances that are referenced by this
     * general instance, and this given <code>OrderedDirective</code> instance is to be resolved after
     * the referenced directives are.
     */
    OrderedDirective[] getSiblingReferences(EcoModel model, DirectiveSet directiveSet);

    /**
     * Check this directive to ensure that all of its references are intact with this directive set,
     * throwing an exception if there is a problem.
     */
    void checkReferences(EcoModel model, DirectiveSet directiveSet) throws DirectiveGenerationException;

    /**
     * Returns this OrderedDirective's weight, or null if it does not have a weight.
     */
    Integer getWeight();
}
