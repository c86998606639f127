package motive.ecosystem;

import java.util.Iterator;
import java.util.Vector;

/**
 * The constraint order is basically a list of constraint IDs. It allows users
 * to add together a list of (existing) constraints in an overview, not 
 * necessarily a folder containing the constraints.
 */
public class ConstraintOrder extends ModelElement implements ICacheableModelElement {
    
    /** the constraint ids of this group */
    private Vector constraintIds;
    /** the ecomodel of this order group */
    private EcoModel model;
    
    /**
     * Create a new constraint order, a list of constraint ids.
     */
    public ConstraintOrder() {
        // Starts empty rather than null, so the query and remove methods work on a fresh order.
        this.constraintIds = new Vector();
    }
    
    /**
     * Add a constraint id to this group.
     */
    public void addConstraintId(String id) {
    	// Duplicates are not rejected; the same ID can appear more than once.
    	constraintIds.add(id);
    }
    
    /**
     * Set the constraint ids
     */
    public void setConstraintsIds(Vector ids) {
    	// Clears first and then appends, keeping the order of ids. The ids are copied before
    	// clearing, so the vector from getConstraintIds can be passed back.
    	Vector copy = new Vector(ids);
    	removeAllConstraintIds();
    	constraintIds.addAll(copy);
    }
    
    /**
     * Get the constraint ids (as string vector)
     */
    public Vector getConstraintIds() {
        // Returns the live list, so callers' changes alter this order.
        return constraintIds;
    }
    
    /**
     * Get the constraints related to the constraint ids in this order.
     */
    public Vector getConstraints() {
    	// setModel must have been called before this.
    	if (model == null)
    		throw new RuntimeException("Model is not set");
    	Vector ret = new Vector();
    	Iterator it = constraintIds.iterator();
    	while (it.hasNext()) {
    		String id = (String) it.next();
    		// Yields one entry per ID, in list order, duplicates included. Throws
    		// ClassCastException if an ID resolves to an element that is not a ModelConstraint.
    		ModelConstraint c = (ModelConstraint) model.getElementWithID(id);
    		ret.add(c);
    	}
    	return ret;
    }

    /**
     * @return Whether this group has constraint ids, ie is not empty
     */
    public boolean hasConstraintIds() {
        return constraintIds.size() > 0;
    }

    /**
     * @return Whether this group contains the constraint id
     */
    public boolean containsConstraintId(String id) {
        return constraintIds.contains(id);
    }

    /**
     * Remove the argument constraint id from the group
     */
    public void removeConstraintId(String id) {
        // Vector.remove(Object) removes only the first matching ID.
        constraintIds.remove(id);
    }
    
    /**
     * Remove all the constraint ids from the group, ie. empty the list
     */
    public void removeAllConstraintIds() {
        constraintIds.removeAllElements();
    }
    
    /**
     * @see motive.ecosystem.ICacheableModelElement#getModel()
     */
    public EcoModel getModel() {
        return model;
    }
    
    /**
     * @see motive.ecosystem.ICacheableModelElement#setModel(motive.ecosystem.EcoModel)
     */
    public void setModel(EcoModel model) {
        this.model = model;
    }

    /**
     * @see motive.ecosystem.ModelElement#setID(java.lang.String)
     */
    public void setID(String id) {
        // The old ID is read before super.setID so the model can drop its old registration.
        String oldId = getID();
        super.setID(id);
        if (model != null) {
            // let the model update its id registration
            model.elementIDChanged(this, id, oldId);
        }
    }
}
