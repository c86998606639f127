package motive.ecosystem.discovery;

import java.util.Collection;
import java.util.Iterator;

import motive.ecosystem.Component;
import motive.ecosystem.EcoModel;
import motive.ecosystem.ModelProperty;
import motive.ecosystem.discovery.directives.ComponentDirective;
import motive.ecosystem.discovery.directives.DiscoveryDirective;
import motive.ecosystem.discovery.directives.OrderedDirective;

/**
 * A CircularReferenceException is a form of a DirectiveGenerationException that
 * can be thrown when directives can not be ordered due to circular references
 * being found in the model depdendencies.
 */
public class CircularReferenceException extends DirectiveGenerationException {

	/**
	 * Initializes a new exception instance with the given parameters.
	 * 
	 * @param model
	 * @param set
	 * @param dependents
	 */
	public CircularReferenceException(EcoModel model, DirectiveSet set, Collection dependents) {
		// The message is built before the exception exists, so the dependents must satisfy
		// makeMessage's requirements.
		super(makeMessage(model, set, dependents));
	}

	/**
	 * Initializes a new exception with the given message.
	 * 
	 * @param message
	 */
	public CircularReferenceException(String message) {
		super(message);
	}

	/**
	 * Initializes a new exception with the given message and inner exception.
	 * 
	 * @param message
	 * @param cause
	 */
	public CircularReferenceException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Initializes a new exception with the given inner exception.
	 * 
	 * @param cause
	 */
	public CircularReferenceException(Throwable cause) {
		super(cause);
	}

	/**
	 * Creates an exception message based on the offending directiver.
	 * 
	 * @param model
	 * @param set
	 * @param dependents
	 * @return
	 */
	public static String makeMessage(EcoModel model, DirectiveSet set, Collection dependents) {

		// The message format is chosen from the first dependent's type, and every other dependent
		// is cast to that same type. An empty collection fails on next(). Example: component
		// directives named A and B in model M give: A Circular reference was found in model: "M".
		// The conflicting components are: "A", "B"
		StringBuffer buf = new StringBuffer();

		buf.append("A Circular reference was found in model: \"");
		buf.append(model.getName());
		buf.append("\". ");

		OrderedDirective d = (OrderedDirective) dependents.iterator().next();
		if (d instanceof ComponentDirective) {
			buf.append("The conflicting components are: ");
			for (Iterator it = dependents.iterator(); it.hasNext();) {
				ComponentDirective cd = (ComponentDirective) it.next();
				buf.append("\"");
				buf.append(cd.getComponentName());
				buf.append("\"");
				if (it.hasNext()) buf.append(", ");
			}
		} else if (d instanceof DiscoveryDirective) {
			buf.append("The conflicting properties are: ");
			for (Iterator it = dependents.iterator(); it.hasNext();) {
				DiscoveryDirective od2 = (DiscoveryDirective) it.next();
				buf.append("\"");

				// Property dependents are named as Component.Property, so both must resolve in the
				// model.
				Component comp = (Component) od2.findAssociatedParentComponent(model);
				ModelProperty prop = (ModelProperty) od2.findAssociatedProperty(model);

				buf.append(comp.getName()+"."+prop.getName());
				buf.append("\"");
				if (it.hasNext()) buf.append(", ");
			}
		} else {
			// Any other ordered directive is named by its raw ordering id.
			buf.append("The conflicting elements are: ");
			for (Iterator it = dependents.iterator(); it.hasNext();) {
				OrderedDirective od2 = (OrderedDirective) it.next();
				buf.append("\"");
				buf.append(od2.getOrderingId());
				buf.append("\"");
				if (it.hasNext()) buf.append(", ");
			}
		}

		return buf.toString();
	}
}
