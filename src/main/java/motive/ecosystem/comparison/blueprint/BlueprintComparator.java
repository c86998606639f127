package motive.ecosystem.comparison.blueprint;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import motive.ecosystem.EcoModel;
import motive.ecosystem.Snapshot;
import motive.ecosystem.SnapshotValue;
import motive.ecosystem.xml.EcoModelReader;
import motive.ecosystem.xml.SnapshotReader;
import motive.utilities.Version;

/**
 * Compares two blueprints (snapshots) against a model.
 */
public class BlueprintComparator {

	/**
	 * State codes returned by createComponentDifference and compared with
	 * ModelElementDifference.getState(); print counts the last four.
	 */
	public static final int NOT_EVALUATED = 0;

	public static final int EQUAL = 1;

	public static final int NOT_EQUAL = 2;

	public static final int DOES_NOT_EXIST_FIRST = 3;

	public static final int DOES_NOT_EXIST_SECOND = 4;

	/**
	 * Filter names that DefaultModelVisitor matches with equals against the text before the last
	 * '=' in the filter string.
	 */
	public static final String LAYER = new String("layer");

	public static final String TYPE = new String("type");

	public static final String LAYER_AND_TYPE = new String("layerAndType");

	public static final String LAYER_OR_TYPE = new String("layerOrType");

	/**
	 * Model and two blueprints
	 */
	private EcoModel model;

	private Snapshot firstBlueprint;

	private Snapshot secondBlueprint;

	private String filter;

	private boolean includeUnknownFlag;

	/**
	 * For context mapping
	 */
	private Map mappedClusterIDs = null;

	/**
	 * The context map is set after the other constructor runs, so the version check there always
	 * sees no map.
	 */
	public BlueprintComparator(EcoModel aModel, Snapshot first, Snapshot second,
			Map contextMap, String aFilter) {
		this(aModel, first, second, aFilter);
		this.mappedClusterIDs = contextMap;
	}

	public BlueprintComparator(EcoModel aModel, Snapshot first,
			Snapshot second, String aFilter) {

		this.model = aModel;
		this.firstBlueprint = first;
		this.secondBlueprint = second;
		this.filter = aFilter;

		String rvers1 = firstBlueprint.getReleaseVersion();
		String rvers2 = secondBlueprint.getReleaseVersion();
		/*
		 * Generate the cluster ID to Context ID map
		 */
		Version v1 = null;
		if (rvers1 != null) {
			v1 = new Version(rvers1.trim());
		}
		Version v2 = null;
		if (rvers2 != null) {
			v2 = new Version(rvers2.trim());
		}
		// Release versions are trimmed before parsing; a snapshot without a release version counts
		// as null here.
		Version eastwoodVersion = new Version("3.0");

		/*
		 * When only one snapshot has a release version of 3.0 or later,
		 * populate its cluster ID map.
		 */
		if ((v1 != null) && v1.greaterEquals(eastwoodVersion)
				&& ((v2 == null) || !v2.greaterEquals(eastwoodVersion))) {
			firstBlueprint.generateTridentClusterIdsMap();
		}

		if ((v2 != null) && v2.greaterEquals(eastwoodVersion)
				&& ((v1 == null) || !v1.greaterEquals(eastwoodVersion))) {
			secondBlueprint.generateTridentClusterIdsMap();
		}
	}

	/**
	 * Override to supply a different visitor
	 */
	public ModelVisitor getVisitor() {
		return new DefaultModelVisitor(filter);
	}

	/**
	 * Union of the clusters holding each property in either blueprint, so a property found only in
	 * the second still adds its clusters. A null array gives an empty set.
	 */
	private HashSet getClusterIds(PropertyValueDifference[] propDiffs) {

		HashSet set = new HashSet();
		if (propDiffs == null)
			return set;

		// Go through all properties to gather all clusters
		for (int i = 0; i < propDiffs.length; i++) {

			Collection clusterIds = firstBlueprint
					.getClustersForValue(propDiffs[i].getModelReferenceId());
			if (clusterIds != null)
				set.addAll(clusterIds);

			clusterIds = secondBlueprint.getClustersForValue(propDiffs[i]
					.getModelReferenceId());
			if (clusterIds != null)
				set.addAll(clusterIds);
		}

		return set;
	}

