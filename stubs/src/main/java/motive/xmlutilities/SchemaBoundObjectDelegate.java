/* Stand-in for the maker's motive.xmlutilities.SchemaBoundObjectDelegate (not available); written from its callers in this repository. */
package motive.xmlutilities;

/**
 * Finds the complex type of a bound object by naming convention: for a.b.X it is
 * a.b.xml.schema.XComplexType. When there is no such class, the superclasses are tried in turn.
 * A new complex type is made on each call, since complex types keep per-read state.
 */
public class SchemaBoundObjectDelegate {

    public SchemaComplexTypeAware getComplexType(Object bound) {
        for (Class c = bound.getClass(); c != null; c = c.getSuperclass()) {
            String name = c.getPackage().getName() + ".xml.schema." + c.getSimpleName() + "ComplexType";
            Class typeClass;
            try {
                typeClass = Class.forName(name, true, c.getClassLoader());
            } catch (ClassNotFoundException e) {
                continue;
            }
            try {
                return (SchemaComplexTypeAware) typeClass.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new RuntimeException("Could not create " + name, e);
            }
        }
        throw new RuntimeException("No complex type found for " + bound.getClass().getName());
    }
}
