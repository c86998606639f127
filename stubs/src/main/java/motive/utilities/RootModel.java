/* Stand-in for the maker's motive.utilities.RootModel (not available); written from its callers in this repository.
   A generic attribute store: plain attributes, plus attributes grouped by a named context
   ("display", "adapter", "TRANSIENT", ...). A null or empty context name means the plain attributes.
   getAttributeContextNames reports only the named contexts, so AbstractSchemaComplexType writes
   just those to XML (plain attributes are written by each schema class as its own elements). */
package motive.utilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class RootModel implements Cloneable, Serializable {

    private static final String TRANSIENT = "TRANSIENT";

    // Set here, not in a constructor body: subclass constructors add attributes at once.
    private Hashtable attributes = new Hashtable();
    private Hashtable contexts = new Hashtable();   // context name -> Hashtable of attributes

    public RootModel() {
    }

    /** Copies the other model's attributes (the values themselves are shared). */
    public RootModel(RootModel other) {
        other.copyAttributesTo(this);
    }

    public void addAttribute(String key, Object value) {
        if (value == null)
            attributes.remove(key);
        else
            attributes.put(key, value);
    }

    public Object getAttribute(String key) {
        return attributes.get(key);
    }

    public void removeAttribute(String key) {
        attributes.remove(key);
    }

    public void addBoolean(String key, boolean value) {
        addAttribute(key, Boolean.valueOf(value));
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = getAttribute(key);
        return (value instanceof Boolean) ? ((Boolean) value).booleanValue() : defaultValue;
    }

    /** Removes every plain, context and transient attribute. */
    public void clearAllAttributes() {
        attributes.clear();
        contexts.clear();
    }

    /** Copies all attributes, "id" included, onto target, replacing any it already has. */
    public void copyAttributesTo(RootModel target) {
        target.attributes.putAll(attributes);
        for (Iterator it = contexts.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            Hashtable own = (Hashtable) target.contexts.get(e.getKey());
            if (own == null)
                target.contexts.put(e.getKey(), new Hashtable((Map) e.getValue()));
            else
                own.putAll((Map) e.getValue());
        }
    }

    /** The copy gets its own containers; the attribute values are shared. */
    public Object clone() throws CloneNotSupportedException {
        RootModel copy = (RootModel) super.clone();
        copy.attributes = new Hashtable();
        copy.contexts = new Hashtable();
        copyAttributesTo(copy);
        return copy;
    }

    // Array and map-of-array attributes

    public void initializeArrayAttribute(String name) {
        attributes.put(name, new Vector());
    }

    public void initializeMapAttribute(String name) {
        attributes.put(name, new Hashtable());
    }

    public void addToMapArrayAttribute(String mapName, String key, Object value) {
        Map map = (Map) getAttribute(mapName);
        if (map == null) {
            initializeMapAttribute(mapName);
            map = (Map) getAttribute(mapName);
        }
        Vector values = (Vector) map.get(key);
        if (values == null) {
            values = new Vector();
            map.put(key, values);
        }
        values.add(value);
    }

    public Object getFromMapAttribute(String mapName, String key) {
        Map map = (Map) getAttribute(mapName);
        return (map == null) ? null : map.get(key);
    }

    public void removeFromMapArrayAttribute(String mapName, String key, Object value) {
        Vector values = (Vector) getFromMapAttribute(mapName, key);
        if (values != null)
            values.remove(value);
    }

    public void removeFromMapAttribute(String mapName, String key) {
        Map map = (Map) getAttribute(mapName);
        if (map != null)
            map.remove(key);
    }

    // Transient attributes: the context "TRANSIENT", never written to XML

    public void addTransient(String key, Object value) {
        addContextAttribute(key, value, TRANSIENT);
    }

    public Object getTransient(String key) {
        return getContextAttribute(key, TRANSIENT);
    }

    // Context attributes

    private static boolean isDefault(String context) {
        return context == null || context.length() == 0;
    }

    public void addContextAttribute(String name, Object value, String context) {
        if (isDefault(context)) {
            addAttribute(name, value);
            return;
        }
        Hashtable attrs = (Hashtable) contexts.get(context);
        if (value == null) {
            if (attrs != null)
                attrs.remove(name);
            return;
        }
        if (attrs == null) {
            attrs = new Hashtable();
            contexts.put(context, attrs);
        }
        attrs.put(name, value);
    }

    public Object getContextAttribute(String name, String context) {
        if (isDefault(context))
            return getAttribute(name);
        Map attrs = (Map) contexts.get(context);
        return (attrs == null) ? null : attrs.get(name);
    }

    /** A copy of the attributes of the context (empty when it has none). */
    public Map getContextAttributes(String context) {
        Map attrs = isDefault(context) ? attributes : (Map) contexts.get(context);
        return (attrs == null) ? new HashMap() : new HashMap(attrs);
    }

    /** The names of the named contexts that hold attributes (TRANSIENT included). */
    public Collection getAttributeContextNames() {
        return new ArrayList(contexts.keySet());
    }

    public void clearAllContextAttributes(String context) {
        if (!isDefault(context))
            contexts.remove(context);
    }
}
