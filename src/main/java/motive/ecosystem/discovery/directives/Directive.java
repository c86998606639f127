/*
 * Declares the shared contract of every directive: it is serializable and links to a parent
 * directive and an owning DirectiveSet.
 */
package motive.ecosystem.discovery.directives;

import java.io.Serializable;

import motive.ecosystem.discovery.DirectiveSet;

public interface Directive
    extends Serializable
{
    public Directive getParent();
    public void setParent(Directive parent);

    public DirectiveSet getDirectiveSet();
    public void setDirectiveSet(DirectiveSet directiveSet);
}
