package motive.ecosystem;

import motive.ecosystem.constraints.ConstraintExpression;
import motive.ecosystem.xml.EcoGlossaryElementReader;
import motive.ecosystem.xml.EcoGlossaryElementWriter;
import motive.xmlutilities.XmlDocumentReader;
import motive.xmlutilities.XmlDocumentWriter;

/**
 * A constraint template basically is the definition of a metamodel constraint. It
 * can be checked for an EcoModel based on a modeling pattern. Hereby, the ID of
 * elements specified upfront in the EcoGlossary are used by the parsing and
 * generating workflow to ensure that the elements referenced are known.
 */

public class ConstraintTemplate extends DefaultEcoGlossaryTerm implements Constraint {
    
	// constants
	private static final long serialVersionUID = 1L;	
    public static final String CONSTRAINT_TYPE_EQUALITY = "CONSTRAINT_EQUALITY";
    
    /**
     * Kept as a field, not an attribute, and apply does not copy it to the target.
     */
    private String result;
    /**
     * Defaults to 0 and is not copied by apply either.
     */
    private int state = 0;
    
    /**
     * Create a new constraint template.
     */
    public ConstraintTemplate() {
    }

    /**
     * Create a constraint with the specified name and namespace.
     * 
     * @param aName
     *            the constraint name
     * @param aNamespace
     *            the constraint namespace
     */
    public ConstraintTemplate(String aName, String aNamespace, 
            String type, String expression) {
        super(aName, aNamespace);
        this.setName(aName);
        this.setType(type);
        // The expression is always stored as the XPath, whatever type was passed.
        this.setXPath(expression);
    }
    
    
    public String getDescription() {
        return (String) getAttribute("description");
    }
    
    public void setDescription(String value) {
        addAttribute("description", value);
    }

    /**
     * Get the type of the constraint.
     * @see motive.ecosystem.Constraint#getType()
     */
    public String getType() {
        return (String) getAttribute("type");
    }
    
    /**
     * Set the type of the constraint.
     * @see motive.ecosystem.Constraint#setType(java.lang.String)
     */
    public void setType(String value) {
        addAttribute("type", value);
    }    
    
    /**
     * Get the ecoscript.
     * @see motive.ecosystem.Constraint#getScript()
     */
    public String getScript() {
        return (String) getAttribute("ecoScript");
    }
    
    /**
     * Set the ecoscript.
     * @param value
     * @see motive.ecosystem.Constraint#setScript(String)
     */
    public void setScript(String value) {
        addAttribute("ecoScript", value);
    } 
    
    /**
     * Get the xpath.
     * @see motive.ecosystem.Constraint#getXPath()
     */
    public String getXPath() {
        return (String) getAttribute("xpath");
    }
    
    /**
     * Set the xpath.
     * @param value
     * @see motive.ecosystem.Constraint#setXPath(String)
     */
    public void setXPath(String value) {
        addAttribute("xpath", value);
    } 
   
    /**
     * Get the constraint expression.
     * @see motive.ecosystem.Constraint#getExpression()
     */
    public ConstraintExpression getExpression() {
        return (ConstraintExpression) getAttribute("expression");
    }
    /**
     * Set the constraint expression.
     * @param value
     * @see motive.ecosystem.Constraint#setExpression(ConstraintExpression)
     */
    public void setExpression(ConstraintExpression value) {
        addAttribute("expression", value);
    } 
    
    /**
     * Set information regarding the difference between the ideal value-setting 
     * and the actual value-setting after checking the constraint.
     */
    public void setIdealSetting(IdealSetting ideal) {
        addAttribute("idealSetting", ideal);
    }
    
    /**
     * Get information regarding the difference between the ideal value-setting 
     * and the actual value-setting after checking the constraint.
     */
    public IdealSetting getIdealSetting() {
        return (IdealSetting) getAttribute("idealSetting");
    }

    /**
     * Get information regarding whether or not the constraint has an ideal setting at all.
     */
    public boolean hasIdealSetting() {
        return getAttribute("idealSetting") != null;
    }
    
    /**
     * Get the xml document reader for a constraint template
     */
    public XmlDocumentReader getReader() {
        return EcoGlossaryElementReader.newInstance(this.getClass());
    }
    
    /**
     * Get the xml document writer for a constraint template
     */
    public XmlDocumentWriter getWriter() {
        return EcoGlossaryElementWriter.newInstance(this.getClass());
    }
    
    /**
     * Get the severity of this constraint, 5 if none was set.
     * @see motive.ecosystem.Constraint#getSeverity()
     */
    public int getSeverity() {
        // With no stored value the severity defaults to 5.
        Integer priority = (Integer) getAttribute("severity");
        if (priority == null)
            return 5;
        return priority.intValue();
    }
    
    /**
     * Set the severity of this constraint where 1 is low, and 10 is high.
     * @see motive.ecosystem.Constraint#setSeverity(int)
     */
    public void setSeverity(int value) {
        // Clamps into 1..10. For example, 15 is stored as 10, and 0 or -3 is stored as 1.
        if (value > 10)
            value = 10;
        if (value < 1)
            value = 1;
        addAttribute("severity", new Integer(value));
    }
    
