package motive.ecosystem.evaluation;

import java.lang.reflect.Constructor;
import java.util.Map;

public class ConstraintDocumentBuilderFactory {

    private Map properties; 
    
    public static ConstraintDocumentBuilderFactory getInstance(Map prop) { 
        ConstraintDocumentBuilderFactory factory = new ConstraintDocumentBuilderFactory();
        factory.properties = prop; 
        return factory; 
    }
    
    public AbstractConstraintDocumentbBuilder newConstraintDocumentBuilder() { 
        try {
            // This removes the class-name entry from the caller's map, so the builder receives
            // only the remaining properties. A later call on this factory finds no class name.
            String builderClassName = (String)properties.remove(ConstraintManager.CONSTRAINT_DOCUMENT_BUILDER_CLASS_NAME); 
            Class builderClass = Class.forName(builderClassName);
            Class[] argTypes = {Map.class};
            Constructor constructor = builderClass.getDeclaredConstructor(argTypes);
            Object[] arguments = {properties};
            // The builder class must declare a constructor taking one Map. Any failure is rethrown
            // unchecked.
            return (AbstractConstraintDocumentbBuilder)constructor.newInstance(arguments);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
