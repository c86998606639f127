package motive.ecosystem;

import motive.ecosystem.datatypes.DatatypeHandler;
import motive.ecosystem.datatypes.DefaultHandler;
import motive.ecosystem.xml.EcoGlossaryElementReader;
import motive.ecosystem.xml.EcoGlossaryElementWriter;
import motive.xmlutilities.XmlDocumentReader;
import motive.xmlutilities.XmlDocumentWriter;

/**
 * PropertyDatatype
 */
@SuppressWarnings("unchecked")
public class PropertyDatatype extends DefaultEcoGlossaryTerm {

	/**
	 * Short datatype names used as the names of the template datatypes built further down. They
	 * are not keys: valueMethod compares keys against the BASE-prefixed constants instead.
	 */
	public final static String DATATYPE_BOOLEAN = "Boolean";
	public final static String DATATYPE_DATE = "Date";
	public final static String DATATYPE_STRING = "String";
	public final static String DATATYPE_NONE = "No Value";

	/**
	 * Attribute names in the inherited attribute store. A_HANDLER holds a DatatypeHandler instance
	 * rather than a String, and serves as a cache for getPropertyTypeHandler.
	 */
	private final static String A_CLASS_NAME = "className";
	private final static String A_HANDLER_CLASS_NAME = "handlerClassName"; 
	private final static String A_HANDLER = "handler";
	private final static String A_DEFAULT_FUNCTION = "defaultFunction";
	private final static String A_IS_SUBTYPE_ALLOWED = "isSubtypeAllowed";
	private final static String A_IS_TRANSIENT_ALLOWED = "isTransientAllowed";
	private final static String A_IS_TRANSIENT_BY_DEFAULT = "isTransientByDefault";
	
	private final static String A_IS_ENCRYPTED_BY_DEFAULT = "isEncryptedByDefault";

	private final static String A_IS_ATTACHMENT = "isAttachment";
	private final static String A_IS_COMPARABLE = "isComparable";
	
	/**
	 * Shared prefix of every built-in datatype key below. Each key is this prefix followed by the
	 * type name, e.g. BASE + "Integer".
	 */
	public final static String BASE =
		"http://www.motive.com/contexts/Default/";	//$NON-NLS-1$

	public final static String ANY =
		BASE + "Any";	//$NON-NLS-1$

	public final static String CHARACTER =
		BASE + "Character";	//$NON-NLS-1$

	public final static String STRING =
		BASE + "String";	//$NON-NLS-1$

	public final static String DATE =
		BASE + "Date";	//$NON-NLS-1$

	public final static String INTEGER =
		BASE + "Integer";	//$NON-NLS-1$

	public final static String FLOAT =
		BASE + "Float";	//$NON-NLS-1$

	public final static String LIST =
		BASE + "List";	//$NON-NLS-1$

	public final static String SET =
		BASE + "Set";	//$NON-NLS-1$

	public final static String MAP =
		BASE + "Map";	//$NON-NLS-1$

	public final static String MAPLIST =
		BASE + "MapList";	//$NON-NLS-1$

	public final static String RESULTSET =
		BASE + "ResultSet";	//$NON-NLS-1$

	public final static String SIZE =
		BASE + "Size";	//$NON-NLS-1$
	
	/**
	 * Constructor for a new PropertyDatatype
	 */
	public PropertyDatatype() {
		super();
	}

	/**
	 * Constructor for a new PropertyDatatype
	 * @param name the N of the NCName for the ModelElement
	 * @param namespace the namespace of the datatype
	 */
	public PropertyDatatype(String name, String namespace) {
		super(name, namespace);
	}

	/**
	 * Returns a String representing the Java class name of the
	 * corresponding run-time property.  Will return the
	 * Java class name of the class in which the values for this property
	 * datatype are stored -- e.g., an Integer, String, Date...
	 * @return String the name of the Java class associated with this
	 * datatype, or java.lang.Object if none has been set
	 */
	public String getPropertyTypeClassName() {
		// Never returns null: an unset class name falls back to java.lang.Object. A non-String
		// value stored under this attribute fails the cast.
		String name = (String) 
			super.getAttribute(A_CLASS_NAME);
		if( name != null ) {
			return name;
		}
		return Object.class.getName();
	}

	
	/**
	 * Sets the String representing the Java class name of the
	 * corresponding run-time property.  
	 * @param className a non-zero length String
	 */
	public void setPropertyTypeClassName(String className) {
		// Null and "" are both rejected, so this setter can replace the class name but cannot
		// clear it.
		if( className == null || className.length() == 0 ) {
			throw new IllegalArgumentException(
				"PropertyDatatype.className " +
				"a non-zero length value" );
		}
		super.addAttribute(A_CLASS_NAME, className);
	}
	
