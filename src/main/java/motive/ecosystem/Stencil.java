package motive.ecosystem;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import motive.ecosystem.xml.EcoGlossaryElementReader;
import motive.ecosystem.xml.EcoGlossaryElementWriter;
import motive.logging.Log;
import motive.utilities.CollectionExtras;
import motive.xmlutilities.XmlDocumentReader;
import motive.xmlutilities.XmlDocumentWriter;

/**
 * Holds the assembly of components and relationships which can be used to instantiate drop components to model.
 * 
 * Stencils can be created either from modeled components or by interactively defining components.
 *
 */
public class Stencil extends DefaultEcoGlossaryTerm 
{
	/**
	 * The path stores which Categories this stencil is in.
	 * Paths are formed by joining category names with a "."
	 * Different categories for the same Stencil are delimited with a ";"
	 * e.g. "company.White;company.Red;Generic"
	 */
	public static final String CATEGORYPATH = "categoryPath";
	
    public static final String CONTAINS_COMPLEXCOMPONENTS = "containsComplexComponents";
    private static final Log log = Log.getLog(Stencil.class);
	
    /**
     * Component and relationship lists are handed out and taken in by reference; callers that
     * change a returned vector change this stencil.
     */
    private Vector components = new Vector();
    private Vector relationships = new Vector();
	
    
    public Stencil() { super(); }
    
    public Stencil(String name, String namespace) { super(name, namespace); }

    public String getDescription() { return (String) getAttribute("description"); }
    public void setDescription(String value) { addAttribute("description", value); }

    public String getCategoryPath() { return (String) getAttribute(CATEGORYPATH); }
    public void setCategoryPath(String categoryPath) { addAttribute(CATEGORYPATH, categoryPath); }

    /** All addComponent(), addRelationship(), setComponents() and setRelationships() functions
     * are currently not set up to automatically deal with attribute persistence. Instead each
     * component and relationship from these collections are cloned, and these clones are added
     * to the ecomodel collections where needed.  This means that this model is responsible for
     * keeping the attribute values up to date for model-related changes.
     */
    
    public void addComponent(Component comp)
    {
    	components.add(comp);
    }
    
    public void removeComponent(Component comp)
    {
    	components.remove(comp);
    }

    public void removeAllComponents()
    {
    	components.clear();
    }
    
    /**
     * Returns the live vector, not a copy.
     */
    public Vector getComponents()
    {
    	return components;
    }
    
    /**
     * Returns the first component that is the model or null if there are no model
     * components.
     */
    public Component getFirstComponent()
    {
        if(components.size() > 0) {
        	return (Component)components.get(0);
        } //if
        return null;
    } //getFirstComponent
    
    /**
     * Keeps the caller's vector itself, so later changes to it show up here; createStencil relies
     * on clone() to break this link.
     */
    public void setComponents(Vector vector)
    {
    	components = vector;
    }
    
    public Vector getRelationships()
    {
    	return relationships;
    }
    
    public void setRelationships(Vector vector)
    {
    	relationships = vector;
    }
 
    public void addRelationship(ComponentRelationship comp)
    {
    	relationships.add(comp);
    }
    
    public void removeRelationship(ComponentRelationship comp)
    {
    	relationships.remove(comp);
    }

    public void removeAllRelationships()
    {
    	relationships.clear();
    }
    
    /**
     * Apply this stencil beneath the top-level component argument. <br><br>
     * 
     * Copies of the components contained in this stencil are added to the topLevelComponent
     * and copies of its relationships are added to the ecomodel.
     */
    public void apply (EcoModel anEcoModel, Component aTopLevelComponent) {

    	try {
            // Make a copy of the stencil so a second-time instantiation works
            Stencil tempStencil = (Stencil) this.clone();

            // Components are added before relationships so both ends exist in the model when a
            // relationship arrives.
            Iterator it = tempStencil.getComponents().iterator();
            while (it.hasNext())
            {
            	Component c = (Component) it.next();
            	aTopLevelComponent.addComponent(c);
            }
            
            it = tempStencil.getRelationships().iterator();
            while (it.hasNext())
            {
            	ComponentRelationship cr = (ComponentRelationship) it.next();
            	anEcoModel.addRelationship(cr);
            }
        }
        catch (CloneNotSupportedException e)
        {
        	throw new RuntimeException(e);
        }
    } //apply
    
