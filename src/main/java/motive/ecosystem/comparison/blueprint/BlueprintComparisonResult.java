/*
 * Holds the outcome of a blueprint comparison in two two-level maps, one for components and one
 * for relations. The outer key is the cluster or context id handed to the add methods, with null
 * stored under a fixed default key, and each value is an inner HashMap from model reference id to
 * ModelElementDifference. The add methods fill these maps, and the lookups either read one context
 * directly or scan every context for a matching id or state. A second difference with the same id
 * in the same context replaces the first, and arrays come back in HashMap iteration order, which
 * is not fixed.
 */
package motive.ecosystem.comparison.blueprint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class BlueprintComparisonResult {

	// Map from context ID to modelDifferences
	protected HashMap componentDifference = new HashMap();

	/**
	 * Same two-level layout as componentDifference, filled by addRelationDifference.
	 */
	protected HashMap relationDifference = new HashMap();

	/**
	 * To handle entities with no clustering.
	 */
	private static final String DEFAULT_CONTEXT = new String("defaultContext");

	public BlueprintComparisonResult() {
	}

	/**
	 * 
	 * @param state
	 * @return
	 */
	public ModelElementDifference[] getComponentDifferencesForState(int state) {

		// Scans every context and calls getState on each difference, which is recomputed from its
		// property differences on every call; a component recorded in three clusters can appear up
		// to three times.
		Collection values = componentDifference.values();
		ArrayList list = new ArrayList();
		Iterator itr = values.iterator();

		while (itr.hasNext()) {

			HashMap map = (HashMap) itr.next();
			Set set = map.keySet();

			for (Iterator keys = set.iterator(); keys.hasNext();) {

				String key = (String) keys.next();

				ModelElementDifference diff = (ModelElementDifference) map
						.get(key);
				if (diff.getState() == state) {
					list.add(map.get(key));
				}
			}
		}

		return (ModelElementDifference[]) list
				.toArray(new ModelElementDifference[list.size()]);
	}

	/**
	 * 
	 * @param componentID
	 * @param state
	 * @return
	 */
	public ModelElementDifference[] getComponentDifferencesForState(
			String componentID, int state) {

		Collection values = componentDifference.values();
		ArrayList list = new ArrayList();
		Iterator itr = values.iterator();

		while (itr.hasNext()) {

			HashMap map = (HashMap) itr.next();
			Set set = map.keySet();

			for (Iterator keys = set.iterator(); keys.hasNext();) {

				String key = (String) keys.next();

				ModelElementDifference diff = (ModelElementDifference) map
						.get(key);
				// Both must hold, so a component that is EQUAL in one cluster and NOT_EQUAL in
				// another yields one element when asked for EQUAL.
				if (key.equals(componentID) && (diff.getState() == state)) {
					list.add(map.get(key));
				}
			}
		}

		return (ModelElementDifference[]) list
				.toArray(new ModelElementDifference[list.size()]);
	}

	public ModelElementDifference[] getComponentDifference(String componentId) {

		// Gathers the difference for componentId from every context, one entry per cluster it was
		// recorded in; the array is empty when it was never recorded.
		Collection values = componentDifference.values();
		ArrayList list = new ArrayList();
		Iterator itr = values.iterator();

		while (itr.hasNext()) {

			HashMap map = (HashMap) itr.next();
			Set set = map.keySet();

			for (Iterator keys = set.iterator(); keys.hasNext();) {

				String key = (String) keys.next();

				if (key.equals(componentId)) {
					list.add(map.get(key));
				}
			}
		}

		return (ModelElementDifference[]) list
				.toArray(new ModelElementDifference[list.size()]);
	}

	/**
	 * 
	 * @param componentId
	 * @param contextId
	 * @return
	 */
	public ModelElementDifference getComponentDifference(String componentId,
			String contextId) {

		// Null maps to the same default key the add methods use, so differences recorded without a
		// cluster are found by passing null.
		if (contextId == null)
			contextId = DEFAULT_CONTEXT;

		HashMap map = (HashMap) componentDifference.get(contextId);
		if (map == null) {
			// Nothing was recorded under this context; a known context without this id also gives
			// null, from the inner get.
			return null;
		} else {
			return (ModelElementDifference) map.get(componentId);
		}
	}

	/**
	 * 
	 * @return
	 */
	public ModelElementDifference[] getComponentDifferences() {

		Iterator itr = componentDifference.values().iterator();
		ArrayList list = new ArrayList();
		while (itr.hasNext()) {

			Object obj = itr.next();
			// The add methods only ever store inner maps; any other value is taken as a difference
			// itself and added unchanged.
			if (obj instanceof HashMap) {
				list.addAll(((HashMap) obj).values());
			} else {
				list.add(obj);
			}
		}

		return (ModelElementDifference[]) list
				.toArray(new ModelElementDifference[list.size()]);
	}

	/**
	 * 
	 * 
	 * @param modelDifference
	 */
	protected void addComponentDifference(
			ModelElementDifference modelDifference, String clusterId) {

		// Null cluster ids go under the default key so that a lookup with a null context finds
		// them.
		if (clusterId == null)
			clusterId = DEFAULT_CONTEXT;

		HashMap map = (HashMap) this.componentDifference.get(clusterId);
		// The inner map is created on first use for a cluster; otherwise put replaces any earlier
		// difference with the same model reference id.
		if (map == null) {
			map = new HashMap();
			map.put(modelDifference.getModelReferenceId(), modelDifference);
			this.componentDifference.put(clusterId, map);
		} else {
			map.put(modelDifference.getModelReferenceId(), modelDifference);
		}
	}

	/**
	 * 
	 * @param relationtId
	 * @return
	 */
	public ModelElementDifference[] getRelationDifference(String relationtId) {

		// Same cross-context scan as getComponentDifference, over the relation maps.
		Collection values = relationDifference.values();
		ArrayList list = new ArrayList();
		Iterator itr = values.iterator();

		while (itr.hasNext()) {

			HashMap map = (HashMap) itr.next();
			Set set = map.keySet();

			for (Iterator keys = set.iterator(); keys.hasNext();) {

				String key = (String) keys.next();

				if (key.equals(relationtId)) {
					list.add(map.get(key));
				}
			}
		}

		return (ModelElementDifference[]) list
				.toArray(new ModelElementDifference[list.size()]);
	}

	/**
	 * 
	 * @param relationId
	 * @param contextId
	 * @return
	 */
	public ModelElementDifference getRelationDifference(String relationId,
			String contextId) {
		if (contextId == null)
			contextId = DEFAULT_CONTEXT;

		HashMap map = (HashMap) relationDifference.get(contextId);
		if (map == null) {
			return null;
		} else {
			return (ModelElementDifference) map.get(relationId);
		}
	}

	/**
	 * 
	 * @return
	 */
	public ModelElementDifference[] getRelationDifferences() {

		Iterator itr = this.relationDifference.values().iterator();
		ArrayList list = new ArrayList();
		while (itr.hasNext()) {

			Object obj = itr.next();
			if (obj instanceof HashMap) {
				list.addAll(((HashMap) obj).values());
			} else {
				list.add(obj);
			}
		}

		return (ModelElementDifference[]) list
				.toArray(new ModelElementDifference[list.size()]);
	}

	/**
	 * 
	 * 
	 * @param modelDifference
	 */
	protected void addRelationDifference(
			ModelElementDifference modelDifference, String contextId) {

		// Same null-to-default rule as addComponentDifference, so getRelationDifference with a
		// null context finds these.
		if (contextId == null)
			contextId = DEFAULT_CONTEXT;

		HashMap map = (HashMap) this.relationDifference.get(contextId);
		if (map == null) {
			map = new HashMap();
			map.put(modelDifference.getModelReferenceId(), modelDifference);
			this.relationDifference.put(contextId, map);
		} else {
			map.put(modelDifference.getModelReferenceId(), modelDifference);
		}
	}

}
