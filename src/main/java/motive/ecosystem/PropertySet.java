package motive.ecosystem;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import motive.ecosystem.xml.EcoGlossaryElementReader;
import motive.ecosystem.xml.EcoGlossaryElementWriter;
import motive.logging.Log;
import motive.xmlutilities.XmlDocumentReader;
import motive.xmlutilities.XmlDocumentWriter;

/**
 * Glossary term grouping copies of ModelProperty objects together with the capability keys their
 * command scripts need.
 */
public class PropertySet extends DefaultEcoGlossaryTerm {

	private static final String A_AUTHOR = "author"; //$NON-NLS-1$
	private static final String A_CATEGORY_PATH="categoryPath"; //$NON-NLS-1$

	protected Vector properties;
	protected Vector capabilityKeys;
	
	private static Log log = Log.getLog(PropertySet.class);

	/**
	 * Constructor for PropertySet
	 */
	public PropertySet() {
		super();
		properties = new Vector();
		capabilityKeys = new Vector();
	}

	/**
	 * Constructor for PropertySet
	 * @param name the N of the Ncname of the ModelElement
	 * @param namespace the namespace of the PropertySet
	 */
	public PropertySet(String name, String namespace) {
		super(name, namespace);
		properties = new Vector();
		capabilityKeys = new Vector();
	}

	/**
	 * @return an unmodifiable Collection of the names of the properties
	 */
	public Collection getPropertyNames() {
		// Builds a snapshot of the names in insertion order. Later additions or removals are not
		// reflected in the returned collection.
		List ret = new Vector();
		Iterator it = this.getProperties().iterator();
		while (it.hasNext()) {
			ModelProperty prop = (ModelProperty) it.next();
			ret.add(prop.getName());
		}
		return Collections.unmodifiableCollection(ret);
	}

	/**
	 * @param aProperty the property to add, must not be null
	 */
	public void addProperty(ModelProperty aProperty) {
		if (aProperty == null) {
			throw new IllegalArgumentException("PropertySet.addProperty: null PropertyTemplate"); //$NON-NLS-1$
		}
		// Duplicates are not checked, so the same property can be added twice.
		this.properties.add(aProperty);
	}
	
	/**
	 * Adds a Vector of CapabilityKeys to this PropertySet
	 */
	public void setCapabilityKeys(Vector caps){
		// Appends to the existing keys rather than replacing them. A null argument makes
		// Vector.addAll throw NullPointerException.
		this.capabilityKeys.addAll(caps);
	}
	
	/**
	 * Returns a Vector of CapabilityKeys for this PropertySet
	 */
	public Vector getCapabilityKeys(){
		// Returns the live Vector, so caller changes affect this set.
		return capabilityKeys;
	}
	
	/**
	 * Adds a CapabilityKey to this PropertySet
	 */
	public void addCapabilityKey(String cap){
		capabilityKeys.add(cap);
	}
	
	/**
	 * @param aProperty the property to remove; null is ignored
	 */
	public void removeProperty(ModelProperty aProperty) {
		if (aProperty == null) {
			return;
		}
		// Removes only the first element equal to the argument.
		this.properties.remove(aProperty);
	}

	/**
	 * @return an unmodifiable Collection of the properties
	 */
	public Collection getProperties() {
		// A read-only view of the live Vector: it reflects later adds and removes, but cannot be
		// modified through it.
		return Collections.unmodifiableCollection(this.properties);
	}


	
	/* (non-Javadoc)
	 * @see motive.ecosystem.DefaultEcoGlossaryTerm#getDescription()
	 */
	public String getDescription() {
		return (String) super.getAttribute("description");
	}	

	/* (non-Javadoc)
	 * @see motive.ecosystem.DefaultEcoGlossaryTerm#setDescription(java.lang.String)
	 */
	public void setDescription( String aDescription ) {
		super.addAttribute("description", aDescription);
	}
	
	/**
	 * @returns a string representation of the user that created this 
	 * Template.
	 */
	public String getAuthor() {
		return (String)getAttribute(A_AUTHOR);
	}
	
	/**
	 * @param aDescription a string representation of the user that created
	 * this Template.
	 */
	public void setAuthor(String aDescription) {
		this.addAttribute(A_AUTHOR, aDescription);
	}
	
	/**
	 * Returns the category path of this PropertySet.
	 */
	public String getCategoryPath(){
		return (String)getAttribute(A_CATEGORY_PATH);
	}
	
	public void setCategoryPath(String value){
		this.addAttribute(A_CATEGORY_PATH, value);
	}

	/**
	 * @return an XML Reader instance for PropertySets
	 */
	public XmlDocumentReader getReader() {
		XmlDocumentReader reader =
				 EcoGlossaryElementReader.newInstance(this.getClass());
		return reader;
	}
	
	
	/* (non-Javadoc)
	 * @see motive.ecosystem.DefaultEcoGlossaryTerm#getWriter()
	 */
	public XmlDocumentWriter getWriter() {
		XmlDocumentWriter writer =
				 EcoGlossaryElementWriter.newInstance(this.getClass());
		return writer;
	}

	/* 
	 * static factory method
	 */
	@SuppressWarnings("unchecked")
	public static PropertySet createPropertySet(
		String pName,
		String pNamespace, 
		Vector selectedProperties,
		ModelElement selectedElement) {

		// Copies only properties that have no associated data sources, and skips any property
		// whose cloneForCopy returns null. Capability keys are gathered into a HashSet, so a key
		// shared by several scripts or properties is stored once.
		PropertySet propertySet = new PropertySet(pName,pNamespace);
		
		Set capSet = new HashSet();
		try {
			for(Iterator it=selectedProperties.iterator();it.hasNext();) {
				ModelProperty property = (ModelProperty)it.next();
				
				// Only properties without associated data sources are copied
				Collection dataSource = property.getAssociatedDataSources();
				if (dataSource.size() == 0) { 
					ModelProperty clone =
						(ModelProperty)property.cloneForCopy();

					if (clone != null) {
						// Each selected property's model element must be a Component, or the cast
						// throws ClassCastException.
						Component comp = (Component)property.getModelElement();
						 
						/* Collect the capabilities of the component that
						 * serve each of the property's command scripts. */
						for(
								Iterator jt = property.getCommandScripts().iterator();
								jt.hasNext();
						) {
							CommandScript cs = (CommandScript)jt.next();
							Vector capabilities =  
								Capability.resolveScriptForCapabilities(
										cs, 
										comp.getCapabilities()
								);
						
							capSet.addAll(capabilities);
						}
										
						propertySet.addProperty(clone);
					}
				}
			}
			// The order of the resulting keys follows HashSet iteration, not the order of the
			// scripts.
			Vector propSetCaps = new Vector(capSet);
			propertySet.setCapabilityKeys(propSetCaps);
		}
		catch(CloneNotSupportedException ex) {
			// Rethrown unchecked so callers need not handle CloneNotSupportedException.
			throw new RuntimeException(ex);
		}

		return propertySet;
	}
}
