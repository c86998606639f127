package motive.ecosystem.discovery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import motive.ecosystem.EcoModel;
import motive.ecosystem.discovery.directives.OrderedDirective;

/**
 * A tree structure that is used to represent a list of the 
 * {@link motive.ecosystem.discovery.directives.OrderedDirective} instances
 * and figure out what order the directives need to happen in.
 */
public class OrderedDirectiveTree {
	/**
	 * Protected root nodes.
	 */
	protected List rootNodes;
	
	/**
	 * Model that will be used to compute references.
	 */
	protected EcoModel model;
	
	/**
	 * Set of {@link motive.ecosystem.discovery.directives.OrderedDirective} that will be sorted.
	 */
	protected DirectiveSet set;
	
	/**
	 * Constructs an instance for <code>model</code> where directives are extracted from <code>set</code>.
	 * @param model model to generate tree for.
	 * @param set set of directives to be ordered.
	 */
	public OrderedDirectiveTree(EcoModel model, DirectiveSet set) {
		this.set = set;
		this.model = model;
		// Roots keep their insertion order. sort uses that order to break ties through
		// NodeOriginalOrderComparator.
		rootNodes = new Vector();
	}
	
	/**
	 * Execute the sort algorithm on the tree and return the result as
	 * a list that is ordered according to directive dependencies 
	 * and their implied order. Algorithm returns the leaves of the tree,
	 * removes them, and then computes the next set of leaves etc. The 
	 * unconnected sub-trees are sorted according to their original index.
	 * @return List of {@link motive.ecosystem.discovery.directives.OrderedDirective} 
	 *   extracted from the tree.
	 */
	public synchronized List sort() {
		// Each pass takes the current leaves of every active root, emits them in root order and
		// deactivates them, so a directive comes after everything it references. Example: with
		// roots A, B and A referencing B, pass one yields B and pass two yields A, giving [B, A].
		List<Node> sorted = new ArrayList();
		
		// Procedure is: 1) take the leaves and "put them in the bag", 
		// 2) deactivate them in the tree, and continue until we have a list
		while (!isEmpty()) {
			List leavesToDeactivate = new Vector();
			// The set merges nodes with the same ordering id and orders the rest by the first root
			// they match. Nodes matching no root collapse together, but the contains check below
			// drops them anyway.
			SortedSet leaves = new TreeSet(new NodeOriginalOrderComparator());
			
	    	for (Iterator it = rootNodes.iterator(); it.hasNext();) {
	    		Node n = (Node) it.next();

	    		// Skip nodes that were already deactivated
	    		if (!n.isActive()) continue;
	    		
	    		// If it is a leaf, just collect it.
	    		if (n.isLeaf()) {
	    			leaves.add(n);
	    			leavesToDeactivate.add(n);
	    		} else {
	    			// The node has children, find all the leaves and return them
	    			Collection refDeps = n.getLeaves();
	    			leaves.addAll(refDeps);     			
	    			leavesToDeactivate.addAll(refDeps);
	    		}
	    	}
	    	
	    	// Now go through every the found leaves, and add them to the sorted list
	    	for (Iterator it = leaves.iterator(); it.hasNext();) {
	    		Node ln = (Node) it.next();
	    		// Only directives added as roots are emitted. A referenced directive never passed
	    		// to add affects the order but is left out of the result.
	    		if (contains(ln.getDirective())) {
	    			sorted.add(ln);
	    		}
	    	}
	    	
	    	
	    	// Now deactivate the leaves
	    	for (Iterator it = leavesToDeactivate.iterator(); it.hasNext();) {
	    		Node ln = (Node) it.next();
	    		// Deactivation comes after emitting, so on the next pass the parents of these
	    		// leaves become leaves.
	    		ln.deactivate();
	    	}
		}

		// At this point, it is possible that there may be mulpiple copies of OrderedDirectives due
		// to overlapping relationships. If we only keep the first, it should meet the contraint of
		// the last reference depending on the earlier ones.
		List ret = new Vector();
		for (Iterator it = sorted.iterator(); it.hasNext();) {
			Node n = (Node) it.next();
			OrderedDirective on = n.getDirective();
			
			// This is false after the first occurence, so we throw away later ones
			if (!ret.contains(on)) {
				ret.add(n.getDirective());
			}
		}

		
		// Reset all the nodes in the tree to active
		for (Iterator it = rootNodes.iterator(); it.hasNext();) {
    		Node n = (Node) it.next();
    		n.activate();
    		n.activateAll();
		}
		
		return ret;
	}
	
	/**
	 * Returns true if there are no more nodes in the tree that can be returned.
	 * @return is the tree empty.
	 */
	public synchronized boolean isEmpty() {
		// An empty tree and a tree whose roots are all deactivated both count as empty. Only roots
		// are checked.
		if (rootNodes.isEmpty()) return true;
		
		for (Iterator it = rootNodes.iterator(); it.hasNext();) {
			Node n = (Node)it.next();
			if (n.isActive()) return false;
		}
		
		return true;
	}
	
