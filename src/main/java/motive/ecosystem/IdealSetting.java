package motive.ecosystem;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;

/**
 * Represents an ideal value set at the design functional level.
 * A list of ideal values for one model view (one context)
 */
public class IdealSetting implements Serializable {

    /**
     * Map between model Id and its IdealValue
     */
    protected Map idealValues = new Hashtable();

    /**
     * Add an ideal value
     *
     * @param modelId modelId
     * @param val     value
     */
    public void addIdealValue(String modelId, SnapshotValue val) {
        // Each call builds a new IdealValue, so a second call for the same modelId replaces the
        // earlier value instead of adding to it.
        IdealValue v = new IdealValue();
        v.setPropertyId(modelId);

        v.addValue(val);
        addIdealValue(v);
    }

    /**
     * Add idealValues together with its modelId
     *
     * @param modelId modelId
     * @param values  a list of values
     */
    public void addIdealValues(String modelId, Collection values) {
        // Also replaces any existing entry for modelId rather than merging the new values into it.
        IdealValue v = new IdealValue();
        v.setPropertyId(modelId);
        v.addValues(values);
        addIdealValue(v);
    }

    /**
     * Add an IdealValue object
     *
     * @param v IdealValue
     */
    public void addIdealValue(IdealValue v) {
        // Keyed by property id. Hashtable rejects null keys, so the IdealValue's property id must
        // be set before it is added.
        idealValues.put(v.getPropertyId(), v);
    }

    /**
     * Get an ideal value
     *
     * @param modelId
     * @return IdealValue object
     */
    public IdealValue getIdealValue(String modelId) {
        // Returns null when nothing is stored. A null modelId throws NullPointerException from
        // Hashtable.
        return (IdealValue) idealValues.get(modelId);
    }

    /**
     * Remove the IdealValue associated with the given modelId
     *
     * @param modelId
     */
    public void removeIdealValue(String modelId) {
        idealValues.remove(modelId);
    }

    /**
     * Check if there is an IdealValue for the given modelId
     *
     * @param modelId
     * @return true if exists, false o/w
     */
    public boolean hasIdealValueFor(String modelId) {
        return idealValues.containsKey(modelId);
    }

    /**
     * Get all the IdealValue objects
     *
     * @return a list of IdealValue objects
     */
    public Collection getIdealValues() {
        // The view is read-only but live, so entries added or removed later show through it.
        return Collections.unmodifiableCollection(idealValues.values());
    }

    /**
     * Get the number of IdealValue objects
     *
     * @return number of IdealValues
     */
    public int getIdealValueCount() {
        return idealValues.size();
    }

    /**
     * Represents an ideal value for a model in one context
     */
    public static class IdealValue implements Serializable {

        protected String propertyId;
        /**
         * Each IdealValue has its own storage, and its values are read back under propertyId.
         */
        protected SnapshotItemStorage valueStorage = new SnapshotItemStorage();

        public String getPropertyId() {
            return propertyId;
        }

        public void setPropertyId(String propertyId) {
            this.propertyId = propertyId;
        }

        public void addValue(SnapshotValue value) {
            valueStorage.putItem(value);
        }

        public void addValues(Collection values) {
            valueStorage.putItems(values);
        }

        public void removeValue(SnapshotValue value) {
            valueStorage.removeItem(value);
        }

        public void removeValues(Collection vals) {
            valueStorage.removeValues(vals);
        }

        public int getValueCount() {
            return valueStorage.getValueCount(propertyId);
        }

        public boolean hasMultipleValues() {
            return this.getValueCount() > 1;
        }

        /**
         * Single-value accessor. It throws when more than one value exists and returns null when
         * there are none.
         */
        public SnapshotValue getValue() {
            int vc = valueStorage.getValueCount(propertyId);
            if (vc > 1) {
                throw new IllegalStateException("getValues() should be called when more than one value exists");
            } else if (vc == 1) {
                return (SnapshotValue) valueStorage.getItems(propertyId).iterator().next();
            } else {
                return null;
            }
        }

        public Collection getValues() {
            return valueStorage.getItems(propertyId);
        }
    }
}
