package motive.ecosystem.comparison.blueprint;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import motive.ecosystem.Component;
import motive.ecosystem.ComponentRelationship;
import motive.ecosystem.EcoModel;
import motive.ecosystem.ModelProperty;
import motive.ecosystem.OptionSet;
import motive.ecosystem.Snapshot;
import motive.logging.Log;

/**
 * This class manages logic for interacting with the EcoModel and visiting the
 * components/properties/relationships in light of the blueprints of the model.
 * 
 */
public class ModelWrapper {

	/**
	 * Class logger.
	 */
	private static final Log log = Log.getLog(ModelWrapper.class);
	
	/**
	 * The underlying instance of the EcoModel to be visited.
	 */
	private EcoModel model = null;

	/**
	 * The underlying first blueprint.
	 */
	private Snapshot first = null;
	
	/**
	 * The underlying second blueprint.
	 */
	private Snapshot second = null;
	
	/**
	 * Constructor.
	 * 
	 * @param ecoModel to wrap.
	 * @param firstBlueprint to use.
	 * @param secondBlueprint to use.
	 */
	public ModelWrapper(EcoModel ecoModel, Snapshot firstBlueprint, Snapshot secondBlueprint) {
		this.model = ecoModel;
		this.first = firstBlueprint;
		this.second = secondBlueprint;
	}
	
	/**
	 * This method is responsible for traversing the wrapped model and visiting
	 * the EcoModelElements and their properties.
	 * 
	 * @param visitor
	 *            The visitor that wishes to visit the model object.
	 */
	protected void accept(ModelVisitor visitor) {
		
		//Since we only care for components/properties that have blueprint values
		//associated to them, we won't traverse the full model, but do
		//a "smart" selective traversal.
		visitComponents(visitor);
		// Components and their properties are all visited before any relationship, so a visitor
		// sees every selected component first.
		visitRelationships(visitor);
	}
	
	/**
	 * Traverses all the EcoModels components/properties and visits each
	 * component/property.
	 * 
	 * @param visitor
	 *            the visitor.
	 */
	protected void visitComponents(ModelVisitor visitor) {
		
		// A null component list means there is nothing to visit. An empty list has the same effect
		// through the loop below.
		Vector components = model.getComponents();
		if ( components == null ) {
			return;
		}
		for ( int i=0; i<components.size(); i++ ) {
			Component component = (Component)components.get(i);
			visitComponent(component, visitor);
		}
	}
	
	/**
	 * Traverses and visits the component provided. Special handling is required
	 * for optionsets.
	 * 
	 * @param component
	 *            to traverse.
	 */
	protected void visitComponent(Component component, ModelVisitor visitor) {
		
		//To handle OptionSets, if the optionset has no blueprint values
		//associated to it, then we skip it and all of its children.
		//Since we cannot tell from the optionset itself, we must look at its
		//children to see if the choices ultimately have associated blueprint values
		//to them.
		boolean optionSetFlag = component instanceof OptionSet;
		// An OptionSet is never handed to the visitor itself, and neither are its own properties.
		// Only its children that pass the blueprint check below are visited.
		if ( !optionSetFlag ) {
			
			// The component is visited first, then its properties, then its children, giving a
			// depth-first pre-order walk.
			visitor.visit(component);
			//Next visit the properties.
			Vector properties = component.getProperties();
			// A null property list is treated the same as having no properties, and the children
			// below are still visited.
			for ( int j=0; properties != null && j<properties.size(); j++ ) {
				ModelProperty property = (ModelProperty)properties.get(j);
				visitor.visit(property);
			}
		} 

		//Next visit all children, if within an optionset, visit depending
		//on if the choice has blueprints associated.
		Vector subComps = component.getComponents();
		// A null child list is treated the same as having no children.
		for ( int j=0; subComps != null && j<subComps.size(); j++ ) {
			Component subComp = (Component)subComps.get(j);
			// A child of an OptionSet is visited only if either blueprint holds data for one of
			// that child's own properties. Otherwise the child and its whole subtree are skipped.
			// Children of ordinary components are always visited.
			if ( optionSetFlag ) {
				//Debugging
				String optionSetName = subComp.getName();
				if ( hasBlueprintValues(subComp) ) {
					// The check looks only at this direct child. Once the child is selected, its
					// descendants are walked as ordinary components unless they are OptionSets
					// themselves.
					visitComponent(subComp, visitor);
				} 
			} else {
				visitComponent(subComp, visitor);
			}
		}
	}
	
	/**
	 * Traverses and visits all of the relationships in the wrapped model.
	 * 
	 * @param visitor to use.
	 */
	protected void visitRelationships(ModelVisitor visitor) {
		
		Vector relationships = model.getRelationships();
		if ( relationships == null ) {
			return;
		}
		// Relationships are not filtered by blueprint values. Every relationship in the model is
		// visited.
		for ( int i=0; i<relationships.size(); i++ ) {
			ComponentRelationship relationship = (ComponentRelationship)relationships.get(i);
			//Always visit the relationship.
			visitor.visit(relationship);
			//Next, visit each property of the relationship.
			Vector properties = relationship.getProperties();
			// A relationship without a property list is skipped, and the loop carries on with the
			// remaining relationships.
			if ( properties == null )
				continue;
			for ( int j=0; j<properties.size(); j++ ) {
				ModelProperty property = (ModelProperty)properties.get(j);
				visitor.visit(property);
			}
		}
	}
	
	/**
	 * Returns true if the component has blueprint values associated
	 * to its properties, false otherwise.
	 * 
	 * @param component to check.
	 * @return true or false.
	 */
	protected boolean hasBlueprintValues(Component component) {

		// Returns true if either blueprint has data. The second blueprint is consulted only when
		// the first has none.
		if ( !hasBlueprintValues(component, first) ) {
			if ( !hasBlueprintValues(component, second) ) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns true if the component has blueprint values associated
	 * to its properties, false otherwise.
	 * 
	 * @param component to check.
	 * @param blueprint to use.
	 * @return true or false.
	 */
	@SuppressWarnings("rawtypes")
	protected boolean hasBlueprintValues(Component component, Snapshot blueprint) {
		
		//First we check all of the property values.
		Vector properties = component.getProperties();
		// Only the component's own properties are checked, not its children's. The first matching
		// property ends the search, and an empty or null property list yields false.
		if ( properties == null ) {
			return false;
		}
		for ( Iterator iter=properties.iterator(); iter.hasNext(); ) {
			ModelProperty aProperty = (ModelProperty)iter.next();
			//Debugging
			String id = aProperty.getID();
			//TODO: Determine if this is too strict.
			//Strict, would be to see if the contextID is in all of the property values.
			//Normal strictness might be to see if the property has even one value in any
			//of the cluster/contexts for the property. Finally most loose would be to
			//see if the property has any values *regardless* of cluster/context at all.
			
			//Get whether the attribute appears in ANY cluster.
			Collection clusters = blueprint.getClustersForValue(aProperty.getID()); 
			// Any non-null cluster collection counts as a match, even an empty one.
			if ( clusters != null ) {
				return true;
			}
			
			Collection vals = blueprint.getValues(aProperty.getID());
			// Unlike clusters, values count only when the collection is non-empty.
			if ( vals != null && vals.size() != 0  ) {
				return true;
			}
		}
		return false;
	}
}
