/*
 * A parameter whose settings (name, type, default value, prompt, flags and more) are stored as
 * named attributes through the inherited RootModel accessors, while the live value sits in a plain
 * field. getValue chooses between the two by the valueSource attribute: modeler and template
 * sources return the defaultValue attribute, and any other source returns whatever setValue
 * stored. Select and Option are inner classes describing a list of choices, a Select being stored
 * whole under the select attribute. Cloning resets the live value on the copy.
 */
package motive.ecosystem;

import java.io.Serializable;
import java.util.Vector;

import motive.utilities.RootModel;

/**
 * A parameter whose properties are kept as attributes of the model.
 * The isCommand attribute marks a parameter as a command parameter.
 */
public class Parameter extends RootModel {
    /**
     * The valueSource strings; only the modeler and template constants change what getValue
     * returns, and every other value, null included, falls through to the runtime field.
     */
    public static final String VALUE_SOURCE_MODELER = "ecostudio";
    public static final String VALUE_SOURCE_DISCOVERED = "discovered";
    public static final String VALUE_SOURCE_USER_INPUT = "userInput";
    public static final String VALUE_SOURCE_TEMPLATE = "template";
    public static final String VALUE_SOURCE_RUNTIME = "runtime";
    public static final String VALUE_SOURCE_RESULT = "result";
    public static final String VALUE_SOURCE_GLOBALVARIABLE = "globalVariable";
    public static final String VALUE_SOURCE_CHECK = "check";
    
    /**
     * Live value from setValue; it is not one of the model attributes, and getValue ignores it for
     * modeler and template sources.
     */
    private Object value;
    
    /**
     * Returns the defaultValue for this parameter.
     *  
     * @return defaultValue
     */
    public String getDefaultValue() {
        return (String) this.getAttribute("defaultValue");
    }
    
    public void setDefaultValue(String defaultValue) {
        this.addAttribute("defaultValue", defaultValue);
    }
    
    public Select getSelect() {
        // The select attribute holds a whole Select object, not a string, in the same attribute
        // store as the string settings.
        return (Select) this.getAttribute("select");
    }
    
    public void setSelect(Select select) {
        this.addAttribute("select", select);
    }
    
    public String getDiscoveryScript() {
        return (String) this.getAttribute("discoveryScript");
    }
    
    public void setDiscoveryScript(String discoveryScript) {
        addAttribute("discoveryScript", discoveryScript);
    }
    
    public String getName() {
        return (String) this.getAttribute("name");
    }
    
    public void setName(String name) {
        this.addAttribute("name", name);
    }
    
    public String getCapabilityParameterName() {
        return (String) this.getAttribute("capabilityParameterName");
    }
    
    public void setCapabilityParameterName(String capabilityParameterName) {
        this.addAttribute("capabilityParameterName", capabilityParameterName);
    }
    
    public boolean getRequired() {
        // Passes true as the fallback, so an unset required attribute reads as true; hidden,
        // isCommand, isChangeDiscovery and isPersistable pass false, and isValueSourceChangeable
        // passes true.
        return this.getBoolean("required", true);
    }
    
    public void setRequired(boolean required) {
        this.addBoolean("required", required);
    }
    
    public boolean getHidden() {
        return this.getBoolean("hidden", false);
    }
    
    public void setHidden(boolean hidden) {
        this.addBoolean("hidden", hidden);
    }
    
    public String getType() {
        String type = (String) this.getAttribute("type");
        return type;
    }
    
    public void setType(String type) {
        addAttribute("type", type);
    }
    
    public String getUserPrompt() {
        return (String) this.getAttribute("userPrompt");
    }
    
    public void setUserPrompt(String userPrompt) {
        addAttribute("userPrompt", userPrompt);
    }
    
    /**
     * Returns the value corresponding to this parameter.
     * The various value sources are:
     *      ecostudio 
     *      discovered
     *      userInput
     *      template
     *      runtime
     *      result
     *      globalVariable
     *
     * @return Object value the value of this parameter
     */
    public Object getValue() {
        // The result of this call is discarded; the test below reads the attribute again.
        getValueSource();
        // modeled and template parameters return the modeled defaultValue
        if (VALUE_SOURCE_MODELER.equals(getValueSource()) || VALUE_SOURCE_TEMPLATE.equals(getValueSource())) {
            return this.getDefaultValue();
        }
        // all other sources return the value set at runtime
        return value;
    }
    