	/**
	 * Gets the value of the handlerClassName attribute. That attribute will 
	 * have been set to reference the class that implements the DatatypeHandler
	 * interface. In such a case, this method returns the class name. If the 
	 * handlerClassName attribute has not been set, this method will return 
	 * the class name of the DefaultHandler implementation.  
	 * @return the class name of the handler specified by the PropertyDatatype
	 */
	public String getPropertyTypeHandlerClassName() {
		String name = (String) super.getAttribute(A_HANDLER_CLASS_NAME);
		if( name != null ) {
			return name;
		}
		return DefaultHandler.class.getName();
	}

	
	/**
	 * Sets the class name of the DatatypeHandler implementation for
	 * this datatype. An empty String clears the value.
	 * @param handlerClassName the handler class name
	 */
	public void setPropertyTypeHandlerClassName(String handlerClassName) {
		// "" is treated the same as null, so the getter then reports the DefaultHandler class
		// name.
		if (handlerClassName != null && handlerClassName.length() == 0) {
			handlerClassName = null;
		}
		super.addAttribute(A_HANDLER_CLASS_NAME, handlerClassName);
	}
	
	/**
	 * Returns the DatatypeHandler implementation class that is set as the 
	 * handlerClassName attribute value.
	 * @return an instance of the class specificed in the handlerClassName
	 * attribute. If an exception is thrown when 
	 * one resolves the reflective implementation instance an instance of 
	 * DefaultHandler is returned.
	 */
	public DatatypeHandler getPropertyTypeHandler() {
		// The handler instance is cached in the attributes. It is rebuilt when there is no cached
		// instance or when its class no longer matches the configured handler class name.
		DatatypeHandler handler =
			(DatatypeHandler) super.getAttribute(A_HANDLER); 
		String className = this.getPropertyTypeHandlerClassName();
		
		if( handler == null ||
				!handler.getClass().getName().equals(className)) {
			// Any failure falls back to a new DefaultHandler: class not found, no accessible
			// no-arg constructor, or a class that is not a DatatypeHandler. The fallback is not
			// cached, so the reflective lookup is tried again on every call.
			try {
				Class handlerClass = Class.forName(className);
				handler = (DatatypeHandler) handlerClass.newInstance();
				// Only a successfully created handler is cached.
				super.addAttribute(A_HANDLER, handler);
			} catch ( Exception ex ) {
				handler = new DefaultHandler();
			}
		}
		
		return handler;
	}

	/**
	 * Returns the default function of this PropertyDatatype.
	 * @return the default function, or null if none has been set
	 */
	public String getDefaultFunction() {
		String str = (String) getAttribute(A_DEFAULT_FUNCTION);
		return str;
	}
	
	/**
	 * Sets the default function.
	 * @param str a non-zero length String
	 */
	public void setDefaultFunction(String str) {
		if( str == null || str.length() == 0 ) {
			throw new IllegalArgumentException(
				"PropertyDatatype.defaultFunction is not a "+
				"non-zero length value" );
		}
		super.addAttribute(A_DEFAULT_FUNCTION, str);
	}
	
	// Convenience methods
	
	/**
	 * Returns a boolean value to indicate if the datatype allows
	 * "sub Property" ("sub-properties") to be assigned to models 
	 * or templates.
	 * 
	 * @return a boolean value
	 */
	public boolean isSubtypeAllowed() {
		// All boolean flags of this type read as false until they are set.
		return this.getBoolean(A_IS_SUBTYPE_ALLOWED, false);
	}
	
	/**
	 * Sets the flag that indicates whether the PropertyDatatype allows
	 * sub-properties.
	 * @param value a boolean value
	 */
	public void setSubtypeAllowed(boolean value) {
		this.addBoolean(A_IS_SUBTYPE_ALLOWED, value);		
	}
	
	/**
	 * Indicates this datatype allows Transient Property (Value) instances. 
	 * @return a boolean
	 */
	public boolean isTransientAllowed() {
		return super.getBoolean(A_IS_TRANSIENT_ALLOWED,false);
	}
	
	/**
	 * Indicates this datatype allows Transient Property (Value)
	 * instances.
	 * @param value a boolean
	 */
	public void setTransientAllowed(boolean value) {
		super.addBoolean(A_IS_TRANSIENT_ALLOWED, value);
	}


	/**
	 * Indicates this datatype allows Transient
	 * Property (Value) instances to be the
	 * default value for a new Property (Value).
	 * @return a boolean
	 */
	public boolean isTransientByDefault() {
		return super.getBoolean(A_IS_TRANSIENT_BY_DEFAULT, false);
	}

	/**
	 * Indicates this datatype allows Transient
	 * Property (Value) instances to be the
	 * default value for a new Property (Value).
	 * @param value a boolean
	 */
	public void setTransientByDefault(boolean value) {
		super.addBoolean(A_IS_TRANSIENT_BY_DEFAULT, value);
	}
	
