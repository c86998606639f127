/*
 * Builds one ModelElementDifference for each visited component or relationship that passes the
 * optional filter, and attaches each qualifying property to the element visited just before it. It
 * relies on a walker calling visit for an element and then for that element's properties, since
 * the lastIncluded flag and the tail of the list carry that link between calls. getResult hands
 * back the collected list itself.
 */
package motive.ecosystem.comparison.blueprint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.StringTokenizer;

import motive.ecosystem.Component;
import motive.ecosystem.ComponentRelationship;
import motive.ecosystem.ModelProperty;

public class DefaultModelVisitor implements ModelVisitor {

	protected ArrayList list;

	protected Filter filter;

	private boolean lastIncluded;

	/**
	 * Creates a new instance of DefaultModelVisitor
	 */
	public DefaultModelVisitor(String aFilter) {

		list = new ArrayList();

		if (aFilter == null) {
			return;
		}

		StringTokenizer filterST = new StringTokenizer(aFilter, "=");

		String name = null;
		String value = null;

		// Splits on the last '=', so "layer=Core" gives a LayerFilter for "Core" and "a=b=c" gives
		// name "a=b"; no '=' or any name other than layer or type leaves filter null, and then
		// everything is included.
		int index = aFilter.lastIndexOf('=');
		if (index != -1) {
			name = aFilter.substring(0, index);
			value = aFilter.substring(index + 1);
			if ((name != null) && (value != null)) {
				if (name.equals(BlueprintComparator.LAYER)) {
					filter = new LayerFilter(value);
				} else if (name.equals(BlueprintComparator.TYPE)) {
					filter = new TypeFilter(value);
				} else {
					filter = null;
				}
			}
		}
	}

	/**
	 * 
	 * @param component
	 */
	@Override
	public void visit(Component component) {
		lastIncluded = (filter == null) || (filter.include(component));
		if (lastIncluded) {
			ModelElementDifference compDiff = new ModelElementDifference(
					component);
			list.add(compDiff);
		}
	}

	/**
	 * 
	 * @param relation
	 */
	@Override
	public void visit(ComponentRelationship relation) {
		lastIncluded = (filter == null) || (filter.include(relation));
		if (lastIncluded) {
			ModelElementDifference relationDiff = new ModelElementDifference(
					relation);
			list.add(relationDiff);
		}
	}

	/**
	 * 
	 * @param property
	 */
	@Override
	public void visit(ModelProperty property) {

		if (((filter != null) && (!filter.include(property)))
				|| (!property.isUsedForComparison())
				|| (property.isTransient())) {
			// short circuit if not to be used
			return;
		}

		// Properties visited before any element, or after an excluded one, are dropped.
		int index = list.size();

		if ((index == 0) || (!lastIncluded)) {
			return;
		}
		// Attach the property to the most recently visited element
		ModelElementDifference element = (ModelElementDifference) list
				.get(index - 1);

		// The element keys its differences by the property's model reference id, so a later
		// property with the same id replaces the earlier one.
		PropertyValueDifference diff = new PropertyValueDifference(property);
		element.addPropertyValueDifference(diff);
	}

	/**
	 * 
	 * @return
	 */
	@Override
	public Collection getResult() {
		return this.list;
	}
}
