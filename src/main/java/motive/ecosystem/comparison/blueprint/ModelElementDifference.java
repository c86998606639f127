package motive.ecosystem.comparison.blueprint;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import motive.ecosystem.Component;
import motive.ecosystem.ComponentRelationship;

/**
 * One model element's comparison: per-property differences plus the cluster and context it was
 * evaluated for.
 */
public class ModelElementDifference implements Cloneable {

	private String modelReferenceId;

	private String clusterId;

	private String contextId;

	private String name;

	/**
	 * Keyed by property reference ID; insertion order keeps properties in visit order.
	 */
	private LinkedHashMap propertyDifferences = new LinkedHashMap();

	/**
	 * 
	 * True if it is a component otherwise False
	 */
	private boolean componentFlag;

	/**
	 * Creates a new instance of ModelElementDifference
	 */
	public ModelElementDifference(Component component) {
		super();

		this.modelReferenceId = component.getID();
		this.name = component.getName();
		this.componentFlag = true;
	}

	/**
	 * 
	 * @param relation
	 */
	public ModelElementDifference(ComponentRelationship relation) {
		super();

		this.modelReferenceId = relation.getID();
		this.name = relation.getName();
	}

	/**
	 * Returns the clusterId.
	 * 
	 * @return String
	 */
	public String getClusterId() {
		return clusterId;
	}

	/**
	 * Sets the clusterId.
	 * 
	 * @param clusterId
	 *            The clusterId to set
	 */
	protected void setClusterId(String clusterId) {
		this.clusterId = clusterId;
	}

	/**
	 * Returns the contextId.
	 * 
	 * @return String
	 */
	public String getContextId() {
		return contextId;
	}

	/**
	 * Sets the contextId.
	 * 
	 * @param contextId
	 *            The contextId to set
	 */
	protected void setContextId(String contextId) {
		this.contextId = contextId;
	}

	/**
	 * Returns the common state of all property differences, EQUAL when there
	 * are none, NOT_EQUAL when they differ.
	 * 
	 * @return
	 */
	public int getState() {

		int state = BlueprintComparator.NOT_EQUAL;
		HashMap map = new HashMap();
		PropertyValueDifference[] diffs = getPropertyValueDifferences();
		for (int i = 0; i < diffs.length; i++) {
			Integer val = new Integer(diffs[i].getState());
			map.put(val, val);

		}

		int size = map.size();
		if (size == 0) {
			return BlueprintComparator.EQUAL;
		} else if (size == 1) {
			Iterator itr = map.values().iterator();
			state = ((Integer) itr.next()).intValue();
		}

		return state;
	}

	/**
	 * Clones the difference
	 */
	@Override
	protected Object clone() {

		try {
			ModelElementDifference clone = (ModelElementDifference) super
					.clone();
			// Gives the clone its own map of cloned property differences, so comparing the clone
			// leaves the source's properties untouched.
			LinkedHashMap map = new LinkedHashMap();

			Set keys = this.propertyDifferences.keySet();
			for (Iterator itr = keys.iterator(); itr.hasNext();) {
				String key = (String) itr.next();
				PropertyValueDifference val = (PropertyValueDifference) this.propertyDifferences
						.get(key);

				PropertyValueDifference pv = (PropertyValueDifference) val
						.clone();
				pv.setClusterId(clone.getClusterId());
				map.put(key, pv);
			}

			clone.propertyDifferences = map;

			return clone;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns the modelReferenceId.
	 * 
	 * @return String
	 */
	public String getModelReferenceId() {
		return modelReferenceId;
	}

	/**
	 * Returns the name.
	 * 
	 * @return String
	 */
	public String getName() {
		return name;
	}

	/**
	 * True if it is a component otherwise False
	 */
	protected boolean isComponent() {
		return this.componentFlag;
	}

	/**
	 * 
	 * 
	 * @param propertyId
	 * @return
	 */
	public PropertyValueDifference getPropertyValueDifference(String propertyId) {
		return (PropertyValueDifference) propertyDifferences.get(propertyId);
	}

	/**
	 * Returns the propertyDifferences.
	 * 
	 * @return PropertyValueDifference[]
	 */
	public PropertyValueDifference[] getPropertyValueDifferences() {
		return (PropertyValueDifference[]) propertyDifferences.values().toArray(
				new PropertyValueDifference[propertyDifferences.size()]);
	}

	/**
	 * Removes a property difference.
	 * 
	 * @return the removed PropertyValueDifference
	 */
	protected PropertyValueDifference removePropertyValueDifference(
			String propertyId) {

		return (PropertyValueDifference) propertyDifferences.remove(propertyId);
	}

	/**
	 * Adds a property difference.
	 * 
	 * @param value
	 */
	protected void addPropertyValueDifference(PropertyValueDifference value) {
		// An existing entry with the same reference ID is replaced in its original position.
		propertyDifferences.put(value.getModelReferenceId(), value);
	}
}
