/* Stand-in for the maker's motive.utilities.api.javascript.ICluster (not available); written from its callers in this repository.
   A cluster as scripts see it: a Map of its component instances. */
package motive.utilities.api.javascript;

import java.util.Map;

public interface ICluster extends Map {

    String getId();
}
