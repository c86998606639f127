/* Stand-in for the maker's motive.utilities.CollectionExtras (not available); written from its callers in this repository. */
package motive.utilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class CollectionExtras {

    /** Calls the public no-argument method methodName on every element and returns the results in order. */
    public static Collection collectionFromInvoke(String methodName, Collection c) {
        Collection results = new ArrayList();
        if (c == null)
            return results;
        for (Iterator it = c.iterator(); it.hasNext();) {
            Object element = it.next();
            try {
                results.add(element.getClass().getMethod(methodName).invoke(element));
            } catch (Exception e) {
                throw new RuntimeException("Cannot call " + methodName + " on " + element, e);
            }
        }
        return results;
    }
}
