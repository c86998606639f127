package motive.ecosystem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import motive.ecosystem.datatypes.DatatypeHandler;
import motive.ecosystem.datatypes.SizeHandler;
import motive.logging.Log;
import motive.utilities.RootModel;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Holds one Java value together with its datatypes indexed by nesting level. Level 0 is the outer
 * type, and levels 1 and up go to that type's handler as nested element types.
 */
public class PropertyValue extends RootModel implements Cloneable {

	private static final Log log = Log.getLog(PropertyValue.class);
	
	/**
	 * Read once per instance, so a log level changed later does not affect this flag.
	 */
	private boolean debugging = log.isDebugEnabled();

	protected Object value;

	protected String valueKey;

	protected String valueCode;

	private String unconvertedType = null;

	private String convertedType = null;

	public static int NO_DISCOVERY_STATE = -1;
	
	/**
	 * State used during discovery to keep the value in a non-resolved state.
	 */
	private int discoveryState = NO_DISCOVERY_STATE;

	public String getValueCode() {
		return valueCode;
	}

	public void setValueCode(String key) {
		this.valueCode = key;
	}

	public String getValueKey() {
		return valueKey;
	}

	public void setValueKey(String key) {
		this.valueKey = key;
	}

	public PropertyValue() {
		this.value = null;
		this.propertyDatatypeList = new ArrayList();
	}

	protected ArrayList propertyDatatypeList;

	/**
	 * return the actual java object value of this.
	 */
	public Object getValue() {
		return this.value;
	}

	/**
	 * set the actual java object value of this.
	 */
	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * Sets the datatype at the given nesting level, padding lower levels with null.
	 */
	public void setValueType(int nestingLevel, PropertyDatatype type) {
		// An existing slot is replaced in place. Otherwise lower levels are padded with null, so
		// with 1 entry, level 3 adds nulls at 1 and 2, then the type at 3.
		if(nestingLevel < this.propertyDatatypeList.size()){
			this.propertyDatatypeList.set(nestingLevel, type);
			return;			
		}
		while(nestingLevel > this.propertyDatatypeList.size()){
			this.propertyDatatypeList.add(null);	
		};
		this.propertyDatatypeList.add(nestingLevel, type);
	}

	/**
	 * Levels past the end return null rather than throwing.
	 */
	public PropertyDatatype getValueType(int nestingLevel) {
		if(nestingLevel <  this.propertyDatatypeList.size()){
			return (PropertyDatatype) this.propertyDatatypeList.get(nestingLevel);
		} 
		return null;
	}

	/**
	 * This is the live list, so changes made through it change this value's types.
	 */
	public List getValueTypes() {
		return this.propertyDatatypeList;
	}

	public void setValueType(PropertyDatatype type) {
		setValueType(0, type);
	}

	public PropertyDatatype getValueType() {
		return getValueType(0);
	}

	public void setValueSubtype(PropertyDatatype type) {
		setValueType(1, type);
	}

	public PropertyDatatype getValueSubtype() {
		return getValueType(1);
	}

	/**
	 * Return the name of the handled XML node. This might be a util method for
	 * getValueType().getPropertyTypeHandler().getNodeName();
	 */
	public String getXMLNodeName() {
		if (getValueType(0) == null) {
			return null;
		}
		return getValueType(0).getPropertyTypeHandler().getNodeName();
	}

	/**
	 * Returns null when no level-0 type is set. The debug log is written before that check.
	 */
	public Node getXML(Document document) {
		if(log.isDebugEnabled()) {
			boolean isPassword = false;
			Iterator iter = this.propertyDatatypeList.iterator();
			while(iter.hasNext()) {
				PropertyDatatype element = (PropertyDatatype) iter.next();
				// If any datatype name contains "Password", the value is kept out of the debug
				// log.
				if(element != null && element.getName().indexOf("Password") > -1) {
					isPassword = true;
				}
			}
			if(isPassword) {
				log.debug("Generating XML for password datatype value");
			} else {
				log.debug("Generating XML for value: "+this.value+" type: "+this.propertyDatatypeList);
			}
		}
		/*
		 * Always delegate to the datatype for retrieval and encoding. In turn,
		 * the handler may want to delegate to its nestees (used when handling
		 * Sets, Lists, etc.)
		 */
		if (this.getValueType(0) == null) {
			return null;
		}

		DatatypeHandler handler = this.getValueType(0).getPropertyTypeHandler();
		// The handler list has one slot per type level, so subList(1, size) passes the nested
		// levels only. With a single level it is an empty list.
		return handler.convertToXMLNode(document, this.value,
				this.getDatatypeHandlerList().subList(1, this.propertyDatatypeList.size()));

	}

	public void setValueFromXML(Node node) {
		/*
		 * Always delegate to the datatype for retrieval and decoding. In turn,
		 * the handler may want to delegate to its nestees (used when handling
		 * Sets, Lists, etc.)
		 */
		if (this.getValueType(0) == null) {
			// Without a type, any previously held value is cleared, not kept.
			value = null;
			return;
		}
		DatatypeHandler handler = this.getValueType(0).getPropertyTypeHandler();
		value = handler.convertFromXMLNode(node, this.getDatatypeHandlerList()
				.subList(1, this.propertyDatatypeList.size()));
	}

