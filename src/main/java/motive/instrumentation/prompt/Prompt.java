/*
 * Models one user prompt: its type code, label, a single default, and a full model value (the
 * choice list for radio, select and submit prompts). Both constructors go through Init, which
 * rejects a non-List model value for those three list types before storing anything. The entered
 * value is read and written through the attached ScriptDiscoverable when there is one, and is
 * otherwise kept in this object. The static getPromptType maps a script's leading keyword to one
 * of the type codes.
 */
package motive.instrumentation.prompt;

import java.util.ArrayList;
import java.util.List;

import motive.instrumentation.PropertyDiscoverable;
import motive.instrumentation.ScriptDiscoverable;
import motive.java.lang.LocalizableMessage;

/**
 *  Prompt constructors and accessors.
 * 
 */
public class Prompt {
	
    /**
     *  Prompt Types 
     */
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_MASKED = 1;
    public static final int TYPE_RADIO = 2;
    public static final int TYPE_SELECT = 3;
    public static final int TYPE_SUBMIT = 4;
    public static final int TYPE_TEXT_IMMUTABLE = 5;
    
    /**
     * getTypes returns one of these two identifiers; only TYPE_MASKED gets the password one.
     */
    public static final String ecosystemStringType = "http://www.motive.com/contexts/Default/String";
    public static final String ecosystemPasswordType = "http://www.motive.com/contexts/Default/Password";
	
	private int type;
	private Object prompt;
	private Object defaultValue;
	/**
	 * For list-type prompts this holds the whole choice list, while defaultValue holds one entry
	 * from it.
	 */
	private Object modelDefaultValue = null;
	private String clusterId;
	private ScriptDiscoverable discoverable;
	/**
	 * Only used while discoverable is null; otherwise getValue and setValue go to the
	 * discoverable.
	 */
	private Object value;
	
	public Prompt (ScriptDiscoverable disc, String clusterId, int type, Object prompt, Object modelDefaultValue) {
		// A list model value defaults to its first entry: ["a","b"] gives defaultValue "a". An
		// empty list is kept as the default unchanged.
		Object defaultValue = modelDefaultValue;
		if (modelDefaultValue instanceof List) {
			List l = (List)modelDefaultValue;
			if (l != null && !l.isEmpty()) defaultValue = l.get(0);
		}
		Init(disc, clusterId, type, prompt, modelDefaultValue, defaultValue);
	}
	
	public Prompt (ScriptDiscoverable disc, String clusterId, int type, Object prompt, Object modelDefaultValue, Object defaultValue) {
        Init(disc, clusterId, type, prompt, modelDefaultValue, defaultValue);
	}
	
	private void Init(ScriptDiscoverable disc, String clusterId, int type, Object prompt, Object modelDefaultValue, Object defaultValue) {
	    this.discoverable = disc;
        this.clusterId = clusterId;
        this.type = type;
        this.prompt = prompt;
        // The check runs before any default is stored, so a rejected prompt keeps neither value.
        if ((type == TYPE_RADIO || type == TYPE_SUBMIT || type == TYPE_SELECT) && !(modelDefaultValue instanceof List)) {
        	LocalizableMessage lm = new LocalizableMessage("motive.instrumentation.InstrumentationStrings", "LIST_TYPE_EXPECTED", "Choices for the prompt need to be of type List.");
        	throw new motive.ecosystem.exceptions.IllegalArgumentException(lm);
        }
        this.modelDefaultValue = modelDefaultValue;
        this.defaultValue = defaultValue;
	}
	
	public String getClusterId() { return clusterId; }
	
	/**
	 * @return The ID of the ScriptDiscoverable associated with this prompt (same as calling getScriptDiscoverableId())
	 */
	public String getPropertyId() {
		return getScriptDiscoverableId();
	}

	/**
	 * 
	 * @return The ScriptDiscoverable Id associated with the user prompt.
	 */
	public String getScriptDiscoverableId() {
		// Needs a non-null discoverable; toString calls this through getPropertyId, so it has the
		// same need.
		return discoverable.getId(); 
	}
	
	public int getType() { return type; }
	
	public Object getPrompt() { return prompt; }
	
	public Object getDefaultValue() { return defaultValue; }
	
	public void setDefaultValue(Object defaultVal) { defaultValue = defaultVal; }
	
	public Object getModelDefaultValue() {return modelDefaultValue; }

	public void setModelDefaultValue(Object modelDefaultValue) { this.modelDefaultValue = modelDefaultValue; }
	
	public Object getValue() {
		// With no discoverable the prompt keeps the value itself.
		if (discoverable == null) return value;
		return discoverable.getValue();
	}
	
	/**
	 * Saves the user input back to the ScriptDiscoverable associated with this prompt
	 * @param val
	 */
	public void setValue(Object val) { if (discoverable == null) value = val; else discoverable.setValue(val); }
	
	/* Prompts are always either String or Password types */
	public List getTypes() {
		List pTypes = new ArrayList();
		// The list always holds exactly one identifier.
		if (type == Prompt.TYPE_MASKED) pTypes.add(ecosystemPasswordType);
		else pTypes.add(ecosystemStringType);
		return pTypes;
	}
	
	/** 
	 * Returns the discoverable associated with this prompt.
	 */
	public ScriptDiscoverable getProperty() {
		return discoverable;
	}

	public ScriptDiscoverable getScriptDiscoverable() {
		return discoverable;
	}

	/**
	 * The new discoverable takes over getValue and setValue, and any value stored locally stops
	 * being read.
	 */
	public void setProperty(PropertyDiscoverable prop) {
		this.discoverable = prop;
	}	
	
	public String toString() {
		// Let's not print all the props - too much clutter.
		return "Prompt[propertyId=" + getPropertyId()
			+ ", clusterId=" + clusterId
			+ ", type=" + type
			+ ", prompt=" + prompt
			+ "]";
	}
	
	/** 
	 * Utility routine to guess what prompt type a script is meant for.
	 */
	public static int getPromptType(String script) {
		int type = Prompt.TYPE_TEXT;
		// Each keyword is tested against the script with leading whitespace trimmed, so "
		// userYesNo(...)" gives TYPE_SUBMIT, the same as userSubmit. A script matching no keyword
		// keeps TYPE_TEXT. A null script throws.
		if (script.trim().startsWith("userPrompt")) {
			type = Prompt.TYPE_TEXT;			
		} else if (script.trim().startsWith("userMasked")) {
			type = Prompt.TYPE_MASKED;			
		} else if (script.trim().startsWith("userSelect")) {
			type = Prompt.TYPE_SELECT;			
		} else if (script.trim().startsWith("userRadio")) {
			type = Prompt.TYPE_RADIO;
		} else if (script.trim().startsWith("userSubmit")) {
			type = Prompt.TYPE_SUBMIT;
		} else if (script.trim().startsWith("userYesNo")) {
			type = Prompt.TYPE_SUBMIT;
		}
		return type;
	}
}
