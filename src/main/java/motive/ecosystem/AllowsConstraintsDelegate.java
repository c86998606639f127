/*
 * Keeps the constraints attached to one model element, each bound to that element and its model.
 * Adding activates a constraint: its element and model are set and, when a model is known, the
 * model caches it by ID. Removing deactivates it, clearing those links and dropping it from the
 * cache. Changing the parent element or model re-activates every held constraint so it follows the
 * new owner. The transient model is null after deserialization until setParentModel is called.
 */
package motive.ecosystem;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

class AllowsConstraintsDelegate implements IAllowsConstraints, Serializable {

    private List constraints = new Vector();
    private ModelElement parentElement;
    private transient EcoModel parentModel;

    public AllowsConstraintsDelegate() {
        this(null);
    }

    public AllowsConstraintsDelegate(ModelElement parentElement) {
        this(null, parentElement);
    }

    public AllowsConstraintsDelegate(EcoModel parentModel, ModelElement parentElement) {
        this.parentModel = parentModel;
        this.parentElement = parentElement;
    }
    
    /**
     * @return Returns the parentElement.
     */
    public ModelElement getParentElement() {
        return parentElement;
    }
    
    /**
     * @param parentElement The parentElement to set.
     */
    public void setParentElement(ModelElement parentElement) {
        // The field is set before re-activation so each held constraint picks up the new element.
        this.parentElement = parentElement;
    	activateConstraints();
    }
    
    /**
     * @return Returns the parentModel.
     */
    public EcoModel getParentModel() {
        return parentModel;
    }
    
    /**
     * @param parentModel The parentModel to set.
     */
    public void setParentModel(EcoModel parentModel) {
        this.parentModel = parentModel;
    	activateConstraints();
    }
    
    /* (non-Javadoc)
     * @see motive.ecosystem.IAllowsConstraints#addConstraint(motive.ecosystem.ModelConstraint)
     */
    public void addConstraint(ModelConstraint aConstraint) {
        // Null is rejected with IllegalArgumentException. Duplicates are not checked, so one
        // constraint can be stored twice.
        if (aConstraint == null)
            throw new IllegalArgumentException();
        
        this.constraints.add(aConstraint);
        activateConstraint(aConstraint);
    }

    /* (non-Javadoc)
     * @see motive.ecosystem.IAllowsConstraints#getConstraints()
     */
    public Collection getConstraints() {
        // Read-only view of the live list rather than a copy.
        return Collections.unmodifiableCollection(this.constraints);
    }

    /* (non-Javadoc)
     * @see motive.ecosystem.IAllowsConstraints#containsConstraint(motive.ecosystem.ModelConstraint)
     */
    public boolean containsConstraint(ModelConstraint aConstraint) {
        if (aConstraint == null)
            throw new IllegalArgumentException();
            
        return this.constraints.contains(aConstraint);
    }

    /* (non-Javadoc)
     * @see motive.ecosystem.IAllowsConstraints#removeConstraint(motive.ecosystem.ModelConstraint)
     */
    public void removeConstraint(ModelConstraint aConstraint) {
        if (aConstraint == null)
            throw new IllegalArgumentException();
            
        this.constraints.remove(aConstraint);
        deactivateConstraint(aConstraint);
    }

    /* (non-Javadoc)
     * @see motive.ecosystem.IAllowsConstraints#removeAllConstraints()
     */
    public void removeAllConstraints() {
		// iterate over a copy: deactivateConstraint removes from the list
		for (Iterator it = new Vector(constraints).iterator(); it.hasNext();) {
			ModelConstraint mc = (ModelConstraint) it.next();
			deactivateConstraint(mc);
		}
        this.constraints.clear();
    }

    /* (non-Javadoc)
     * @see motive.ecosystem.IAllowsConstraints#getConstraintCount()
     */
    public int getConstraintCount() {
        return this.constraints.size();
    }
    
    private void activateConstraints() {
        for (Iterator it = constraints.iterator(); it.hasNext();) {
            ModelConstraint mc = (ModelConstraint) it.next();
            activateConstraint(mc);
        }
    }
    
    private void deactivateConstraints() {
        for (Iterator it = constraints.iterator(); it.hasNext();) {
            ModelConstraint mc = (ModelConstraint) it.next();
            deactivateConstraint(mc);
        }
    }

    /**
     * With no model the constraint is bound to the element and a null model, and is only cached
     * once setParentModel re-activates it.
     */
    private void activateConstraint(ModelConstraint aConstraint) {
        aConstraint.setModelElement(this.parentElement);
        aConstraint.setModel(this.parentModel);
        if (this.parentModel != null)
            this.parentModel.cacheElementWithID(aConstraint);
    }
    
    /**
     * The ID is removed only from the model set at the time of the call.
     */
    private void deactivateConstraint(ModelConstraint aConstraint) {
        aConstraint.setModelElement(null);
        aConstraint.setModel(null);
        if (this.parentModel != null)
            this.parentModel.removeElementWithID(aConstraint.getID());
        this.constraints.remove(aConstraint);
    }   

}
