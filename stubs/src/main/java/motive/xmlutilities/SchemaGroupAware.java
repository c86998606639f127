/* Stand-in for the maker's motive.xmlutilities.SchemaGroupAware (not available); written from its callers in this repository. */
package motive.xmlutilities;

/**
 * Marker for schema group classes. Their insert/extractInto methods are called on the concrete
 * classes only, so nothing is declared here.
 */
public interface SchemaGroupAware {
}