	protected int createComponentDifference(ModelElementDifference diff,
			String clusterId) {
		return createComponentDifference(diff, clusterId, false);
	}

	/**
	 * 
	 * Create component Difference
	 * 
	 * @param diff
	 * @param clusterId
	 * @return
	 */
	protected int createComponentDifference(ModelElementDifference diff,
			String clusterId, boolean isClusterCompare) {

		PropertyValueDifference[] propDiffs = diff
				.getPropertyValueDifferences();

		if (propDiffs == null)
			return EQUAL;

		String mapedClusterId = getMappedClusterId(clusterId);

		// A non-empty context map that lacks this cluster makes the result NOT_EVALUATED without
		// reading either blueprint.
		if ((mapedClusterId == null) && (mappedClusterIDs != null)
				&& (mappedClusterIDs.size() != 0)) {

			/*
			 * The cluster has no mapping, so it is not evaluated
			 */
			return NOT_EVALUATED;
		} else {

			int compState = EQUAL;
			for (int i = 0; i < propDiffs.length; i++) {
				String id = propDiffs[i].getModelReferenceId();

				SnapshotValue firstValue = this.firstBlueprint
						.getValueWithClusterId(id, clusterId);

				SnapshotValue secondValue = secondBlueprint
						.getValueWithClusterId(id, mapedClusterId);

				compState = propDiffs[i].compare(firstValue, secondValue,
						isClusterCompare);
			}

			return compState;
		}

	}

	/**
	 * Maps a cluster ID through the context map. Returns the ID unchanged when
	 * no map is set.
	 * 
	 * @param id
	 * @return
	 */
	protected String getMappedClusterId(String id) {

		if ((this.mappedClusterIDs != null)
				&& (this.mappedClusterIDs.size() != 0)) {

			String newContext = (String) this.mappedClusterIDs.get(id);

			// no mapping for this cluster
			if (newContext == null) {
				return null;
			} else {
				return newContext;
			}
		} else {

			return id;
		}

	}

	/**
	 * Add to the result
	 * 
	 * @param result
	 * @param diff
	 * @param clusterId
	 * @param compState
	 */
	protected void addModelDifference(BlueprintComparisonResult result,
			ModelElementDifference diff, String clusterId, int compState) {

		if (diff.isComponent())
			result.addComponentDifference(diff, clusterId);
		else
			result.addRelationDifference(diff, clusterId);
	}

	/**
	 * Creates a difference per cluster.
	 * 
	 * @param diff
	 * @param result
	 */
	protected void createClusterDifference(ModelElementDifference diff,
			BlueprintComparisonResult result, HashSet clusters) {

		Iterator itr = clusters.iterator();
		while (itr.hasNext()) {

			String clusterId = (String) itr.next();

			// Clone the original diff
			ModelElementDifference clone = (ModelElementDifference) diff.clone();
			clone.setClusterId(clusterId);

			// The context name comes from the first blueprint, falling back to the second; it is
			// null if neither knows the cluster.
			String contextId = firstBlueprint.getContextName(clusterId);
			if (contextId == null) {
				contextId = secondBlueprint.getContextName(clusterId);
			}

			clone.setContextId(contextId);

			int compState = createComponentDifference(clone, clusterId, true);
			addModelDifference(result, clone, clusterId, compState);
		}

	}

	/**
	 * Compares the model and blueprints
	 * 
	 * @return
	 */
	public BlueprintComparisonResult compare() {

		// The result
		BlueprintComparisonResult result = new BlueprintComparisonResult();

		// Wrap the model and blueprints
		ModelWrapper wrapper = new ModelWrapper(model, firstBlueprint,
				secondBlueprint);

		ModelVisitor visitor = getVisitor();
		// The visitor fills its result while the wrapper walks the model and both blueprints.
		wrapper.accept(visitor);

		// Get the result collection
		Collection c = visitor.getResult();
		for (Iterator itr = c.iterator(); itr.hasNext();) {

			// Get the difference
			ModelElementDifference diff = (ModelElementDifference) itr.next();
			PropertyValueDifference[] propDiffs = diff
					.getPropertyValueDifferences();

			if (propDiffs == null)
				continue;

			// Get the cluster Ids. Note, the property may not exist from first
			// but exist in the second. We need to check the second one
			HashSet set = getClusterIds(propDiffs);

			// With no clusters and no context map, the element is compared once under the default
			// context. With a context map but no clusters, the loop below adds nothing for this
			// element.
			if ((set.size() == 0)
					&& ((mappedClusterIDs == null) || (mappedClusterIDs.size() == 0))) {
				// No clusters
				int compState = this.createComponentDifference(diff, null);
				addModelDifference(result, diff, null, compState);
			} else {
				// For all clusters, diff them
				createClusterDifference(diff, result, set);
			}
		}

		return result;
	}

