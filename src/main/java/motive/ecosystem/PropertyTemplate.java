package motive.ecosystem;

import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.services.ILayerService;
import motive.ecosystem.services.IPropertyDatatypeService;
import motive.ecosystem.xml.EcoGlossaryElementReader;
import motive.ecosystem.xml.EcoGlossaryElementWriter;
import motive.logging.Log;
import motive.xmlutilities.XmlDocumentReader;
import motive.xmlutilities.XmlDocumentWriter;

/**
 * <p>
 * 		A PropertyTemplate holds the settings that are applied
 * 		to a ModelProperty. 
 * </p>
 */
public class PropertyTemplate
		extends DefaultEcoGlossaryTerm
		implements IProperty {
	
	private static final Log log = Log.getLog(PropertyTemplate.class);	
	
	/**
	 * Attribute holding a Vector of datatype keys indexed by segment depth. Depth 0 is the primary
	 * datatype used by getDatatype() and setDatatype(PropertyDatatype).
	 */
	private static final String A_DTYPES = "datatypes";	//$NON-NLS-1$
	/**
	 * Hashtable rejects null keys and values, so setCommandScript throws NullPointerException for
	 * either.
	 */
	private Map scripts;
	
	/**
	 * Creates a PropertyTemplate with the default PropertyDatatype.
	 */	
	public PropertyTemplate() {
		super();
		// Must run before setDatatype, because setDatatypeKey reads this attribute as a Vector.
		initializeArrayAttribute(A_DTYPES);
		this.scripts = new Hashtable();
		// If the facade returns no default datatype, setDatatype ignores the null and the key
		// Vector stays empty.
		this.setDatatype(EcoServiceFacade.getInstance().getDefaultPropertyDatatype());
	}
	
	/**
	 * Creates a PropertyTemplate with the name and namespace
	 * supplied.
	 * @param aName String name for the new PropertyTemplate var
	 * @param aNamespace String representing a namespace for
	 * PropertyTemplates...
	 * @param aDatatype the datatype; the default datatype is used if null
	 */
	public PropertyTemplate(String aName,
			String aNamespace,
			PropertyDatatype aDatatype ) {
		super();
		// The name is mandatory; the namespace is stored as given, including null.
		if (aName==null || aName.length()==0) {
			throw new IllegalArgumentException(
					"Property constructor requires a " +
					"non-zero-length name" );
		}
		setName(aName);
		setNamespace(aNamespace);
		
		initializeArrayAttribute(A_DTYPES);
		
		scripts = new Hashtable();
		setDatatype(aDatatype == null ? EcoServiceFacade.getInstance().getDefaultPropertyDatatype() : aDatatype);
	}
	
	public String getDescription() {
		return (String) getAttribute("description");
	}	

	public void setDescription( String value ) {
		addAttribute("description", value);
	}
	
	/**
	 * Returns a boolean value to indicate if the value
	 * or values associated with this Property must be
	 * unique.
	 */
	public boolean isUniqueKey() {
		// Every boolean flag of this template reads as false until it is set.
		return getBoolean("isUniqueKey", false);
	}	
    
	/**
	 * Set the isUniqueKey boolean flag.
	 * @param isUniqueKey
	 */
	public void setIsUniqueKey(boolean isUniqueKey) {
		addBoolean("isUniqueKey", isUniqueKey);
	}

	/**
	 * Returns a boolean value to indicate if the value
	 * try to pull from the cache first
	 */
	public boolean isCacheable() {
		return getBoolean("isCacheable", false);
	}	
	
	/**
	 * Set the isCacheable flag
	 * @param isUniqueKey
	 */
	public void setIsCacheable(boolean isUniqueKey) {
		addBoolean("isCacheable", isUniqueKey);
	}

	// Command/discovery script
	
	/**
	 * Returns true if a script is set for the key.
	 * @param key The name of the associated script area (context)
	 */
	public boolean hasCommandScript(CommandScript.Key key) {
		return getCommandScript(key)!=null;
	}
	
	/**
	 * Returns a script corresponding to the current CommandScript.Context
	 * @param key
	 */
	public CommandScript getCommandScript(CommandScript.Key key) {
		return (CommandScript) scripts.get(key);
	}
	
	/**
	 * Adds or sets the associated script for the supplied Context.
	 * @param key
	 */
	public void setCommandScript(CommandScript.Key key,CommandScript value) {
		scripts.put(key, value);
	}
	
	/**
	 * Adds or sets the script under its own key.
	 */
	public void setCommandScript(CommandScript cs) {
		// The script must not be null, since its own key is read first.
		setCommandScript(cs.getKey(), cs);
	}
	
	/**
	 * This method will return an unmodifiable Collection of all the CommandScript
	 * Keys associated with this PropertyTemplate
	 * @return A Collection of CommandScript.Key objects. The Collection will be unmodifiable.
	 */
	public Collection getCommandScriptKeys() {
		return Collections.unmodifiableCollection(scripts.keySet());
	}
	
	/**
	 * This method will return an unmodifiable Collection of all CommandScript objects
	 * associated with this PropertyTemplate.
	 * @return an unmodifiable Collection of CommandScript objects
	 */
	public Collection getCommandScripts() {
		return Collections.unmodifiableCollection(scripts.values());
	}	

	/**
	 * Returns the script stored under the default command script key.
	 * @return the default discovery script, or null
	 */
	public CommandScript getDefaultDiscoveryScript() {
		return (CommandScript) scripts.get(ModelProperty.getDefaultCommandScriptKey());
	}
	
	/** 
	 * Returns true if a default discovery script is set.
	 */
	public boolean hasDefaultDiscoveryScript() {
		return getDefaultDiscoveryScript() != null;
	}

	/** 
	 * Returns a boolean to indicate if the Property is used
	 * for comparison.
	 */
	public boolean isUsedForComparison() {
		return super.getBoolean("isUsedForComparison",false);
	}
	
	/** 
	 * Sets a boolean to indicate if the Property is used
	 * for comparison.
	 */
	public void setUsedForComparison(boolean value) {
		addBoolean("isUsedForComparison", value);
	}
	
	/**
	 * Returns a boolean value to indicate if the value
	 * or values associated with this Property 
	 * should be stored as a transient-value.
	 */
	public boolean isTransient() {
		return getBoolean("isTransient", false);
	}	

	/**
	 * Set the transient flag.
	 * @param value
	 */
	public void setIsTransient(boolean value) {
		addBoolean("isTransient", value);
	}
	
	
	/**
	 * Returns a boolean value to indicate if the value
	 * or values associated with this Property 
	 * should be notable
	 * 
	 */
	public boolean isNotable() {
		return getBoolean("isNotable", false);
	}	

	/**
	 * Set the notable flag.
	 * @param value
	 */
	public void setIsNotable(boolean value) {
		addBoolean("isNotable", value);
	}

	/**
	 * @return the cacheable scope
	 */
	public String getCacheableScope() {
		return (String) this.getAttribute("cacheableScope");
	}
	/**
	 * @param scopeStr
	 */
	public void setCacheableScope(String scopeStr) {
		this.addAttribute("cacheableScope", scopeStr);
		
	}
	
	// Constraints
	
	/**
	 * Adds a ModelConstraint object to this PropertyTemplate.
	 * @param constraint The ModelConstraint object to be added. If it is
	 * null, then this method will return without doing anything.
	 */
	public void addConstraint(ModelConstraint constraint) {
		
		if (constraint == null) return;
		// The constraint Vector is created on first use and kept in the attributes.
		Vector constraintVector = (Vector)getAttribute("constraints");
		if (constraintVector==null) {
			constraintVector = new Vector();
			addAttribute("constraints", constraintVector);
		}
		constraintVector.add(constraint);
	}
	
	/**
	 * Returns a Vector of ModelConstraints that have been added to this 
	 * PropertyTemplate.  
	 * @return A Vector of ModelConstraint objects
	 */
	public Vector getConstraints() {	
		// Even a read creates and stores an empty Vector. The live Vector is returned, so caller
		// changes affect this template.
		Vector constraints = (Vector) getAttribute("constraints");
		
		if (constraints==null) {
			constraints = new Vector();
			addAttribute("constraints", constraints);
		}		
		return constraints;
	}

	
	/* Copies the settings of this template, including cloned constraints
	 * and command scripts, into the supplied ModelProperty.
	 */
	public void apply(ModelProperty mp) {
		
		// Constraints and command scripts are cloned rather than shared, so later changes to the
		// template's copies do not reach the property. Any CloneNotSupportedException is rethrown
		// unchecked.
		try {
			mp.setName(getName());
			mp.setNamespace(getNamespace());
			mp.setDescription(getDescription());
			mp.setLayerKey(getLayerKey());
		
			// Keys are copied from depth 0 upward, one call per depth.
			for (int i = 0; i < this.getDatatypeDepth(); i++) {
				mp.setDatatypeKey(i,this.getDatatypeKey(i));
			}
		
			mp.setIsUniqueKey(this.isUniqueKey());
			mp.setIsTransient(this.isTransient());
			mp.setIsNotable(this.isNotable());
			mp.setIsCacheable(this.isCacheable());
			mp.setCacheableScope(this.getCacheableScope());
			mp.setUsedForComparison(this.isUsedForComparison());
			mp.setIsEncrypted(this.isEncrypted());
			mp.setIsDontShow(this.isDontShow());

			Iterator it = this.getConstraints().iterator();
			while (it.hasNext()) {
				ModelConstraint mc = (ModelConstraint)it.next();
				mp.addConstraint((ModelConstraint) mc.clone());
			}
		
			for(Iterator it1 = getCommandScriptKeys().iterator();it1.hasNext();) {
				CommandScript.Key id = (CommandScript.Key)it1.next();
				CommandScript cs = (CommandScript)scripts.get(id);
				CommandScript clonedCs = (CommandScript) cs.clone();
				mp.setCommandScript(id,clonedCs);
			}
			mp.setIsChangeable(isChangeable());
		
			// Records on the property which template was applied. The method is protected, so
			// subclasses can change or suppress this.
			addInfoRecord(mp);
		} catch (CloneNotSupportedException ex) {
			throw new RuntimeException(ex);
		}
	}
	
	/**
	 * Returns an XML Reader instance for the XML tools.
	 * @return A reader instance for PropertyTemplates
	 */
	public XmlDocumentReader getReader() {
		XmlDocumentReader reader =
				 EcoGlossaryElementReader.newInstance(this.getClass());
		return reader;
	}	

	/**
	 * Returns an XML Writer instance for the XibXml tools.
	 * @return A writer instance for PropertyTemplates
	 */
	public XmlDocumentWriter getWriter() {
		XmlDocumentWriter writer =
				EcoGlossaryElementWriter.newInstance(this.getClass());
		return writer;
	}
	
	protected void addInfoRecord(ModelProperty mp) {
		AdditionalInfo info = AllowsAdditionalInfoDelegate.createPropertyTemplateInfo(this);
		mp.addAdditionalInfo(info);
	}
	
	
	/**
	 * Clones this PropertyTemplate, including its datatype keys,
	 * constraints and command scripts.
	 * @return The resulting cloned instance of IProperty.
	 */
	public synchronized Object clone() throws CloneNotSupportedException {
		// Synchronized so the template's keys, constraints and scripts are read under this
		// object's lock while being copied.
		PropertyTemplate clone = (PropertyTemplate) super.clone();
		clone.scripts = new Hashtable();
	
		clone.setName(getName());
		clone.setDescription(getDescription());
		clone.setLayerKey(getLayerKey());
		// Gives the clone an initialized key Vector before the keys are copied back. Ascending
		// depth makes each setDatatypeKey append at the current end, where a gap would throw.
		clone.initializeArrayAttribute(A_DTYPES);
		for (int i = 0; i < this.getDatatypeDepth(); i++) {
			clone.setDatatypeKey(i,this.getDatatypeKey(i));
		}
	
		clone.setIsUniqueKey(this.isUniqueKey());
		clone.setIsTransient(this.isTransient());
		clone.setIsCacheable(this.isCacheable());
		clone.setCacheableScope(this.getCacheableScope());
		clone.setUsedForComparison(this.isUsedForComparison());

		Iterator it = this.getConstraints().iterator();
		while (it.hasNext()) {
			ModelConstraint mc = (ModelConstraint)it.next();
			clone.addConstraint((ModelConstraint) mc.clone());
		}
		
		for(Iterator it1 = getCommandScriptKeys().iterator();it1.hasNext();) {
			CommandScript.Key id = (CommandScript.Key)it1.next();
			CommandScript cs = (CommandScript)scripts.get(id);
			CommandScript clonedCs = (CommandScript) cs.clone();
			clone.setCommandScript(id,clonedCs);
		}		
		
		return clone;
	}

	/* (non-Javadoc)
	 * @see motive.ecosystem.EcoComponent#getLayer()
	 */
	public Layer getLayer() {
		// A missing layer key yields null without contacting the layer service. A service failure
		// is rethrown unchecked.
		String key = getLayerKey();
		if(key==null) return null;

		try {
			EcoServicesManager sMgr = EcoServicesManager.getInstance();
			ILayerService service = sMgr.getLayerService("domain.ecosystem.glossary");
			return service.findLayerByKey(key);
		}
		catch (ServiceInvocationException e) {
			throw new RuntimeException(e);
		}
	}
	
	/* (non-Javadoc)
	 * @see motive.ecosystem.ILayeredComponent#setLayer(motive.ecosystem.Layer)
	 */
	public void setLayer(Layer value) {
		// Null is ignored, so an existing layer key cannot be cleared this way.
		if(value!=null) setLayerKey(value.getKey());

	}
	
	/* (non-Javadoc)
	 * @see motive.ecosystem.ILayeredComponent#getLayerKey()
	 */
	public String getLayerKey() {
		return (String)getAttribute("layerKey");
	}
	
	/* (non-Javadoc)
	 * @see motive.ecosystem.ILayeredComponent#setLayerKey(java.lang.String)
	 */
	public void setLayerKey(String value) {
		addAttribute("layerKey",value);		
	}

	/* (non-Javadoc)
	 * @see motive.ecosystem.IProperty#setDatatype(motive.ecosystem.PropertyDatatype)
	 */
	public void setDatatype(PropertyDatatype value) {
		setDatatype(0,value);
	}
	
	public PropertyDatatype getDatatype() {
		return getDatatype(0);
	}

	/**
	 * Returns the PropertyDatatype instance at this depth. 
	 * @return the PropertyDatatype, or null if no key is set at this depth
	 */
	public PropertyDatatype getDatatype(int depth) {
		// The datatype is looked up through the glossary service on every call and is not cached
		// here.
		String key= getDatatypeKey(depth);
		if (key==null) {
			return null;
		}
		try {
			IPropertyDatatypeService service = 
			EcoServicesManager.getInstance().getPropertyDatatypeService("domain.ecosystem.glossary");
			return service.findPropertyDatatypeByKey(key);
		}
		catch (ServiceInvocationException e) {
			throw new RuntimeException(e);
		}
		
	}
	/**
	 * Sets the datatype key at the specified depth. A null value is ignored.
	 */
	public void setDatatype(int depth,PropertyDatatype value) {
		// Null is ignored, which leaves any key already stored at that depth unchanged.
		if (value==null) return;
		setDatatypeKey(depth,value.getKey());	
	}
	
	/**
	 * Gets a datatype key held in the property datatype vector on the 
	 * specified {@param depth}.
	 * @param depth the depth of the datatype key, starting at 0 for the
	 * first segment
	 * @return the datatype key or <code>null</code> if the {@param depth}
	 * is not smaller than the size of the property datatype vector.
	 */
	public String getDatatypeKey(int depth) {
		Vector dtypes = (Vector)getAttribute(A_DTYPES);
		// A depth at or beyond the size returns null. A negative depth throws from Vector.get.
		if (depth>=dtypes.size()) 
			return null;
		return (String)dtypes.get(depth);
	}
	
	/**
	 * Adds a datatype key to the Vector of the PropertyTemplate if depth is
	 * not smaller than the size of the vector. Replaces the datatype key
	 * already present at the specified depth.
	 * @param depth the segment depth
	 * @param datatype the datatype key to add on the specified depth
	 */
	public void setDatatypeKey(int depth,String datatype) {
		Vector dtypes = (Vector)getAttribute(A_DTYPES);
		// Below the size this replaces, and at the size it appends. A depth past the size throws
		// ArrayIndexOutOfBoundsException, so depths must be filled in ascending order.
		if (depth<dtypes.size()) dtypes.set(depth,datatype);
		else dtypes.add(depth,datatype);
	}
	
	/**
	 * Returns the depth (the segment count) of the Vector holding
	 * PropertyDatatype IDs.
	 * @return the number of datatype keys
	 */
	public int getDatatypeDepth() {
		Vector dtypes= (Vector)getAttribute(A_DTYPES);
		return dtypes.size();
	}

	/**
	 * Returns boolean specifying whether the 
	 * value associated with this Property 
	 * should be stored in a secure manner.
	 */	
	public boolean isEncrypted() {
		return getBoolean("isEncrypted", false);		
	}
	
	/**
	 * Set the isEncrypted flag. 
	 * @param value
	 */
	public void setIsEncrypted(boolean value) {
		addBoolean("isEncrypted", value);
	}

	/**
	 * If true the Property should not be shown in the GUI.
	 * @return a boolean
	 */
	public boolean isDontShow() {
		return getBoolean("isDontShow", false);		
	}

	/**
	 * If set true the Property should not be shown in the GUI.
	 * @param value
	 */
	public void setIsDontShow(boolean value) {
		addBoolean("isDontShow", value);
	}

	/* (non-Javadoc)
	 * @see motive.ecosystem.IProperty#isChangeable()
	 */
	public boolean isChangeable() {
		return getBoolean("isChangeable",false);
	}
	
	/* (non-Javadoc)
	 * @see motive.ecosystem.IProperty#setIsChangeable(boolean)
	 */
	public void setIsChangeable(boolean value) {
		addBoolean("isChangeable",value);
	}
}