    public void setValue(Object value) {
        this.value = value;
    }
    
    /**
     * Returns the source of the value for this parameter.
     * The various value sources are:
     *      ecostudio 
     *      discovered
     *      userInput
     *      template
     *      runtime
     *      result
     * @return The value of valueSource for this parameter value.
     */
    public String getValueSource() {
        // Returns the stored string unchecked against the constants above, or null when the
        // attribute is unset.
        String valSource = (String) this.getAttribute("valueSource");
        return valSource;
    }
    
    public void setValueSource(String valueSource) {
        addAttribute("valueSource", valueSource);
    }
    
    public boolean isValueSourceChangeable() {
        return getBoolean("isValueSourceChangeable", true);
    }
    
    public void setIsValueSourceChangeable(boolean isValueSourceChangeable) {
        addBoolean("isValueSourceChangeable", isValueSourceChangeable);
    }
    
    public boolean isCommand() {
        return this.getBoolean("isCommand", false);
    }
    
    public void setIsCommand(boolean isCommand) {
        addBoolean("isCommand", isCommand);
    }
    
    public boolean isChangeDiscovery() {
        return this.getBoolean("isChangeDiscovery", false);
    }
    
    public void setIsChangeDiscovery(boolean isChangeDiscovery) {
        addBoolean("isChangeDiscovery", isChangeDiscovery);
    }
    
    public boolean isPersistable() {
        return this.getBoolean("isPersistable", false);
    }
    
    public void setIsPersistable(boolean isPersistable) {
        addBoolean("isPersistable", isPersistable);
    }
    
    public String getRequiredDataSource() {
        String requiredDataSource = (String) this.getAttribute("requiredDataSource");
        return requiredDataSource;
    }
    
    public void setRequiredDataSource(String requiredDataSource) {
        addAttribute("requiredDataSource", requiredDataSource);
    }
    
    public String getForDataSource() {
        String forDataSource = (String) this.getAttribute("forDataSource");
        return forDataSource;
    }
    
    public void setForDataSource(String forDataSource) {
        addAttribute("forDataSource", forDataSource);
    }
    
    /**
     * Returns the correlationId defined for the parameter.
     * @return correlationId 
     */
    public String getCorrelationId() {
        String correlationId = (String) this.getAttribute("correlationId");
        return correlationId;
    }
    
    /**
     * Sets the correlationId for the parameter.
     * @param correlationId 
     */
    public void setCorrelationId(String correlationId) {
        addAttribute("correlationId", correlationId);
    }
    
    /**
     * Clones this parameter but clears the value
     */
    public Object clone() {
        try {
            // Only the value field is reset on the copy, so for any source other than modeler or
            // template, the clone's getValue returns null until setValue is called.
            Parameter param = (Parameter) super.clone();
            param.setValue(null);
            return param;
        } catch (CloneNotSupportedException e) {
            // Wraps the checked exception so callers of clone need not declare it.
            throw new RuntimeException(e);
        }
    }
    
    /**
     * A non-static inner class, so every Select must be created through an enclosing Parameter, as
     * in param.new Select().
     */
    public class Select implements Serializable {
        /**
         * Raw Vector; addOption appends in call order, and getOptions hands out this live Vector
         * rather than a copy.
         */
        private Vector options;
        private String name;
        
        public Select() {
            super();
            options = new Vector();
        }
        
        public Vector getOptions() {
            return options;
        }
        
        public void addOption(Option option) {
            options.add(option);
        }
        
        public String getName() {
            return name;
        }
        
        public void setName(String pName) {
            this.name = pName;
        }
    }
    
    /**
     * Also an inner class needing an enclosing Parameter; toString shows the name, while value
     * holds the separate string for the choice.
     */
    public class Option implements Serializable {
        private String name;
        private String value;
        
        public String getName() {
            return name;
        }
        
        public void setName(String pName) {
            this.name = pName;
        }
        
        public String getValue() {
            return value;
        }
        
        public void setValue(String pValue) {
            this.value = pValue;
        }
        
        public String toString() {
            // A null name shows as an empty string rather than the text null.
            return this.name != null ? this.name : "";
        }
    }
}
