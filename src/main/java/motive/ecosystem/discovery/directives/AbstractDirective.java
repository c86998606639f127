/*
 * Base directive that stores a parent directive and the owning directive set. Subclasses may
 * override the setters, for example to pass the set on to child directives.
 */
package motive.ecosystem.discovery.directives;

import motive.ecosystem.discovery.DirectiveSet;

public abstract class AbstractDirective implements Directive {
	
	protected Directive parent;
	protected DirectiveSet directiveSet;
	
	public Directive getParent() {
		return parent;
	}
	
	public void setParent(Directive parent) {
		this.parent = parent;
	}

	public DirectiveSet getDirectiveSet() {
		return directiveSet;
	}

	public void setDirectiveSet(DirectiveSet directiveSet) {
		this.directiveSet = directiveSet;
	}
	
}