	/**
	 * Return true if the {@link OrderedDirective} is in the set.
	 * @param dir directive for which to search for in the tree
	 * @return has the directive already been added to the directive.
	 */
	public synchronized boolean contains(OrderedDirective dir) {
		return indexOf(dir) >= 0;
	}
	
	/** 
	 * Adds a new node to the tree composed of the <code>dir</code> directive. The references
	 * of the directive are built recursively into {@link Node} instances.
	 * @param dir directive to add {@link Node}.
	 */
	public synchronized void add(OrderedDirective dir) throws DirectiveGenerationException {
		// Each added directive gets a fresh tracker, so cycle detection starts over for every
		// root.
		DependentTracker tracker = DependentTracker.newInstance(dir);
		Node n = createNode(dir, tracker);
		// A directive also reachable from another root is built again as separate nodes. sort
		// removes the repeats.
		rootNodes.add(n);
	}

	/**
	 * Adds a collection of new nodes to the tree. See {@link OrderedDirectiveTree#add(OrderedDirective)}
	 * @param dirs collection of directives to add to tree
	 * @throws DirectiveGenerationException
	 */
	public synchronized void addAll(Collection dirs) throws DirectiveGenerationException {
		for (Iterator it = dirs.iterator(); it.hasNext();) {
			OrderedDirective d = (OrderedDirective) it.next();
			add(d);
		}
	}
	
	/**
	 * Return the index of <code>dir</code>.
	 * @param dir directive to search for.
	 * @return -1 if a directive was not found otherwise 0-indexed position of the node containing <code>dir</code>.
	 */
	public int indexOf(OrderedDirective dir) {
		int i = 0;
		
		for (Iterator rootIt = rootNodes.iterator(); rootIt.hasNext();) {
			Node n = (Node)rootIt.next();
			
			// Matches by ordering id rather than identity, and only among roots. The first
			// matching root's position is returned.
			if (n.getDirective().getOrderingId().equals(dir.getOrderingId())) {
				return i;
			}
			i++;
		}

		return -1;
	}
	
	/**
	 * Creates a new {@link Node} for <code>dir</code>.
	 * Exploits {@link motive.ecosystem.discovery.directives.OrderedDirective#getSiblingReferences} to 
	 * determine the reference ordering of the ordered directives. A {@link CircularReferenceException} is thrown
	 * if the directive contains a cyclic reference.
	 * @param dir directive to build node for.
	 * @param tracker path of directives traversed to recursively reach <code>dir</code>.
	 * @return node representing <code>dir</code>.
	 * @throws DirectiveGenerationException if the node could not be created.
	 */	
	public Node createNode(OrderedDirective dir, DependentTracker tracker) throws DirectiveGenerationException {
		Node n = new Node();
		n.setDirective(dir);
		
		// A cycle back to any directive on the current path throws. With A referencing B and B referencing A,
		// building A visits B and then A again, which conflicts.
		if (tracker.hasConflict(dir)) {
			throw new CircularReferenceException(model, set, tracker.getDependents());
		}
		// The tracker is shared down the recursion and trimmed on return, so it records only
		// the directives on the current path.
		tracker.addDependent(dir);
		
		OrderedDirective[]  refs = dir.getSiblingReferences(model, set);
		dir.checkReferences(model, set);
		
		// Put them in a set to remove duplicates
		Set refSet = new HashSet(Arrays.asList(refs));		
		// HashSet iteration order is unspecified. Output order comes from root position in sort,
		// not from the order of children here.
		for (Iterator it = refSet.iterator(); it.hasNext();) {
			OrderedDirective od = (OrderedDirective) it.next();
			Node sn = createNode(od, tracker);
			n.addReference(sn);
		}
		tracker.dependents.remove(dir);
		
		return n;
	}
	
	/**
	 * Comparator that orders nodes by which of them occurs first among the root nodes.
	 */
	protected class NodeOriginalOrderComparator implements Comparator {
		public NodeOriginalOrderComparator() {
		}
		
		public int compare(Object o1, Object o2) {
			Node n1 = (Node) o1;
			Node n2 = (Node) o2;
			
			if (n1.equals(n2)) return 0;
			
			// We want the node that occurs first in the tree listing 
			// to be processed first
			for (Iterator it = rootNodes.iterator(); it.hasNext();) {
				Node n = (Node) it.next();
				if (n.equals(n1)) {
					return -1;
				} else if (n.equals(n2)) {
					return 1;
				}
			}

			// Neither node matches a root, so the TreeSet treats them as one element.
			return 0;
		}
	}
	
	/**
	 * Class used during {@link DirectiveSet}s traversal. Used mostly to detect circular reference.
	 */
	protected static class DependentTracker {
		/**
		 * Collection of dependent directives
		 */
		protected Set dependents = new HashSet();
		
		/**
		 * Directive the traversal started from
		 */
		protected OrderedDirective original;
		
