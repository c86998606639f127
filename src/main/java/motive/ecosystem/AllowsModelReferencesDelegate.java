/*
 * Keeps the model references of one element and binds each to that element and its model. Adding
 * activates a reference: its element and model are set and, when a model is known, the model
 * caches it by ID. Removing deactivates it, undoing those links and dropping it from the cache.
 * Setting a new parent element or model re-activates every held reference. Unlike the constraint
 * delegate, getModelReferences hands out a copy. The model is transient and must be set again
 * after deserialization.
 */
package motive.ecosystem;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class AllowsModelReferencesDelegate implements IAllowsModelReferences, Serializable {

    private List references = new Vector();
    private ModelElement parentElement;
    private transient EcoModel parentModel;

    public AllowsModelReferencesDelegate() {
        this(null);
    }

    public AllowsModelReferencesDelegate(ModelElement parentElement) {
        this(null, parentElement);
    }

    public AllowsModelReferencesDelegate(EcoModel parentModel, ModelElement parentElement) {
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
        this.parentElement = parentElement;
    	activateModelReferences();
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
        // Each held reference is re-bound to the new model and cached in it when that model is
        // non-null.
        this.parentModel = parentModel;
    	activateModelReferences();
    }
    
    /* (non-Javadoc)
     * @see motive.ecosystem.IAllowsModelReferences#addModelReference(motive.ecosystem.ModelReference)
     */
    public void addModelReference(ModelReference aModelReference) {
        // Null is rejected with IllegalArgumentException, and duplicates are not checked.
        if (aModelReference == null)
            throw new IllegalArgumentException();
        
        this.references.add(aModelReference);
        activateModelReference(aModelReference);
    }

    /* (non-Javadoc)
     * @see motive.ecosystem.IAllowsModelReferences#getModelReferences()
     */
    public Vector getModelReferences() {
        // A new Vector, so the caller may change it without affecting the held references.
        return new Vector(this.references);
    }

    /* (non-Javadoc)
     * @see motive.ecosystem.IAllowsModelReferences#containsModelReference(motive.ecosystem.ModelReference)
     */
    public boolean containsModelReference(ModelReference aModelReference) {
        if (aModelReference == null)
            throw new IllegalArgumentException();
            
        return this.references.contains(aModelReference);
    }

    /* (non-Javadoc)
     * @see motive.ecosystem.IAllowsModelReferences#removeModelReference(motive.ecosystem.ModelReference)
     */
    public void removeModelReference(ModelReference aModelReference) {
        if (aModelReference == null)
            throw new IllegalArgumentException();
            
    	// Deactivation already takes one occurrence out of the list, so the remove that follows
    	// only finds something when the reference was added more than once.
    	deactivateModelReference(aModelReference);
        this.references.remove(aModelReference);
    }

    public int getModelReferenceCount() {
        return this.references.size();
    }

    public void removeAllModelReferences() {
    	// Each reference is detached from the element and model and dropped from the model's ID
    	// cache before the list is cleared.
    	deactivateModelReferences();
        this.references.clear();
    }

	private void activateModelReferences() {
		for (Iterator it = references.iterator(); it.hasNext();) {
			ModelReference mc = (ModelReference) it.next();
			activateModelReference(mc);
		}
	}

	private void deactivateModelReferences() {
		// iterate over a copy: deactivateModelReference removes from the list
		for (Iterator it = new Vector(references).iterator(); it.hasNext();) {
			ModelReference mc = (ModelReference) it.next();
			deactivateModelReference(mc);
		}
	}

	/**
	 * With a null model the reference is bound to the element only, and is cached once
	 * setParentModel supplies a model.
	 */
	private void activateModelReference(ModelReference aModelReference) {
		aModelReference.setModelElement(this.parentElement);
		aModelReference.setModel(this.parentModel);
        if (this.parentModel != null)
            this.parentModel.cacheElementWithID(aModelReference);
	}

	private void deactivateModelReference(ModelReference aModelReference) {
		aModelReference.setModelElement(null);
		aModelReference.setModel(null);
        if (this.parentModel != null)
            this.parentModel.removeElementWithID(aModelReference.getID());
        this.references.remove(aModelReference);
	}
}
