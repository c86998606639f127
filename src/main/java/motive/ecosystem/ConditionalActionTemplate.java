package motive.ecosystem;

import java.util.Iterator;
import java.util.Vector;

import motive.ecosystem.xml.EcoGlossaryElementReader;
import motive.ecosystem.xml.EcoGlossaryElementWriter;
import motive.xmlutilities.XmlDocumentReader;
import motive.xmlutilities.XmlDocumentWriter;

/**
 * A conditional action template basically is the definition of a metamodel
 * conditional action: a constraint template together with a list of action
 * templates. Applying it creates fresh model actions and a model constraint
 * for the supplied conditional action.
 */
public class ConditionalActionTemplate extends DefaultEcoGlossaryTerm {
	
	/**
	 * Single attribute key shared by getDescription and setDescription, so both always read and
	 * write the same entry.
	 */
	private final static String A_DESCRIPTION = "description";
    protected Vector actionTemplates;
    
    /**
     * Create a new conditional action template.
     */
    public ConditionalActionTemplate() {
    	// The list starts empty rather than null, so addActionTemplate and apply work before any
    	// templates are set.
    	this.actionTemplates = new Vector();
    }

    /**
     * Create a new conditional action with the specified name and namespace.
     * 
     * @param aName
     *            the conditional action name
     * @param aNamespace
     *            the conditional action namespace
     */
    public ConditionalActionTemplate(String aName, String aNamespace) {
        super(aName, aNamespace);
        this.actionTemplates = new Vector();
        this.setName(aName);
    }
    
    public String getCategoryPath() {
        return (String) getAttribute("categoryPath");
    }
    
    public void setCategoryPath(String value) {
        addAttribute("categoryPath", value);
    }
    
    public String getLayerKey() {
        return (String) getAttribute("layerKey");
    }
    
    public void setLayerKey(String value) {
        addAttribute("layerKey", value);
    }
    
    public String getDescription() {
        return (String) getAttribute(A_DESCRIPTION);
    }
    
    public void setDescription(String description) {
        addAttribute(A_DESCRIPTION, description);
    }
    
    public ConstraintTemplate getModelConstraintTemplate() {
        return (ConstraintTemplate) getAttribute("modelConstraintTemplate");
    }
    
    public void setModelConstraintTemplate(ConstraintTemplate value) {
        addAttribute("modelConstraintTemplate", value);
    }
    
    /**
     * Replace the action templates with a copy of the supplied vector.
     * @param newActionTemplates
     */
    public void setActionTemplates(Vector newActionTemplates) {
    	// The vector is copied, so later changes to the caller's vector do not affect this
    	// template. The ActionTemplate objects inside are still shared. A null argument throws
    	// NullPointerException.
    	this.actionTemplates = (Vector) newActionTemplates.clone();
    }
    
    public Vector getActionTemplates() {
        // Returns the live list. Changes made by the caller change what apply iterates.
        return actionTemplates;
    }
    
    public void addActionTemplate(ActionTemplate tmpl) {
    	actionTemplates.add(tmpl);
    }
    
    /**
     * Get the xml document reader for a conditional action template
     */
    public XmlDocumentReader getReader() {
        return EcoGlossaryElementReader.newInstance(this.getClass());
    }

    /**
     * Get the xml document writer for a conditional action template
     */
    public XmlDocumentWriter getWriter() {
        return EcoGlossaryElementWriter.newInstance(this.getClass());
    }
    
    /**
     * Apply this template to the supplied conditional action.
     * @param ca
     */
    public void apply(ConditionalAction ca) {
    	copyAttributesTo(ca);
        Vector v_actions = new Vector();
    	Iterator it = actionTemplates.iterator();
    	while (it.hasNext()) {
    		ActionTemplate at = (ActionTemplate) it.next();
    		// Every call makes a fresh ModelAction with its own new ID, so applying twice never
    		// reuses actions.
    		ModelAction action = new ModelAction(UID.newID());
    		at.apply(action);
    		v_actions.add(action);
    	}
        ModelConstraint constraint = new ModelConstraint(UID.newID());
        // The generated ID is saved because copying the template's attributes may overwrite it.
        // Line 124 puts it back so the constraint keeps its own ID.
        String old_constraint_id = constraint.getID();
        // A model constraint template must be set before apply. Otherwise line 123 throws
        // NullPointerException after attributes were already copied to ca and the actions were
        // built.
        ConstraintTemplate constraint_tmpl = getModelConstraintTemplate();
        constraint_tmpl.copyAttributesTo(constraint);
        constraint.setID(old_constraint_id);
        // The constraint and actions are set last, replacing whatever ca held for them.
        ca.setModelConstraint(constraint);
        ca.setActions(v_actions);
    }
    
}
