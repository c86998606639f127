package motive.ecosystem;

import java.util.Collection;
import java.util.Vector;

/* Implemented by any model object that is allowed to have direct properties.  Allows for interfaces that can perform querying and inspection */
public interface IAllowsProperties {
	/**
	 * Does this object contain a copy of the property?
	 *
	 * @param property The property being queried.
	 * @return Returns true if the property is set or referenced directly by this object
	 */
	boolean hasPropertyWithTemplate(String property);

	/**
	 * Takes the same template string as hasPropertyWithTemplate and returns a property instead of
	 * a boolean.
	 */
	ModelProperty getPropertyWithTemplate(String property);
	
	/**
	 * Adds a property to this object's set of properties
	 *
	 * @param property The property to be added
	 */
	void addProperty(ModelProperty property);

	/**
	 * Retrieves all properties associated with this object
	 *
	 * @return a Vector of properties associated with this object
	 */
	Vector getProperties();
	
	/**
	 * Replaces the whole set of properties at once, whereas addProperty adds one. This accepts any
	 * Collection, while getProperties returns a Vector.
	 */
	void setProperties(Collection properties);

	/**
	 * Does this object contain the provided property
	 *
	 * @param Property The property for which containment is being tested
	 * @return Returns true if the property is set or referenced directly by this object
	 */
	boolean containsProperty(ModelProperty Property);

	/**
	 * Removes a property set for the object
	 */
	void removeProperty(ModelProperty property);
	
	/**
	 * Removes all properties set for the object
	 */
	void removeAllProperties();
	
	/**
	 * DO NOT USE THIS METHOD!!!!  Use getPropertiesByNameKey!!!!!!
	 * 
	 * Get a vector of all properties that match name passed in.  Allows for changing
	 * properties at a model level.
	 *
	 * @param name The name to be compared for each property
	 * @return properties which match the name passed in
	 */
	Vector getPropertiesByName(String name);
	
    /**
     * Get a vector of all properties that match name passed in.  Allows for changing
     * properties at a model level.
     *
     * @param key The unique identifier associated with the property to be returned
     * @return properties which match the name passed in
     */
    Vector getPropertiesByNameKey(String key);

	/**
	 * Gets a vector containing all properties that can be used in creating a reference
	 * to the modelObject containing the properties.
	 *
	 * @return references all properties used in references to this object
	 */
	Vector getReferableProperties();
	
	/**
	 * gets a list of all properties except the properties passed in
	 * 
	 * @param filtered Properties that you don't want included in the list of this object's properties
	 * @return A list of all of this modelobject's properties (except for the filtered one(s). null if there aren't any left
	 */
	Vector getFilteredReferableProperties(Vector filtered);
	
	/**
	 * get a count of the properties for this model object
	 * 
	 * @return an integer representing the number of properties associated with this object
	 */
	int getPropertyCount();
}