    /**
     * @see motive.ecosystem.Constraint#getWeight()
     */
    public int getWeight() {
        // With no stored value the weight is 0.
        Integer weight = (Integer) getAttribute("weight");
        if (weight == null)
            return 0;
        return weight.intValue();
    }
    
    /**
     * Set the weight of this constraint. We might want to use it just to stipulate the order in which
     * deploy-artifacts are copied to the target locations.
     * @see motive.ecosystem.Constraint#setWeight(int)
     */
    public void setWeight(int value) {
        addAttribute("weight", new Integer(value));
    }    

    /**
     * Boolean indicating whether or not the constraint should be checked.
     * @see motive.ecosystem.Constraint#getEnabled()
     */
    public boolean getEnabled() {
        // With no stored value the constraint counts as enabled.
        Boolean bool = (Boolean) getAttribute("enabled");
        if (bool == null)
            return true;
        return bool.booleanValue();
    }
    
    /**
     * Boolean indicating whether or not the constraint should be checked.
     * @see motive.ecosystem.Constraint#setEnabled(boolean)
     */
    public void setEnabled(boolean value) {
        addAttribute("enabled", new Boolean(value));
    }
    
    /**
     * Get the result of this constraint
     * @see motive.ecosystem.Constraint#getResult()
     */
    public String getResult() {
        return result;
    }
    
    /**
     * Set the result of this constraint
     * @see motive.ecosystem.Constraint#setResult(java.lang.String)
     */
    public void setResult(String result) {
        this.result = result;
    }   
    
    public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}	
	
    /**
     * Copies these values through the target's setters. Result, state, ideal setting, abstract
     * flag and ID are not copied. Defaults become explicit values: an unset severity is written as
     * 5 and an unset enabled flag as true.
     */
    public void apply(Constraint mc) {
        mc.setName(getName());
        mc.setNamespace(getNamespace());
        mc.setXPath(getXPath());
        mc.setScript(getScript());
        mc.setExpression(getExpression());
        mc.setDescription(getDescription());
        mc.setType(getType());
        mc.setLayerKey(getLayerKey());
        mc.setSeverity(getSeverity());
        mc.setEnabled(getEnabled());
        mc.setCategoryPath(getCategoryPath());
        mc.setWeight(getWeight());
    }
    
    /**
     * Clone implementation.
     * @see java.lang.Object#clone()
     */
    public synchronized Object clone()
        throws CloneNotSupportedException {
        // clone this template to configure the fresh copy
        ConstraintTemplate clone = (ConstraintTemplate) super.clone();
        // Re-sets the listed properties on the copy through its setters, so defaults such as
        // severity 5 are stored on the clone.
        apply(clone);
        // return as generic object (for casting by client)
        return clone;
    }

    /**
     * @see motive.ecosystem.Constraint#getLayer()
     */
    public Layer getLayer() {
        // With no key this returns null without looking anything up.
        String key = getLayerKey();
        if (key == null)
            return null;
        return EcoServiceFacade.getInstance().findLayerByKey(key);
    }
    
    /**
     * @see motive.ecosystem.Constraint#setLayer(motive.ecosystem.Layer)
     */
    public void setLayer(Layer value) {
        // A null layer leaves the current key unchanged; setLayerKey has to be used to change it
        // directly.
        if (value != null)
            setLayerKey(value.getKey());
    }
    
    /**
     * @see motive.ecosystem.Constraint#getLayerKey()
     */
    public String getLayerKey() {
        return (String) getAttribute("layerKey");
    }
    
    /**
     * @see motive.ecosystem.Constraint#setLayerKey(java.lang.String)
     */
    public void setLayerKey(String value) {
        addAttribute("layerKey", value);
    }
    
    /**
     * @see motive.ecosystem.Constraint#getCategoryPath()
     */
    public String getCategoryPath() {
        return (String) getAttribute("categoryPath");
    }
    
    /**
     * @see motive.ecosystem.Constraint#setCategoryPath(java.lang.String)
     */
    public void setCategoryPath(String value) {
        addAttribute("categoryPath", value);
    }
    
    /**
     * Get whether this constraint can be resolved precisely or not.
     */
    public boolean getAbstractCheck() {
        // With no stored value this returns true.
        Boolean bool = (Boolean) getAttribute("abstract");
        if (bool == null)
            return true;
        return bool.booleanValue();
    }
    
    /**
     * Set whether this constraint can be resolved precisely or not.
     */
    public void setAbstractCheck(boolean value) {
        addAttribute("abstract", new Boolean(value));
    }
    
    public boolean isOptional() {
        boolean isOptional = false;
        // Throws ClassCastException if the attribute holds something other than a ModelElement.
        // When it is absent or not a Component, this returns false.
        ModelElement e = (ModelElement) getAttribute("modelElement");
        if (e instanceof Component) {
            Component c = (Component) e;
            isOptional = c.isOptional();
        }
        return isOptional;
    }
    
    public String getComponentId() {
        String id = null;
        // Returns null unless the attribute holds a Component.
        ModelElement e = (ModelElement) getAttribute("modelElement");
        if (e instanceof Component) {
            Component c = (Component) e;
            id = c.getId();
        }
        return id;
    }    
}
