package motive.ecosystem;

import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.utilities.RootModel;

/**
 * A named variable identified by a URI. It keeps an ordered list of type values, where index 0 is
 * the data type and index 1 is the sub type, plus an optional default value of any kind.
 */
public class GlobalVariable extends RootModel {
	private String URI;
	private String name;
	private String description;
	private java.util.List dataTypes;
	
	/**
	 * sets the data type uri. You could be storing a uri, or a textual description
	 * @param DataType the uri to set
	 */
	public void setDataType(String DataType) {
		this.setType(0, DataType);
	}
	
	/**
	 * set a type value at the specified index (a global variable can have 
	 * as many as it needs)
	 * @param index the index to set
	 * @param typeValue value to set
	 */
	public void setType(int index, String typeValue) {
		if (this.dataTypes == null) {
			this.dataTypes = new java.util.ArrayList();
		}
		// Pads the list with nulls so any non-negative index can be set. For example, setType(3,
		// "x") on an empty list gives [null, null, null, "x"].
		while(index >= this.dataTypes.size()) {
			this.dataTypes.add(null);
		}
		this.dataTypes.set(index, typeValue);
	}
	
	/**
	 * sets the sub type
	 * @param subtypevalue
	 */
	public void setSubType(String subtypevalue) {
		// Setting only the sub type leaves index 0 as null, so getDataType returns null and
		// getDataTypeName returns "".
		this.setType(1, subtypevalue);
	}
	
	/**
	 * removes the type based on the index value provided. if none exists it does nothing
	 * @param index
	 */
	public void removeType(int index) {
		// Removing an entry shifts later entries down by one, so removing index 0 turns the sub
		// type into the data type.
		if (this.dataTypes != null && index < this.dataTypes.size()) {
			this.dataTypes.remove(index);	
		}
	}
	
	/**
	 * gets the type based on the index provided or null if none exist
	 * @param index
	 * @return
	 */
	public String getType(int index) {
		if (this.dataTypes != null && index < this.dataTypes.size()) {
			return (String)this.dataTypes.get(index);
		}
		return null;
	}
	
	/**
	 * gets the types (sorry it comes in a list not a vector)
	 * @return
	 */
	public java.util.List getTypes() {
		// Returns the live list rather than a copy, so changes made by callers change this
		// variable's types.
		if (this.dataTypes == null) {
			this.dataTypes = new java.util.ArrayList();
		}
		return this.dataTypes;
	}
	
	/**
	 * gets the datatype at index zero, which is either a uri or a textual description, or null
	 * @return
	 */
	public Object getDataType() {
		return this.getType(0);
	}
	
	/**
	 * gets the sub datatype at index 1, which is either a uri or a textual description, or null
	 * @return
	 */
	public Object getSubType() {
		return this.getType(1);
	}

	private Object defaultValue;

	/**
	 * @return the defaultvalue object
	 */
	public Object getDefaultValue() {
		return this.defaultValue;
	}
	
	/**
	 * sets the defaultvalue object
	 * @param defaultValue
	 */
	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * @return
	 */
	public String getDescription() {
		return this.description;
	}

	/**
	 * @param description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return
	 */
	public String getURI() {
		return this.URI;
	}

	/**
	 * @param uri
	 */
	public void setURI(String uri) {
		this.URI = uri;
	}
	
	/**
	 * Returns the datatype name, empty string if none, or if found the name of the resolved uri
	 * @return
	 */
	public String getDataTypeName() {
		String type = (String)this.getType(0);
		
		if (type == null) {
			return "";
		}
		// Values starting with "http" are looked up as datatype keys and replaced by the
		// datatype's name. If the lookup throws or finds nothing, the raw string is returned.
		if (type.startsWith("http")) {
			try {
				PropertyDatatype pd = EcoServicesManager.getInstance().getPropertyDatatypeService("domain.ecosystem").findPropertyDatatypeByKey(type);
				if (pd != null) {
					type = pd.getName();
				}
			} catch(Exception e) {
				return type;
			}
		}
		return type;
	}
	
	/**
	 * @return getPropertyDataType(0)
	 */
	public PropertyDatatype getPropertyDataType() {
		return this.getPropertyDataType(0);
	}
	
	/**
	 * @return getPropertyDataType(1) 
	 */
	public PropertyDatatype getSubPropertyDataType() {
		return this.getPropertyDataType(1);
	}
	
	/**
	 * Returns the PropertyDatatype of the type, null, or null if can not get a datatype object
	 * @return
	 */
	public PropertyDatatype getPropertyDataType(int index) {
		PropertyDatatype propdatatype = null;
		// Any exception from the lookup gives null, the same result as having no type at that
		// index.
		java.io.Serializable type = this.getType(index);
		
		if (type != null) {			
			try {
				propdatatype = (PropertyDatatype)EcoServicesManager.getInstance().getPropertyDatatypeService("domain.ecosystem").findPropertyDatatypeByKey((String)type);
			} catch(Exception e) {
				return null;
			}
		}
		return propdatatype;
	}

	/**
	 * gets the sub type name if it exists, otherwise empty string is returned
	 * @return
	 */
	public String getSubTypeName() {
		String type = (String)this.getType(1);
		
		if (type == null) {
			return "";
		}
		// Same resolution as getDataTypeName, applied to index 1.
		if (type.startsWith("http")) {
			try {
				PropertyDatatype pd = EcoServicesManager.getInstance().getPropertyDatatypeService("domain.ecosystem").findPropertyDatatypeByKey(type);
				if (pd != null) {
					type = pd.getName();
				}
			} catch(Exception e) {
				return type;
			}
		}
		return type;
	}
	
	/**
	 * returns whatever toString() returns from the default value object or empty string
	 * @return
	 */
	public String getDefaultValueToString() {
		if (this.defaultValue == null) {
			return "";
		}
		return this.defaultValue.toString();
	}

	/**
	 * @param obj
	 * @return
	 */
	public boolean equals(Object obj) {
		if (obj instanceof GlobalVariable) {
			GlobalVariable gv = (GlobalVariable)obj;
			// Only the name and the number of type entries are compared, not the type values, URI
			// or default value. getTypes also creates an empty list on either object that lacks
			// one.
			boolean sameName = this.name != null ? this.name.equals(gv.getName()) : gv.getName() == null;
			return sameName && this.getTypes().size() == gv.getTypes().size();
		}
		return false;
	}

	/**
	 * @return
	 */
	public int hashCode() {
		// Hashes on the name alone, which agrees with equals because equal objects always have
		// equal names.
		if (this.name != null) {
			return this.name.hashCode();
		}
		return 0;
	}
}
