package motive.ecosystem.discovery;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import motive.ecosystem.EcoModel;
import motive.ecosystem.discovery.directives.ComponentDirective;
import motive.ecosystem.discovery.directives.OrderedDirective;

/**
 * Processes {@link OrderedDirective}s, placing component directives in order based on user weights.
 * A missing weight counts as zero.  If a component depends on a component that is placed after it,
 * this is considered an error and no processing will take place.  Otherwise every component with a
 * weight gets dependencies on all components before it and becomes a dependency of all components after it.
 */
public class UserWeightingDirectiveSetAdapter extends ModelSpecificDirectiveSetAdapter {
	
	public DirectiveSet execute(String sessionId, EcoModel model, 
		DirectiveSet set, Map context) throws DirectiveGenerationException {
		
		Vector cdirs = new Vector(set.getComponentDirectives());
		// The sort is stable, so equal weights keep their incoming order. A missing weight sorts
		// as 0, so negative weights go before unweighted components.
		Collections.sort(cdirs, new OrderedDirectiveWeightComparator());
		
		//verify that no component depends on a component ordered after it
		StringBuffer errorMsg = new StringBuffer();
		boolean firstError = true;
		Iterator i = cdirs.iterator();
		while(i.hasNext()) {
			ComponentDirective cdir = (ComponentDirective)i.next();
			Collection refIds = cdir.getComponentReferenceIds();
			//iterate over all components following this one and see if there
			//are any of this components dependencies; if so, this is bad
			int cIndex = cdirs.indexOf(cdir);
			for(int j = cIndex+1; j < cdirs.size(); j++) {
				ComponentDirective depDir = (ComponentDirective)cdirs.get(j);
				// A reference to a later component contradicts the order, because that dependency
				// would be placed after its dependent.
				if(refIds.contains(depDir.getComponentId())) {
					if(firstError) {
						errorMsg.append("Invalid weights assigned to components\n");
						firstError=false;
					}
					
					String depWeight = depDir.getWeight() == null ? "0" : depDir.getWeight().toString();
					
					errorMsg.append("Component "+cdir.getComponentName()+" with weight "+ cdir.getWeight() 
						+ " depends on "+depDir.getComponentName()+ " with weight "+depWeight+"\n");
				}
			}
			
		}
		
		// firstError is false only when at least one violation was appended.
		if(!firstError) {
			//no good!
			throw new DirectiveGenerationException(errorMsg.toString());
		}
		
		
		// The sorted order is stored only after validation passes, so a rejected set keeps its
		// original order.
		set.setComponentDirectives(cdirs);
		
		//weights are correct, now we just need to adjust dependencies of components that have weight
		for(int i1=0; i1<cdirs.size(); i1++) {
			ComponentDirective cdir = (ComponentDirective)cdirs.get(i1);
			// Only weighted components add edges. With A (unweighted), B (weight 1) and C
			// (unweighted), B gains a dependency on A, and C gains one on B.
			if(cdir.getWeight() != null) {
				addDependencies(cdirs, cdir, i1);
			}
		}
		
		return set;
	}
	
	/**
	 * Adds outgoing and incoming dependencies of a weighted component.  Outgoing dependencies
	 * take the form of making the weighted component a dependency for all components that follow.  Incoming
	 * dependencies take the form of making all preceding components a dependency of the weighted component.
	 * 
	 * Invoked after component weights have been shown to not violate dependencies.
	 * @param cdirs the ordered component directives
	 * @param source the weighted component
	 * @param start the index of the component in cdirs
	 */
	protected void addDependencies(List cdirs, ComponentDirective source, int start) {
		//outgoing dependencies
		for(int i=start+1; i < cdirs.size(); i++) {
			ComponentDirective cdir = (ComponentDirective)cdirs.get(i);
			cdir.addComponentReferenceId(source.getComponentId());
		}
		//incoming dependencies
		for(int i=start-1; i >= 0; i--) {
			ComponentDirective cdir = (ComponentDirective)cdirs.get(i);
			source.addComponentReferenceId(cdir.getComponentId());
		}
	}
	
	/**
	 * Returns the index just before the first later directive whose siblings include current, or
	 * directives.size() when none does. An absent current starts the scan at 0.
	 */
	protected int findMaxLocation(EcoModel model, DirectiveSet set, List directives, OrderedDirective current) {
		int start = directives.indexOf(current) + 1;
		int i=start;
		while(i < directives.size()) {
			OrderedDirective od = (OrderedDirective)directives.get(i);
			//if we have siblings, then we need to make sure we aren't beyond
			//a sibling that references us
			List refs = Arrays.asList(od.getSiblingReferences(model, set));
			if(refs.indexOf(current) != -1) {
				return i-1;
			}
			i++;
		}
		return i;
	}
	
	/**
	 * Returns the largest index among refs. It returns 0 when refs is empty or none of them is in
	 * the list, since indexOf gives -1.
	 */
	protected int findMinLocation(List directives, OrderedDirective[] refs) {
		int min = 0;
		for(int i=0; i<refs.length; i++) {
			int c = directives.indexOf(refs[i]);
			if(c > min) {
				min = c;
			}
		}
		return min;
	}
	
	public static class OrderedDirectiveWeightComparator implements Comparator {
		
		private static final Integer DEFAULT_WEIGHT = new Integer(0);
		
		/**
		 * Ascending by weight, with null treated as 0.
		 */
		public int compare(Object first, Object second) {
			OrderedDirective od1 = (OrderedDirective)first;
			OrderedDirective od2 = (OrderedDirective)second;
			Integer od1Weight = od1.getWeight();
			od1Weight = od1Weight == null ? DEFAULT_WEIGHT : od1Weight;
			Integer od2Weight = od2.getWeight();
			od2Weight = od2Weight == null ? DEFAULT_WEIGHT : od2Weight;
			int c = od1Weight.compareTo(od2Weight);
			return c;
		}
	}

}
