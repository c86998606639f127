package motive.ecosystem.constraints.converter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import motive.ecosystem.ModelElement;
import motive.ecosystem.ModelProperty;

public abstract class ConversionUtility {

    /** Return the list of ModelElements from the context ModelElement down
     * to the ModelElement which contains the property, including both the
     * context (when it is reached) and the ModelElement which contains the property.
     * <p>If the property is contained in the context ModelElement,
     * the list will be empty, not null.
     */
    public static List describeRelativePath(ModelElement context, ModelProperty property) {
        List path = new ArrayList();

        ModelElement parent = property.getModelElement();
        // Walks upward from the property's element. If context is never an ancestor, the walk runs
        // up to the root and context is not added.
        while (parent != null && parent != context) {
            path.add(parent);
            parent = parent.getParent();
            // Context is added only when reached. E.g. property in C, C under B, B under context
            // A: collected C, B, A, returned as A, B, C.
            if (parent == context) {
                path.add(parent);
            }
        }
        Collections.reverse(path);
        return path;
    }
}