	/**
	 * Returns true to indicate that the value associated with this property 
	 * should be encrypted by default.
	 * @return a boolean
	 */
	public boolean isEncryptedByDefault() {
		return super.getBoolean(A_IS_ENCRYPTED_BY_DEFAULT, false);	
	}	
	
	/**
	 * Sets whether the value associated with this property should be encrypted 
	 * by default.
	 * @param value a boolean
	 */
	public void setEncryptedByDefault(boolean value) {
		super.addBoolean(A_IS_ENCRYPTED_BY_DEFAULT, value);
	}

	/**
	 * Indicates this datatype that Property (Value) instances allow 
	 * attachments ("binary data").
	 * @return a boolean
	 */
	public boolean isAttachment() {
		return super.getBoolean(A_IS_ATTACHMENT, false);
	}
	
	/**
	 * Indicates this datatype allows Property (Value) instances to
	 * be stored as attachments/binary-large-objects.
	 * @param value a boolean
	 */
	public void setAttachment( boolean value ) {
		super.addBoolean(A_IS_ATTACHMENT, value);
	}

	/**
	 * Indicates this datatype allows Property (Value) instances to be 
	 * compared.
	 * @return a boolean
	 */
	public boolean isComparable() {
		return super.getBoolean(A_IS_COMPARABLE, false);
	}
	
	/**
	 * Indicates this datatype allows Property (Value) instances to be compared. 
	 * @param value a boolean
	 */
	public void setComparable( boolean value ) {
		super.addBoolean(A_IS_COMPARABLE, value );
	}

	/**
	 * Will return the name of the PropertyDatatype ...
	 */
	public String toString() {
		// Returns the raw "name" attribute, which may be null.
		return (String) this.getAttribute("name");
	}
	  
	/**
	 * Returns an XML Reader instance for the XibXml tools.
	 * @return A reader instance for PropertyDatatypes
	 */
	public XmlDocumentReader getReader() {
		XmlDocumentReader reader =
				 EcoGlossaryElementReader.newInstance(this.getClass());
		return reader;
	}	

	/**
	 * Returns an XML Writer instance for the XibXml tools.
	 * @return A writer instance for PropertyDatatypes
	 */
	public XmlDocumentWriter getWriter() {
		XmlDocumentWriter writer =
				EcoGlossaryElementWriter.newInstance(this.getClass());
		return writer;
	}	

	/**
	 * Returns the source-text call that unwraps a stored value for this datatype's key. Integer
	 * gives ".intValue()", Float gives ".floatValue()", Character gives ".charValue()", and Date
	 * gives ".getTime()" (milliseconds as a long). Every other key, including String, returns
	 * null.
	 */
	public String valueMethod() {
		if(getKey().equals(PropertyDatatype.INTEGER)) {
			return ".intValue()"; //$NON-NLS-1$
		}
		if(getKey().equals(PropertyDatatype.FLOAT)) {
			return ".floatValue()"; //$NON-NLS-1$
		}
		if(getKey().equals(PropertyDatatype.DATE)) {
			return ".getTime()"; //$NON-NLS-1$
		}
		if(getKey().equals(PropertyDatatype.CHARACTER)) {
			return ".charValue()"; //$NON-NLS-1$
		}
		return null;
	} 
	
	/**
	 * Each call builds a new instance. The handler is stored only as a class name and resolved
	 * lazily by getPropertyTypeHandler, so an unloadable class falls back to DefaultHandler there.
	 */
	public static PropertyDatatype booleanTemplate() {
		PropertyDatatype booleanTemplate = new PropertyDatatype(
				DATATYPE_BOOLEAN, BASE );

		booleanTemplate.
			setPropertyTypeHandlerClassName(
					"motive.ecosystem.datatypes.BooleanHandler");

		return booleanTemplate;
	}

	public static PropertyDatatype  dateTemplate() {
		PropertyDatatype  dateTemplate = new PropertyDatatype(DATATYPE_DATE,
		BASE );

		dateTemplate.setPropertyTypeHandlerClassName(
				"motive.ecosystem.datatypes.DateHandler");

		return dateTemplate;
	}

	public static PropertyDatatype  stringTemplate() {
		PropertyDatatype  stringTemplate = new PropertyDatatype(DATATYPE_STRING,
		BASE );

		stringTemplate.setPropertyTypeHandlerClassName(
				"motive.ecosystem.datatypes.StringHandler");

		return stringTemplate;
	}
	
	/**
	 * This type always reports false, and setArrayAllowed has no effect. The map pair below
	 * behaves the same way.
	 */
	public boolean isArrayAllowed() {
		return false;
	}
	
	public void setArrayAllowed(boolean boo) {}
	
	public boolean isMapAllowed() {
		return false;
	}
	
	public void setMapAllowed(boolean boo) {}
}