		/**
		 * Create a new dependent tacker for a set of directives starting from
		 * <code>original</code>.
		 * @param original directive the traversal starts from
		 * @return new tracker
		 */
		public static DependentTracker newInstance(OrderedDirective original) {
			DependentTracker tracker = new DependentTracker();
			tracker.setOriginal(original);
			return tracker;
		}
		
		public DependentTracker() {
		}
		
		/**
		 * Add a dependent directive
		 * @param od
		 */
		public void addDependent(OrderedDirective od) {
			dependents.add(od);
		}
		
		/**
		 * @return the original
		 */
		public OrderedDirective getOriginal() {
			return original;
		}

		/**
		 * @param original the original to set
		 */
		public void setOriginal(OrderedDirective original) {
			this.original = original;
		}
		
		/**
		 * Does the tracker indicate a potential conflict with the current value of <code>od</code>.
		 * @param od directive to check against dependents to determine a potential conflict
		 * @return has conflict
		 */
		public boolean hasConflict(OrderedDirective od) {
			if (dependents.size() > 0) {
				return dependents.contains(od);
			} else {
				return false; 
			}
		}
		
		/** 
		 * Return all the dependent directives
		 * @return immutable collection of directives in the dependent tree
		 */
		public Collection getDependents() {
			// This is a read-only view, so directives added later remain visible through it.
			return Collections.unmodifiableCollection(dependents);
		}
	}

	/**
	 * Internal helper representation of tree nodes
	 */
	protected class Node {
		/**
		 * OrderedDirective contained in this node
		 */
		protected OrderedDirective directive = null;
		
		/**
		 * List of connected nodes whose {@link motive.ecosystem.discovery.directives.OrderedDirective}s
		 * must be processed first.
		 */
		protected Collection references;
		
		/**
		 * Is the node active, and realized in the tree
		 */
		protected boolean active = true;
		
		public Node() {
			references = new Vector();
		}
		
		/**
		 * Activates all the nodes below this node
		 */
		public synchronized void activateAll() {
			List leaves = new Vector();
			
			for (Iterator it = references.iterator(); it.hasNext();) {
				Node n = (Node) it.next();
				n.activate();
				n.activateAll();
			}
		}
		
		/**
		 * Get active children for the current Node
		 * @return list of children that are active.
		 */
		public synchronized Collection getChildren() {
			// Inactive references are hidden, which is how deactivating leaves turns their parents
			// into leaves.
			List active = new Vector();
			
			for (Iterator it = references.iterator(); it.hasNext();) {
				Node n = (Node) it.next();
				if (n.isActive()) {
					active.add(n);
				}
			}
			return active;
		}
		
		/**
		 * Does this node have any children
		 * @return has children
		 */
		public synchronized boolean hasChildren() {
			return !getChildren().isEmpty();
		}
		
		/**
		 * Get number of children
		 * @return child count
		 */
		public synchronized int getChildCount() {
			return getChildren().size();
		}
		
		/**
		 * Get whether the node is a leaf.
		 * @return is leaf 
		 */
		public synchronized boolean isLeaf() {
			return !hasChildren();
		}
		
		/**
		 * Get all the leaves connected to the current node
		 * @return collection of all the leaves connected to this node.
		 */
		public synchronized Collection getLeaves() {
			// Recurses through every reference, so a leaf reached by several paths appears once
			// per path.
			List ret = new Vector();

			for (Iterator it = references.iterator(); it.hasNext();) {
				Node n = (Node) it.next();
				if (n.isLeaf()) {
					ret.add(n);
				} else {					
					Collection leaves = n.getLeaves();
					ret.addAll(leaves);
				}
			}
			
			return ret;
		}
		
		/**
		 * Deactivate leaves for every child that is leaf 
		 * or that has leaf below.
		 */
		public synchronized void deactivateLeaves() {
			for (Iterator it = references.iterator(); it.hasNext();) {
				Node n = (Node) it.next();
				if (n.isLeaf()) {
					n.deactivate();	
				} else {
					n.deactivateLeaves();
				}					
			}
		}		
		
		public OrderedDirective getDirective() {
			return directive;
		}

		public synchronized void setDirective(OrderedDirective directive) {
			this.directive = directive;
		}

		public Collection getReferences() {
			return references;
		}

		public synchronized void setReferences(Collection references) {
			this.references = references;
		}
		
		public void addReference(Node n) {
			references.add(n);
		}

		public boolean isActive() {
			return active;
		}

		public synchronized void setActive(boolean active) {
			this.active = active;
		}
		
		public synchronized void activate() {
			setActive(true);
		}
		
		public synchronized void deactivate() {
			setActive(false);
		}
		
		/**
		 * Equality and hash use only the ordering id, so separate nodes built for the same
		 * directive are interchangeable in sets and in the comparator.
		 */
		public boolean equals(Object obj) {
			Node another = (Node) obj;
			return (directive.getOrderingId().equals(another.getDirective().getOrderingId()));
		}
		
		public int hashCode() {
			return directive.getOrderingId().hashCode();
		}
	}
}
