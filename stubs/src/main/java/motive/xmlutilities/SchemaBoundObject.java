/* Stand-in for the maker's motive.xmlutilities.SchemaBoundObject (not available); written from its callers in this repository. */
package motive.xmlutilities;

/**
 * An object that knows the complex type which reads and writes it.
 */
public interface SchemaBoundObject {

    SchemaComplexTypeAware getComplexType();
}
