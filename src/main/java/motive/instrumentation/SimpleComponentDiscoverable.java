package motive.instrumentation;

import java.util.Iterator;
import java.util.List;

import motive.ecosystem.discovery.directives.ComponentDirective;
import motive.logging.Log;
import motive.utilities.Discoverable;

public class SimpleComponentDiscoverable extends ComponentDiscoverable implements Cloneable
{

	public SimpleComponentDiscoverable(
		ComponentDirective componentDirective,
		Discoverable monitor) {

		this(componentDirective, monitor, null);
	}

	public SimpleComponentDiscoverable(
		ComponentDirective componentDirective,
		Discoverable monitor,
		List contexts) {

		super(componentDirective, monitor, contexts);
		// Display names come from resource strings, falling back to the English text given.
		this.typeName = getResourceString("COMPONENT", "Component");
		this.typeNameLowerCase = getResourceString("COMPONENT_LC", "component");
	}

	@Override
	public Object clone() {
		// The clone is built from the same directive, monitor and contexts.
		SimpleComponentDiscoverable clone = new SimpleComponentDiscoverable(componentDirective, getMonitor(), getContexts());
		return clone;
	}
	
	/**
	 * Sets the direct child properties to skipped when cascade is true,
	 * then notifies dependants and marks this component as skipped.
	 * @param cascade whether the child properties are skipped as well
	 */
	@Override
	public void setSkipped(boolean cascade) {
		// set children skipped
		if (cascade) {
			// Each child is written back to the property cache so the cached copy carries the
			// skipped state.
			for (Iterator it = getProperties().iterator(); it.hasNext();) {
				PropertyDiscoverable property = (PropertyDiscoverable) it.next();
				property.setSkipped();
				getPropertyCache().put(property);
			}
		}
		
		// Dependants are notified before this component's own state changes.
		notifyDependants();
		setState(6);
	}
	
	private static Log log = Log.getLog(SimpleComponentDiscoverable.class);
	private static boolean debugging = log.isDebugEnabled();
}
