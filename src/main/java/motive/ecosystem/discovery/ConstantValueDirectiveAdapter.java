package motive.ecosystem.discovery;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import motive.ecosystem.Component;
import motive.ecosystem.EcoModel;
import motive.ecosystem.ModelProperty;

/**
 * Creates cached snapshot values for properties that have a constant value.
 */
public class ConstantValueDirectiveAdapter
        extends
            ModelSpecificDirectiveSetAdapter {

    /**
     * Walks each top-level component tree and caches constant values per component id, then
     * returns the same set.
     */
    public DirectiveSet execute(String sessionId, EcoModel model,
            DirectiveSet set, Map context) throws DirectiveGenerationException {

        if (model == null)
            throw new RuntimeException(
                    "The model for the ecoModelInstance was null");

        // For every component in the model, process it recursively.
        for (Iterator it = model.getComponents().iterator(); it.hasNext();) {
            Component c = (Component) it.next();
            processComponent(set, c);
        }

        return set;
    }

    /**
     * Processes the given component and any child components.
     * 
     * @param set
     * @param comp
     */
    protected void processComponent(DirectiveSet set, Component comp) {

        // Process all the properties of this comopnent and
        // put them all in a collection to add to the component's cache.
        Vector compValues = new Vector();
        for (Iterator it = comp.getProperties().iterator(); it.hasNext();) {
            ModelProperty prop = (ModelProperty) it.next();
            Vector propValues = processProperty(prop);
            if (propValues != null)
                compValues.addAll(propValues);
        }
        // This runs even when compValues is empty. A parent's values are cached before its
        // children are visited.
        set.addCachedValues(comp.getID(), compValues);

        // Now process all child components.
        for (Iterator it = comp.getComponents().iterator(); it.hasNext();) {
            Component c = (Component) it.next();
            processComponent(set, c);
        }
    }

    /**
     * Returns the constant value of this property, or null if it has none.
     * 
     * @param prop
     */
    protected Vector processProperty(ModelProperty prop) {

        // If this property does not have any constant value,
        // then ignore it.
        if (!prop.hasConstantValue())
            return null;

        // There is at most one value per property, its constant. Null, not an empty vector,
        // signals none, and the caller checks for it.
        Vector values = new Vector();
        values.add(prop.getConstantValue());

        return values;
    }

}
