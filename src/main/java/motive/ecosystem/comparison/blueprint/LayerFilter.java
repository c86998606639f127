/*
 * Keeps a component, relationship or property only when it has a layer whose name equals the name
 * given at construction; anything without a layer is dropped. DefaultModelVisitor builds one when
 * the filter string's part before the last '=' is layer.
 */
package motive.ecosystem.comparison.blueprint;

import motive.ecosystem.Component;
import motive.ecosystem.ComponentRelationship;
import motive.ecosystem.ModelProperty;

class LayerFilter implements Filter {

	private String name;

	public LayerFilter(String layerName) {
		name = layerName;
	}

	@Override
	public boolean include(Component element) {
		if ((element.getLayer() != null) && element.getLayer().getName().equals(name)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean include(ComponentRelationship element) {
		if ((element.getLayer() != null) && element.getLayer().getName().equals(name)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean include(ModelProperty property) {
		if ((property.getLayer() != null) && property.getLayer().getName().equals(name)) {
			return true;
		}
		return false;
	}
}