    /**
     * Adds a copy of this stencil to the anEcomodel.  Returns the first component added.
     */
    public ModelElement apply(EcoModel anEcoModel)
    {
    	ModelElement first = null;
    	try 
    	{
    		Stencil tempStencil = (Stencil) this.clone();
    		Iterator it = tempStencil.getComponents().iterator();
    		while (it.hasNext())
    		{
    			Component c = (Component) it.next();
    			anEcoModel.addComponent(c);
    			if (first == null)
    				first = c;
    		}
    		
    		it = tempStencil.getRelationships().iterator();
    		while (it.hasNext())
    		{
    			ComponentRelationship cr = (ComponentRelationship) it.next();
    			anEcoModel.addRelationship(cr);
    		}    
    	}
        catch (CloneNotSupportedException e)
        {
        	throw new RuntimeException(e);
        }
    	return first;
    } //apply 
    
    /**
     * Adds this stencil to the anEcomodel.  Returns the first component added. Same as CTRl-V
     * Note that if components with all ready names are added to the ecomodel, they will be
     * given numbers  in this method.  This method also resolves text names of the pasted components.
     * 
     * The vector failedToResolveComponentNames is also passed in and populated with any values
	 * for properties called resolveToTextName which could not find a matching component in the 
	 * model.
     */
    public ModelElement applyPaste(EcoModel anEcoModel, Vector failedToResolveComponentNames, Vector constraintsFailed)
    {
    	ModelElement first = null;
    	try
    	{
    		// This renames this stencil itself, not only the copy. Because clone() tests the name,
    		// a paste never takes its "motvcopystencil" branch.
    		setName("paste");
    		Stencil tempStencil = (Stencil) this.clone();
    		// This local shadows the field. It holds the model's components and is used only to
    		// collect the names already taken.
    		Vector components = anEcoModel.getComponents();
    		Collection existingNames = CollectionExtras.collectionFromInvoke("getName", components);   
            
    		Iterator it = tempStencil.getComponents().iterator();
    		while (it.hasNext())
    		{
    			Component c = (Component) it.next();
                // Names that clash get a copy name, which is added to existingNames so later
                // components in the same paste avoid it too.
                if (existingNames.contains(c.getName()))
                {
                	String copyName = CloneHelper.getCopyName(c.getName(), existingNames);
            		c.setName(copyName);
            		existingNames.add(copyName);
                } // if name exists
                
            	anEcoModel.addComponent(c);
    			if (first == null)
    			{
    				first = c;
    			}
    		}
    		
    		it = tempStencil.getRelationships().iterator();
    		while (it.hasNext())
    		{
    			ComponentRelationship cr = (ComponentRelationship) it.next();
    			anEcoModel.addRelationship(cr);
    		}
    		// Text names are resolved only after every pasted component and relationship is in the
    		// model, so lookups can find the new ones.
    		tempStencil.resolveTextNames(anEcoModel, failedToResolveComponentNames, constraintsFailed);
    		// The pasted components are the same objects now in the model, so constraints that
    		// failed resolution are removed from the model's copies.
    		tempStencil.removeConstraints(constraintsFailed);
    	}
        catch (CloneNotSupportedException e)
        {
        	throw new RuntimeException(e);
        }
    	
    	return first;
    } //applyPaste

    /** Stencils are equal if their KEYS are the same.
     */
    public boolean equals(Object another)
    {
        if(another instanceof Stencil)
        {
            Stencil anotherFixture=(Stencil) another;
            return getKey() == null ? anotherFixture.getKey() == null : getKey().equals(anotherFixture.getKey());
        }//if
        else
        {
            return false;
        }//else
    }//equals
    
    /**
     * hashCode() returns the hashCode of the KEY.
     */
    public int hashCode()
    {
        if(getKey()!=null)
        {
            return getKey().hashCode();
        }//if
        return 0;
    }//hashCode

    /**
     *  @see DefaultModelElement#getReader()
     */
    public XmlDocumentReader getReader() {
        return EcoGlossaryElementReader.newInstance(this.getClass());
    }

	/**
     *  @see DefaultModelElement#getWriter()
     */
	public XmlDocumentWriter getWriter() {
	    return EcoGlossaryElementWriter.newInstance(this.getClass());
	}

