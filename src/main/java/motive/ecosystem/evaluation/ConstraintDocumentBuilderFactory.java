/*
 * Builds constraint document builders from a property map. The class named under
 * CONSTRAINT_DOCUMENT_BUILDER_CLASS_NAME is loaded and created through its constructor taking a
 * Map, which receives the other entries.
 */
package motive.ecosystem.evaluation;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class ConstraintDocumentBuilderFactory {

    private Map properties; 
    
    public static ConstraintDocumentBuilderFactory getInstance(Map prop) { 
        ConstraintDocumentBuilderFactory factory = new ConstraintDocumentBuilderFactory();
        // The caller's map is kept as given. Each builder request copies it, so later changes to
        // the map affect later builders.
        factory.properties = prop; 
        return factory; 
    }
    
    public AbstractConstraintDocumentbBuilder newConstraintDocumentBuilder() { 
        try {
            // This removes the class-name entry from a copy of the caller's map, so the builder receives
            // only the remaining properties.
            Map builderProperties = new HashMap(properties);
            String builderClassName = (String)builderProperties.remove(ConstraintManager.CONSTRAINT_DOCUMENT_BUILDER_CLASS_NAME); 
            Class builderClass = Class.forName(builderClassName);
            Class[] argTypes = {Map.class};
            Constructor constructor = builderClass.getDeclaredConstructor(argTypes);
            Object[] arguments = {builderProperties};
            return (AbstractConstraintDocumentbBuilder)constructor.newInstance(arguments);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
