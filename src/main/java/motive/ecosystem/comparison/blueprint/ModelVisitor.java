/*
 * Receives components, relationships and properties one at a time, then through getResult hands
 * back what it gathered from them.
 */
package motive.ecosystem.comparison.blueprint;

import java.util.Collection;

import motive.ecosystem.Component;
import motive.ecosystem.ComponentRelationship;
import motive.ecosystem.ModelProperty;

public interface ModelVisitor {

	public void visit(Component component);

	public void visit(ComponentRelationship relation);

	public void visit(ModelProperty property);

	public Collection getResult();
}