    /** This method takes components and relationships as input. A NEW stencil is created
     * using these components and the entire structure of the stencil is cloned. This method must
     * be used to create stencils in order to hoop-around the problem with local variables being persisted.
     * 
     */
	public static Stencil createStencil(String name, String namespace, Vector components, Vector relationships)
	{
        try {
    		Stencil tempStencil = new Stencil(name, namespace);
    		tempStencil.setComponents(components);
    		tempStencil.setRelationships(relationships);
    		
    		// Use clone to create a copy of the components and relationships
    		Stencil theStencil = (Stencil) tempStencil.clone();
    		
    		return theStencil;
        }
        catch (CloneNotSupportedException e)
        {
        	throw new RuntimeException(e);
        }
	}
	
	
    /**
     * A custom implementation of clone is needed because the link between the
     * relationship and components is by IDs so when this stencil clone is added 
     * to the model twice, it would have relationship IDs that are the same as
     * ones that already exist
     */
    public synchronized Object clone() throws CloneNotSupportedException {
        // Clones of the same stencil are serialized by the lock on this stencil.
        Stencil clone = (Stencil) super.clone();

        // This also gives the clone new, empty component and relationship vectors, so the
        // additions below never touch this stencil's vectors. All attributes are wiped, and only
        // name, namespace, description and category path are copied back.
        clone.clearAllAttributes();
        clone.setName(this.getName());
        clone.setNamespace(this.getNamespace());
        clone.setDescription(this.getDescription());
        clone.setCategoryPath(getCategoryPath());
        
        Vector clonedComponents = new Vector();
        Vector clonedRelationships = new Vector();
        Map clonedComponentsById = new HashMap();
        
        //Used to track clones of components being copied by the old ids
        Map oldToNewComps = new HashMap();
        Iterator it = components.iterator();
        
        //First look through the components, and make clones of them
        while (it.hasNext())
        {
            Component comp = (Component) it.next();
            // Old-to-new component IDs are recorded so each relationship can be pointed at the
            // cloned ends.
            Component clonedComp = (Component) comp.clone();
            oldToNewComps.put(comp.getID(), clonedComp.getID());
            clonedComponents.add(clonedComp);
            clonedComponentsById.put(clonedComp.getID(), clonedComp);
        } //while
        
        //Loop through the relationships in this stencil and make clones for
        //the new components just made
        it = relationships.iterator();
        while (it.hasNext())
        {
            ComponentRelationship rel = (ComponentRelationship) it.next();
            ComponentRelationship clonedRel = (ComponentRelationship) rel.clone();

            //Look up the ids of the cloned components at both ends
            String fromId = (String)oldToNewComps.get(rel.getFromComponentID());
            String toId = (String)oldToNewComps.get(rel.getToComponentID());
            
            //Do not add relationships that have components not in this stencil
            if (fromId != null && toId != null)
            {
                // Both ends are rewritten to the cloned components' IDs, so the copy never links
                // back to the originals.
                clonedRel.setFromComponentID((String)oldToNewComps.get(rel.getFromComponentID()));
                clonedRel.setToComponentID((String)oldToNewComps.get(rel.getToComponentID()));
                clonedRelationships.add(clonedRel);
            }
            else
            {
                if(log.isDebugEnabled()) {
                    log.debug("Can only clone relationships that have both components present");
                } //if
            } //else

        } //while
        
        //Now create all the script commands
        CloneHelper.createCommandScripts(clonedComponents);
        
        //Add all of the cloned components and relationships to the clone of this stencil
        it = clonedComponents.iterator();
        while (it.hasNext())
        {
            Component comp = (Component) it.next();
            clone.addComponent(comp);
        } //while

        it = clonedRelationships.iterator();
        while (it.hasNext())
        {
            ComponentRelationship rel = (ComponentRelationship) it.next();
            clone.addRelationship(rel);
        } //while
        
        // This must follow adding the components to the clone, since it reads
        // clone.getComponents().
        Map oldIDsToNew = CloneHelper.mapOldPropIdsToNew(clone.getComponents());
        
        // The text-name resolution flag is switched on only for a stencil of this exact name, and
        // it must be set before resolveIDs runs.
        if(getName().equals("motvcopystencil")) {
        	CloneHelper.setResolveToTextName(true);
        }
        
        CloneHelper.resolveIDs(clone.getComponents(), oldIDsToNew);
        
        return clone;
    } //clone

    /**
     * Besides attributes, this resets both vectors to new empty ones rather than clearing the
     * shared ones.
     */
    public void clearAllAttributes()
    {
    	super.clearAllAttributes();
    	components = new Vector();
    	relationships = new Vector();
    }
    
