/*
 * Directive that caches a component's snapshot values, together with the component id, a parent
 * directive and the owning directive set.
 */
package motive.ecosystem.discovery.directives;

import java.util.Collection;

import motive.ecosystem.SnapshotItemStorage;
import motive.ecosystem.SnapshotValue;
import motive.ecosystem.discovery.DirectiveSet;
import motive.utilities.RootModel;

/**
 * Stores snapshot values of a component, identified by its id.
 */
public class CachedComponentDirective extends RootModel implements Directive {
	
	protected String id;
	/**
	 * Created with each instance, so put and get calls never see a null storage.
	 */
	protected SnapshotItemStorage values = new SnapshotItemStorage();
	protected Directive parent;
	protected DirectiveSet directiveSet;
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	/**
	 * The storage's own putItem rule decides whether a value replaces an earlier one.
	 */
	public void putValue(SnapshotValue val) {
		values.putItem(val);
	}
	
	public void putValues(Collection vals) {
		values.putItems(vals);
	}
	
	public Collection getAllValues() {
		return values.getAllItems();
	}
	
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