	/**
	 * Returns true when the value is already the right type, when it is null, or when it converts
	 * to non-null. Returns false when there is no type or conversion yields null.
	 */
	public boolean ensureValidType() {	
		/*
		 * Always delegate to the datatype for retrieval and decoding. In turn,
		 * the handler may want to delegate to its nestees (used when handling
		 * Sets, Lists, etc.)
		 */
		if (this.getValueType(0) == null) {
			return false;
		}


		DatatypeHandler handler = this.getValueType(0).getPropertyTypeHandler();
		/*
		 * Values for a size handler are always run through conversion.
		 */
		if( !(handler instanceof SizeHandler) && handler.isCorrectType(value)) {
			return true;
		} else {
			if(value==null){
				if(log.isDebugEnabled()){
					log.debug("Property value is null.");					
				}
				return true;
			} else {
				if(!(handler instanceof SizeHandler)){
					if(log.isDebugEnabled()){
						log.debug("Property datatype did not match expected type, attempting to convert.  Expected: "+handler.getClassType()+"  Actual: "+value.getClass());
					}
				}
				Object convertedValue = null;
				convertedValue = handler.convertFromObject(value, this.getDatatypeHandlerList()
						.subList(1, this.propertyDatatypeList.size()));				
				// A null result is a failed conversion and leaves the current value untouched.
				if(convertedValue!=null){
					// record the type conversion after a successful conversion
					if(this.unconvertedType==null && !value.getClass().isInstance(value.getClass())){
						this.setConvertedType(convertedValue.getClass().getName());
						this.setUnconvertedType(value.getClass().getName());
						if(debugging){
							log.debug("converted property: " + this + " : " + unconvertedType + " -> " + convertedType);	
						}

					}
					 
					this.value = convertedValue;
					return true;
				} else {
					return false;								
				}
			}
		}
	}

	/**
	 * Converts a non-typed valueItem into an expected valueType
	 */
	public void convertToValidType() {
		/*
		 * Always delegate to the datatype for retrieval and decoding. In turn,
		 * the handler may want to delegate to its nestees (used when handling
		 * Sets, Lists, etc.)
		 */
		if (this.getValueType(0) == null) {
			return;
		}

		// A null value is left as is, because there is nothing to convert.
		if (value == null) {
			return;
		}

		DatatypeHandler handler = this.getValueType(0).getPropertyTypeHandler();
		if(!(handler instanceof SizeHandler) && handler.isCorrectType(value)) {
			return;
		} else {
			Object convertedValue = null;
			convertedValue = handler.convertFromObject(value, this.getDatatypeHandlerList()
					.subList(1, this.propertyDatatypeList.size()));
		    // Unlike ensureValidType, a null conversion result replaces the value.
		    value = convertedValue;		
		}
	}

	/**
	 * Builds one entry per level and keeps null where a level has no datatype, so indexes match
	 * propertyDatatypeList.
	 */
	private ArrayList getDatatypeHandlerList() {
		ArrayList datatypeHandlerList = new ArrayList();
		for (int i = 0; i < this.propertyDatatypeList.size(); i++) {
			PropertyDatatype datatype = (PropertyDatatype) this.propertyDatatypeList
					.get(i);
			if (datatype != null) {
				datatypeHandlerList.add(i, datatype.getPropertyTypeHandler());
			} else {
				datatypeHandlerList.add(i, null);
			}
		}
		return datatypeHandlerList;
	}

	/**
	 * Simple override to clone any data on this business object.
	 *  
	 */
	public synchronized Object clone() throws CloneNotSupportedException {
		PropertyValue propertyValue = (PropertyValue) super.clone();
		propertyValue.propertyDatatypeList = new ArrayList();
		// The value object itself is shared with the clone, not copied.
		propertyValue.setValue(this.getValue());
		List valueTypes = this.getValueTypes();
		for (int i = 0; i < valueTypes.size(); i++) {
			propertyValue.setValueType(i, this.getValueType(i));
		}
		return propertyValue;
	}

	public String getUnconvertedType() {
		return unconvertedType;
	}

	public void setUnconvertedType(String unconvertedType) {
		this.unconvertedType = unconvertedType;
	}

	public String getConvertedType() {
		return convertedType;
	}

	public void setConvertedType(String convertedType) {
		this.convertedType = convertedType;
	}

	/**
	 * True when both names are set and differ, or when exactly one of them is set.
	 */
	public boolean hasTypeConversion() {
		if(convertedType!=null && unconvertedType!=null){
			return !convertedType.equals(unconvertedType);			
		} else if(convertedType==null && unconvertedType==null) {
			return false;
		} else {
			return true;
		}
	}

	public int getDiscoveryState() {
		return discoveryState;
	}

	public void setDiscoveryState(int discoveryState) {
		this.discoveryState = discoveryState;
	}
	
	/**
	 * Equality looks only at the wrapped values. A PropertyValue whose value is null is never
	 * equal to another one.
	 */
	public boolean equals(Object obj){
		if(obj!=null && obj instanceof PropertyValue){
			PropertyValue other = (PropertyValue)obj;
			if(other.getValue()!=null){
				if(other.getValue().equals(this.getValue())){
					return true;
				}
			}
		}	
		return false;
	}
	
	/**
	 * Built from the value's string form, so it follows toString.
	 */
	public int hashCode(){
		return this.getValue() == null ? 0 : this.getValue().toString().hashCode();
	}

    public String toString(){
		return String.valueOf(this.getValue());
    }
	

}