    /** Add queryParamaters for stencils before save, so they can be easily searched.
     */
    public void preSave() {
    	addQueryParameter(CATEGORYPATH, getCategoryPath());
    	if(containsOptionSets() || containsClusters()) {
        	addQueryParameter(CONTAINS_COMPLEXCOMPONENTS, "true");
    	} else {
        	addQueryParameter(CONTAINS_COMPLEXCOMPONENTS, "false");
    	} //else
    } //preSave

    /**
     * This is a lightweight "view" of this Stencil intended for integration with the GUI.
     * 
     * @return Stencil.StencilMetaData
     */
    public StencilMetaData getMetaDataRepresentation() {
        return new StencilMetaData(this);
    } //getMetaDataRepresentation

    /**
     * @return True if any of the components within this Stencil are OptionSets or their descendants.
     */
    public boolean containsOptionSets() {
        Iterator componentIterator = getComponents().iterator();
        Component comp;
        while(componentIterator.hasNext()) {
            comp = (Component)componentIterator.next();
            if(comp instanceof OptionSet) {
                return true;
            } //if
        } //while
        return false;
    } //containsOptionSets
    
    /**
     * @return True if any of the components within this Stencil are clusters.
     */
    public boolean containsClusters() {
        Iterator componentIterator = getComponents().iterator();
        Component comp;
        while(componentIterator.hasNext()) {
            comp = (Component)componentIterator.next();
            if(comp.isCluster()) {
                return true;
            } //if
        } //while
        return false;
    } //containsClusters

    /**
     * The stencil browser does not need everything from a Stencil in memory.  Instead,
     * it uses a lightweight metaData version, referenced by this class.
     */
    public static class StencilMetaData implements Comparable {
        private String name;
        private String key;
        private String categoryPath;
        private boolean containsComplexComponents;
        private String description;
        public StencilMetaData() {}
        public StencilMetaData(Stencil stencil) {
            name = stencil.getName();
            key = stencil.getKey();
            categoryPath = stencil.getCategoryPath();
            description = stencil.getDescription();
            // OptionSets and clusters both set this flag, as in preSave.
            containsComplexComponents = stencil.containsOptionSets() || stencil.containsClusters();
        } //StencilMetaData

        /** Stencils are equal if their KEYS are the same.
         */
        public boolean equals(Object another) {
            if (another instanceof StencilMetaData) {
                StencilMetaData other = (StencilMetaData) another;
                return key == null ? other.key == null : key.equals(other.key);
            } //if
            else
            {
                return false;
            }//else
        } //equals

        /** Returns the hashCode of the KEY.
         */
        public int hashCode() {
            if(key!=null) {
                return key.hashCode();
            } //if
            return 0;
        }//hashCode
        
        /**
         * Orders by name while equals goes by key. Two entries with the same name compare as 0
         * even when their keys differ.
         */
        public int compareTo(Object o) {
            if(!(o instanceof StencilMetaData)) {
                throw new ClassCastException("Expection object of type StencilMetaData.");
            } //if
            String o_name = ((StencilMetaData)o).getName();
            return getName().compareTo(o_name);
        } //compareTo
        public String getCategoryPath() { return categoryPath; }
        public void setCategoryPath(String categoryPath) { this.categoryPath = categoryPath; }
        public String getKey() { return key; }
        public void setKey(String key) { this.key = key; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getDescription() { return description; }
        public void setDescription(String description) { this.description = description; }
        
        /**
         * Returns the name property.
         */
        public String toString() { return getName(); }
        public boolean containsComplexComponents() { return containsComplexComponents; }
        public void setContainsComplexComponents(boolean containsOptionSet) { this.containsComplexComponents = containsOptionSet; }
    } //class StencilMetaData


	public void resolveTextNames(EcoModel ecoModel, Vector failedToResolve, Vector constraintsFailed) {
		CloneHelper.resolveTextNames(ecoModel, this.getComponents(), failedToResolve, constraintsFailed);
	}


	/**
	 * Every failed constraint is removed from every component. An empty vector leaves all
	 * components unchanged.
	 */
	public void removeConstraints(Vector constraintsFailed) {
		Iterator iter = constraintsFailed.iterator();
		while (iter.hasNext()) {
			ModelConstraint constraint = (ModelConstraint)iter.next();
			Vector components = getComponents();
			Iterator iter2 = components.iterator();
			while (iter2.hasNext()) {
				Component comp = (Component) iter2.next();
				comp.getAllowsConstraints().removeConstraint(constraint);
			}
		}
	}




}
