/* Stand-in for the maker's motive.utilities.QName (not available); written from its callers in this repository.
   Builds the glossary term key "namespace/name", the form of keys such as
   "http://www.motive.com/contexts/Default/String" (DefaultEcoGlossaryTerm.DEFAULT_NAMESPACE + "/" + name). */
package motive.utilities;

public class QName {

    private static final QName instance = new QName();

    public static QName getInstance() {
        return instance;
    }

    public String toQName(String name, String namespace) {
        String n = (name == null) ? "" : name;
        if (namespace == null || namespace.length() == 0)
            return n;
        return namespace.endsWith("/") ? namespace + n : namespace + "/" + n;
    }
}
