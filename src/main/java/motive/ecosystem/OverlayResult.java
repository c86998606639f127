/*
 * Holds the name, URI, description, an index-addressed list of type keys and a default value for
 * an overlay result. Slot 0 of the type list is the data type and slot 1 the sub type, and every
 * type accessor works through setType and getType. The name getters turn keys that start with
 * "http" into datatype names through the property datatype service. getDefaultValue hands out
 * shallow copies of map and list defaults, so changing the returned container does not change the
 * stored one.
 */
package motive.ecosystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.logging.Log;
import motive.utilities.RootModel;

/**
 * Holds information about a domain specific ontology that influences (ontologically) 
 * a test result. 
 */


public class OverlayResult extends RootModel{


	/** URI*/
	private String URI;
	/** NAME*/
	private String name;
	/** description*/
	private String description;
	/** data type list*/
	private List dataTypes;
	/** default value*/
	private Object defaultValue;

	private static Log log = Log.getLog(OverlayResult.class);
	private static boolean debugging = log.isDebugEnabled();


	public void setDataType(String string){
		setType(0, string);
	}
	
	public void setType(int index, String string){
		if(dataTypes==null) dataTypes = new ArrayList();
		// Pads with nulls so any index can be written: setType(2, "x") on an empty list adds three
		// nulls, growing it to size 3, then sets slot 2.
		while(index >= dataTypes.size()){
			dataTypes.add(null);
		}
		dataTypes.set(index, string);
	}
	
	public void setSubType(String string){
		setType(1, string);
	}
	
	public void removeType(int index){
		// The int argument removes by position, so later slots shift down: removing slot 0 makes
		// the former sub type the data type.
		if(dataTypes!=null && dataTypes.size()>index)
			dataTypes.remove(index);
	}
	
	public String getType(int index){
		if(dataTypes!=null && dataTypes.size()>index){
			return (String) dataTypes.get(index);
		}
		else return null;
	}
	
	public List getTypes(){
		// Returns the live list, not a copy, so a caller's edits change this object; the list is
		// created on first use.
		if(dataTypes==null)dataTypes = new ArrayList();
		return this.dataTypes;
	}
	
	public Object getDataType(){
		return this.getType(0);
	}
	
	public Object getSubType(){
		return this.getType(1);
	}

	/**
	 *  
	 * @return property data type name
	 */
	public String getDataTypeName(){
		String dataTypeName = this.getType(0);
		if (dataTypeName==null){
			return "";
		}
		// Only keys starting with "http" are looked up; if the service returns null or throws, the
		// raw key is returned, and an empty slot gives "".
		if(dataTypeName.startsWith("http")){
			PropertyDatatype dataType;
			try {
			dataType =  EcoServicesManager.getInstance().getPropertyDatatypeService("domain.ecosystem").findPropertyDatatypeByKey(dataTypeName);
			if(dataType!=null) dataTypeName = dataType.getName();
			
			return dataTypeName;
			}
			catch(Exception e){
				return dataTypeName;
			}
		}
		return dataTypeName;
		
	}
	
	/**
	 *  
	 * @return property sub type name
	 */
	public String getSubTypeName(){
		
		String subTypeName = this.getType(1);
		if (subTypeName==null){
			return "";
		}
		// Follows the same lookup and fallback rule as getDataTypeName, applied to slot 1.
		if(subTypeName.startsWith("http")){
			PropertyDatatype dataType;
			try {
			dataType =  EcoServicesManager.getInstance().getPropertyDatatypeService("domain.ecosystem").findPropertyDatatypeByKey(subTypeName);
			if(dataType!=null) subTypeName = dataType.getName();
			return subTypeName;
			}
			catch(Exception e){
				return subTypeName;
			}
		}
		return subTypeName;
	}
	
	
	/**
	 * 
	 * @return PropertyDatatype result property data type 
	 */
	public PropertyDatatype getPropertyDataType(){
		return this.getPropertyDataType(0);
	}
	/**
	 * 
	 * @return PropertyDatatype result sub property data type 
	 */
	public PropertyDatatype getSubPropertyDataType(){
		return this.getPropertyDataType(1);
	}
	
	public PropertyDatatype getPropertyDataType(int index){
		PropertyDatatype propdatatype = null;
		String dataTypeName = this.getType(index);
		
		// Unlike the name getters, any non-null key is looked up, and a service failure yields
		// null rather than the key.
		if (dataTypeName!=null){
			try {
				propdatatype = EcoServicesManager.getInstance().getPropertyDatatypeService("domain.ecosystem")
				.findPropertyDatatypeByKey(dataTypeName);
			}
			catch(Exception e){
				return null;
			}
		}
		return propdatatype;
		
	}
	
	public Object getDefaultValue() {
		// Vector is tested before List so a Vector default comes back as a Vector; other lists are
		// copied into an ArrayList. Any other value is returned itself, with an error logged if it
		// is Cloneable.
		if(defaultValue instanceof HashMap)
			return clone((HashMap)defaultValue);
		else if(defaultValue instanceof Vector)
			return clone((Vector)defaultValue);
		else if(defaultValue instanceof List)
			return clone((List)defaultValue);
		else if(defaultValue instanceof Cloneable)
			log.error("Cannot clone instance of: " + defaultValue.getClass().getName());
		return defaultValue;
	}
	
	/**
	 * Default value converetd to string
	 * @return 
	 */
	public String getDefaultValueToString(){
		if(defaultValue== null)
			return "";
		else
			return defaultValue.toString();
	}

	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}	
	public String getURI() {
		return URI;
	}

	public void setURI(String uri) {
		URI = uri;
	}
	public boolean equals(Object obj) {
		if(obj instanceof OverlayResult){
			OverlayResult other = (OverlayResult) obj;
			// Compares the null-safe name and only the number of type slots, not their values, URI
			// or default; hashCode uses the name alone, so equal objects hash alike.
			return (name==null ? other.getName()==null : name.equals(other.getName()))
			&& (getTypes().size() == other.getTypes().size());
		}
		return false;
	}
	
	public int hashCode() {
		if (name!=null) {
			return name.hashCode();
		} else {
			return 0;
		}
	}
	
	/**
	 * HashMap.clone copies the map, but the keys and values inside it are shared with the stored
	 * default.
	 */
	private Object clone(HashMap map){
		HashMap newObject = new HashMap();
		HashMap defaultObject = (HashMap)map;
		newObject = (HashMap)defaultObject.clone();
		return newObject;
	}
	
	private Object clone(Vector vector){
		Vector newObject = new Vector();
		Vector defaultObject = (Vector)vector;
		newObject = (Vector)defaultObject.clone();
		return newObject;
	}
	
	/**
	 * Copies into an ArrayList whatever the input list type; the elements are shared.
	 */
	private Object clone(List list){
		ArrayList newObject = new ArrayList();
		newObject.addAll(list);
		return newObject;
	}
}
