package motive.ecosystem.discovery.directives;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import motive.ecosystem.discovery.DirectiveSet;

/**
 * A directive that declares an Ecosystem cluster through a discovery directive,
 * together with a set of restricted cluster ids.
 */
public class ClusterDirective extends AbstractDirective {
	
	protected DiscoveryDirective discoveryDirective;
	/**
	 * Kept in a HashSet, so duplicate cluster ids collapse into one.
	 */
	protected Set restrictions = new HashSet();
	
	/**
	 * Retrieves the discovery directive of this cluster.
	 * @return the discovery directive, or null if none was set
	 */
	public DiscoveryDirective getDiscoveryDirective() {
		return discoveryDirective;
	}
	
	/**
	 * Sets the discovery directive for this cluster and makes this directive its parent.
	 * @param directive the discovery directive
	 */
	public void setDiscoveryDirective(DiscoveryDirective directive) {
		this.discoveryDirective = directive;
		// The child takes this cluster's current directive set, and setDirectiveSet keeps it in
		// sync afterwards. A null argument fails here.
		directive.setParent(this);
		directive.setDirectiveSet(directiveSet);
	}
	
	public void setDirectiveSet(DirectiveSet directiveSet) {
		super.setDirectiveSet(directiveSet);
		// Keeps the discovery directive in the same set as its parent cluster.
		if(discoveryDirective != null) {
			discoveryDirective.setDirectiveSet(directiveSet);
		}
	}
	
	/**
	 * Adds a cluster id to the restrictions.
	 * @param clusterId the cluster id to restrict
	 */
	public void addRestriction(String clusterId) {
		restrictions.add(clusterId);
	}
	
	public void removeRestriction(String clusterId) {
		restrictions.remove(clusterId);
	}
	
	public Collection getRestrictions() {
		return Collections.unmodifiableCollection(restrictions);
	}
	
	public void setRestrictions(Collection re) {
		restrictions.clear(); 
		restrictions.addAll(re);
	}
	
	public boolean hasRestriction(String clusterId) {
		return restrictions.contains(clusterId);
	}
	
	/**
	 * A cluster counts as relevant only when its id is among the restrictions, so empty
	 * restrictions match no cluster.
	 */
	public boolean isRelevantInstance(String clusterId) {
		return this.hasRestriction(clusterId);
	}

}
