package motive.ecosystem;

import motive.ecosystem.constraints.ConstraintExpression;

/**
 * A constraint is a rule that can be evaluated "checkd", e.g. to ensure that all 
 * resources of a particular type are correctly deployed.
 */
public interface Constraint {

	// The possible constraint types.
	
    /** Evaluate this constraint using xpath constructs, engine-specific */
    public final static String TYPE_XPATH = "xpath";
    /** Evaluate this constraint using the ecoScript scripting engine */
    public final static String TYPE_ECOSCRIPT = "ecoScript";
    
    /**
     * Get the id of the modelconstraint (root of all the constraint hierarchy).
     * 
     * @return the modelconstraint eco id
     */
    public String getID();
    
    /**
     * Returns the id of the underlying modelconstraint (if applicable).
     * Can be the same as getID().
     */
    public String getBaseID();
    
    /**
     * Get the type of the constraint; this currently is a either an 
     * XPath expression or an ecoScript scriptlet.
     * 
     * @return the constraint type
     */
    public String getType();
    
    /**
     * Set the type of the constraint (either TYPE_XPATH or TYPE_ECOSCRIPT).
     * @param type
     */
    public void setType(String type);
    
    /**
     * Get the XPath expression for evaluating the constraint.
     */
    public String getXPath();
    
    /**
     * Set the XPath expression for evaluating the constraint.
     */
    public void setXPath(String xpath);    

    /**
     * Get the ecoScript for evaluating the constraint.
     */
    public String getScript();
    
    /**
     * Set script for evaluating the constraint.
     */
    public void setScript(String script);      

    /**
     * Get the constraint expression for evaluating the constraint (if parsed already).
     */
    public ConstraintExpression getExpression();
    
    /**
     * Set the constraint expression for evaluating the constraint.
     */
    public void setExpression(ConstraintExpression exp);    
    
    
    /**
     * Get a textual description for documentation purposes.
     * @return the description, or null
     */
    public String getDescription();

    /**
     * Set a textual description for documentation purposes.
     */
    public void setDescription(String descr);
    
    /**
     * Gets the namespace associated with this constraint.
     */
    public String getNamespace();
    
    /**
     * Sets the namespace associated with this constraint.
     */
    public void setNamespace(String namespaceUid);    

    /**
     * Return the name of this constraint.
     */
    public String getName();

    /**
     * Set the name of this constraint.
     * @param name
     */
    public void setName(String name);
    
    /** 
     * @return The layer to which this element belongs
     */
    public Layer getLayer();
    
    /**
     * The layer to which this element will be added. A null value means the 
     * possliblle enclosing folder's layer will be used (is applicable), 
     * otherwise there is no filtering on layers.
     * 
     * @param newLayer
     */
    public void setLayer(Layer newLayer);
    
    /** 
     * The layer to which this element will be added. A null value means
     * there is no filtering on layers.
     */
    public String getLayerKey();
    
    /**
     * The layer to which this element will be added. A null value means
     * there is no filtering on layers.
     */
    public void setLayerKey(String newLayerKey);    
    
    /**
     * Set the result of this constraint after being checked.
     * @param result
     */
    public void setResult(String result);
    
    /**
     * Get the result of this constraint related to the last checked state.
     */
    public String getResult();
    
    /**
     * Boolean indicating whether or not the constraint should be checked.
     * @param state
     */
    public void setEnabled(boolean state);

    /**
     * Whether the constraint should be checked. ConstraintTemplate answers true when no value was
     * ever set, so an unset flag counts as enabled.
     */
    public boolean getEnabled();
    
    /**
     * Set the severity of this constraint where 1 is low, and 10 is high.
     * @param severity
     */
    public void setSeverity(int severity);
    
    /**
     * Get the severity of this constraint.
     */
    public int getSeverity();
    
    /**
     * The category path to disambiguate/manage several constraints.
     * @param categoryPath
     */
    public void setCategoryPath(String categoryPath);
    
    /** 
     * Get the category path of this constraint.
     */
    public String getCategoryPath();
    
    /**
     * Set the ideal setting for the constraint.
     * Sometimes, not the range of possible values, ie. as specified e.g. by the template are interesting but also
     * the difference to the values the ideal case (e.g. recommended) would have. If no such information is available
     * as part of a resolved constraint, then this value might be null.
     * @param value
     */
    public void setIdealSetting(IdealSetting value);
    
    /**
     * Get the ideal setting for the constraint.
     * Sometimes, not the range of possible values, ie. as specified e.g. by the template are interesting but also
     * the difference to the values the ideal case (e.g. recommended) would have. If no such information is available
     * as part of a resolved constraint, then this value might be null.
     */
    public IdealSetting getIdealSetting();  
    
    /**
     * Set the weight of this constraint. For now, we might want to use it just to stipulate the order in which
     * deploy-artifacts are copied to the target locations.
     * @param weight
     */
    public void setWeight(int weight);
    
    /**
     * Get the weight of this constraint. For now, we might want to use it just to stipulate the order in which
     * deploy-artifacts are copied to the target locations.
     */
    public int getWeight();
    
    /**
     * Whether this constraint has an ideal setting or not.
     * Sometimes, not the range of possible values, ie. as specified e.g. by the template are interesting but also
     * the difference to the values the ideal case (e.g. recommended) would have.
     */
    public boolean hasIdealSetting();
    
    /**
     * Whether this constraint can be resolved precisely or not.
     */
    public boolean getAbstractCheck();
    
    /**
     * Set whether this constraint can be resolved precisely or not.
     */
    public void setAbstractCheck(boolean flag);
    
    /**
     * @return true if the constraint is optional
     */
    public boolean isOptional();
    
    /**
     * @return the component id or null if none
     */
    public String getComponentId();
}