	/**
	 * @param args
	 */
	public static void main(String[] args) throws Exception {
		System.out.println("Starting...");

		// Create model reader
		EcoModelReader reader = EcoModelReader.newInstance();

		// Read model
		EcoModel model = (EcoModel) reader.read(new File("c:/testModel.xml"));

		// Create blueprint reader
		SnapshotReader bReader = SnapshotReader.newInstance();

		// Read the first blueprint
		Snapshot blueprint = (Snapshot) bReader.read(new File(
				"c:/referenceSnapshot.xml"));

		// Read the second blueprint
		Snapshot blueprint1 = (Snapshot) bReader.read(new File(
				"c:/referenceSnapshot.xml"));

		HashMap map = new HashMap();
		// Both keys map to the same cluster, so both first-side clusters are compared against the
		// same second-side values.
		map.put("motv:motive.com/1119028644944/-928192204:-284480341",
				"motv:motive.com/1119028644944/-928192204:1265739980");

		map.put("motv:motive.com/1119028644944/-928192204:-1108795371",
				"motv:motive.com/1119028644944/-928192204:1265739980");

		// Create the blueprint comparator
		BlueprintComparator c = new BlueprintComparator(model, blueprint,
				blueprint1, map, null);

		// Compare
		BlueprintComparisonResult result = c.compare();
		c.print(result);

		// Finish
		System.out.println("Ending...");
		System.exit(0);
	}

	/**
	 * 
	 * @param result
	 */
	private void print(BlueprintComparisonResult result) {

		ModelElementDifference[] components = result.getComponentDifferences();
		for (int j = 0; j < components.length; j++) {
			ModelElementDifference diff = components[j];

			String clusterId = diff.getClusterId();

			String id = diff.getModelReferenceId();
			result.getComponentDifference(id);
			diff = result.getComponentDifference(id, clusterId);

			System.out.println("ELEM=" + diff.getName() + " - "
					+ diff.getClusterId() + " - " + diff.getState());
			PropertyValueDifference[] propDiffs = diff
					.getPropertyValueDifferences();

			if (propDiffs != null) {

				for (int i = 0; i < propDiffs.length; i++) {

					System.out.println("\tPROP=" + propDiffs[i].getName() + " - "
							+ propDiffs[i].getState() + " "
							+ propDiffs[i].getModelReferenceId());

					// getValue may throw; the error is printed so the listing goes on with the
					// next value.
					if (propDiffs[i].getFirstValue() != null) {
						SnapshotValue val = propDiffs[i].getFirstValue();
						try {

							System.out.println("\t\t" + val.getValue());
						} catch (Exception e) {
							System.out
									.println("Exception in converting value to display string: "
											+ e);
						}

					}

					if (propDiffs[i].getSecondValue() != null) {
						SnapshotValue val = propDiffs[i].getSecondValue();

						try {
							System.out.println("\t\t" + val.getValue());
						} catch (Exception e) {
							System.out
									.println("Exception in converting value to display string: "
											+ e);
						}

					}

				}
			}

			System.out.println("---------------------------------------------");
		}

		// Totals count component differences in every context, by their derived state.
		System.out.println("Equals = "
				+ result.getComponentDifferencesForState(EQUAL).length);
		System.out.println("Not Equals = "
				+ result.getComponentDifferencesForState(NOT_EQUAL).length);
		System.out.println("Exist first = "
				+ result.getComponentDifferencesForState(DOES_NOT_EXIST_FIRST).length);
		System.out.println("Exist second = "
				+ result.getComponentDifferencesForState(DOES_NOT_EXIST_SECOND).length);

	}
}
