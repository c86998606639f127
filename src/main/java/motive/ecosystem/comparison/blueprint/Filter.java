/*
 * Decides which components, properties and relationships a visitor keeps; a false result drops
 * that item.
 */
package motive.ecosystem.comparison.blueprint;

import motive.ecosystem.Component;
import motive.ecosystem.ComponentRelationship;
import motive.ecosystem.ModelProperty;

public interface Filter {

	boolean include(Component element);

	boolean include(ModelProperty element);

	boolean include(ComponentRelationship element);
}
