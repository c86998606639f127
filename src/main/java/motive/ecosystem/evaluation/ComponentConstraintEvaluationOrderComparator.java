package motive.ecosystem.evaluation;

import java.util.Comparator;

/**
 * Implementation of a Comparator class that sorts ComponentConstraints based on the
 * Constraints Weight attribute so it can be used for ordering the evaluation of the
 * constraints in a cluster.
 *
 */
public class ComponentConstraintEvaluationOrderComparator implements Comparator {

	/**
	 * Ascending by weight. Equal weights return 0 and leave their relative order to the sort.
	 */
	@Override
	public int compare(Object o1, Object o2) {

		ComponentConstraint constraint1 = (ComponentConstraint) o1;
		ComponentConstraint constraint2 = (ComponentConstraint) o2;

		// Puts the constraint with the lower Weight first in the array
		int diff = constraint1.getConstraint().getWeight() - constraint2.getConstraint().getWeight();

		return diff;
	}
}
