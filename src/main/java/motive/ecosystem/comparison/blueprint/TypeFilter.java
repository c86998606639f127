package motive.ecosystem.comparison.blueprint;

import motive.ecosystem.Component;
import motive.ecosystem.ComponentRelationship;
import motive.ecosystem.ModelElement;
import motive.ecosystem.ModelProperty;

/**
 * Filters elements based on the input type name.
 * 
 * 
 */
class TypeFilter implements Filter {

	// the ecosystem type name filter.
	private String name = null;

	/**
	 * Constructor specifying the type name/filter.
	 * 
	 * @param name
	 *            type name/filter.
	 */
	public TypeFilter(String name) {
		// A null name never matches a component, because the equals calls below compare against
		// null.
		this.name = name;
	}

	/**
	 * include determines this method whether the input component should be
	 * included in a model based on its type.
	 * 
	 * @param element to test.
	 * @return true if the element should be included.
	 */
	public boolean include(Component element) {
		
		// Only components whose type name matches the filter are included.
		if (element.getType() != null && element.getType().getName() != null
				&& element.getType().getName().equals(name)) {
			return true;
		}
		// Components without a type, or whose type has no name, are excluded.
		return false;
	}

	/**
	 * include determines this method whether the input property should be included
	 * in a model based on its type.
	 * 
	 * @param element to test.
	 * @return true if the element should be included.
	 */
	public boolean include(ModelProperty element) {

		ModelElement modelElement = element.getModelElement();
		if ( modelElement != null && modelElement instanceof Component ) {
			Component component = (Component)modelElement;
			if ( component.getType() != null && component.getType().getName() != null
					&& component.getType().getName().equals(name) ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * include determines this method whether the input relationship should be
	 * included in a model based on its type.
	 * 
	 * @param element to test.
	 * @return true if the element should be included.
	 */
	public boolean include(ComponentRelationship element) {
		// Relationships are always excluded by this filter, whatever the name.
		return false;
	}
}
