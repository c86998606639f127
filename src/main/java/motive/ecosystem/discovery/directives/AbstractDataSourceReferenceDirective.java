/*
 * Holds a component id, a parent directive, the owning directive set and a list of data source
 * reference directives. Equality and hashing depend on the component id alone.
 */
package motive.ecosystem.discovery.directives;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import motive.ecosystem.discovery.DirectiveSet;

public class AbstractDataSourceReferenceDirective implements Directive {
	
	protected DirectiveSet directiveSet;
	protected Directive parent;
	protected List dataSourceReferences = new ArrayList();
	protected String componentId;
	
	public Collection getDataSourceReferences() {
		// Callers get a read-only view, so the list changes only through the set, add and remove
		// methods.
		return Collections.unmodifiableCollection(dataSourceReferences);
	}
	
	public String getComponentId() {
		return componentId;
	}
	
	public void setComponentId(String componentId) {
		this.componentId = componentId;
	}
	
	public void setDataSourceReferenceDirectives(Collection dsRefs) {
		// The contents are copied into the existing list, so the caller's collection is never
		// shared with this directive.
		dataSourceReferences.clear();
		dataSourceReferences.addAll(dsRefs);
	}
	
	public void addDataSourceReferenceDirective(DataSourceReferenceDirective dsRef) {
		// Duplicates are kept, and List.remove drops only the first matching entry.
		dataSourceReferences.add(dsRef);
	}
	
	public void removeDataSourceReferenceDirective(DataSourceReferenceDirective dsRef) {
		dataSourceReferences.remove(dsRef);
	}
	
	public Directive getParent() {
		return parent;
	}
	
	public void setParent(Directive parent) {
		this.parent = parent;
	}
	
	public boolean equals(Object obj) {
		// Any subclass instance passes this check, so directives of different subclasses with the
		// same id compare equal.
		if (!(obj instanceof AbstractDataSourceReferenceDirective)) return false;
		AbstractDataSourceReferenceDirective b = (AbstractDataSourceReferenceDirective)obj;
		// A null id counts as "", so a directive with a null id equals one whose id is "".
		String acid = getComponentId() != null ? getComponentId() : "";
		String bcid = b.getComponentId() != null ? b.getComponentId() : "";
		return acid.equals(bcid);
	}
	
	public int hashCode() {
		// Uses the same null-to-"" mapping as equals, so equal directives always hash alike.
		String acid = getComponentId() != null ? getComponentId() : "";
		String hash = acid;
		return hash.hashCode();
	}

	public DirectiveSet getDirectiveSet() {
		return directiveSet;
	}

	public void setDirectiveSet(DirectiveSet directiveSet) {
		this.directiveSet = directiveSet;
	}
}
