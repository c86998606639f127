/* Stand-in for the maker's motive.utilities.api.javascript.IComponentInstance (not available); written from its callers in this repository.
   A component instance as scripts see it: a Map of its property values. */
package motive.utilities.api.javascript;

import java.util.Map;

public interface IComponentInstance extends Map {

    String getClusterId();
}
