package motive.ecosystem;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * An AllowsPropertiesDelegate controls a collection of ModelProperty objects. Primarily it
 * tracks a property's parent element and parent model, and sets those properties at the appropriate
 * time. 
 * @stereotype component
 * @motive.keyword Properties
 */
public class AllowsPropertiesDelegate implements IAllowsProperties, Serializable {
		
	private static final String fileDatatypeKey = "http://www.motive.com/contexts/Default/File";
	private static final String characterDatatypeKey = "http://www.motive.com/contexts/Default/Character";
	private List properties;
	private ModelElement parentElement; 
	/**
	 * Not serialized, so a deserialized delegate has no parent model until setParentModel is
	 * called, which re-activates every held property against it.
	 */
	private transient EcoModel parentModel;
	
	/**
	 * Create an AllowsPropertiesDelegate with no parent element or parent model.
	 */
	public AllowsPropertiesDelegate() {
		this(null);
	}
	
	/**
	 * Create an AllowsPropertiesDelegate with the given parent element, and an unspecified parent model.
	 */
	public AllowsPropertiesDelegate(ModelElement parentElement) {
		this(null, parentElement);
	}
	
	/**
	 * Create an AllowsPropertiesDelegate with the given parent model and parent element.
	 */
	public AllowsPropertiesDelegate(EcoModel parentModel, ModelElement parentElement) { 
		// Every property held here has its parent element and model set from this delegate when it
		// is added, and cleared when it is removed.
		properties = new Vector();
		this.parentModel = parentModel;
		this.parentElement = parentElement;
	}
	
	/**
	 * Delegation method, gets the parent element of this delegate.
	 */
	public ModelElement getParentElement() {
		return parentElement;
	}
	
	/**
	 * Sets the parent element of this delegate.
	 */
	public void setParentElement(ModelElement parentElement) {
		this.parentElement = parentElement;
		// Re-activating pushes the new parent element onto every held property and re-caches each
		// in the current parent model, if any.
		this.activateProperties();
	}
	
	/**
	 * Delegation method, gets the parent model of this delegate.
	 */
	public EcoModel getParentModel() {
		return parentModel;
	}
	
	/**
	 * Sets the parent model of this delegate.
	 */
	public void setParentModel(EcoModel parentModel) {
		this.parentModel = parentModel;
		this.activateProperties();
	}
	
	/**
	 * Delegation method, add a ModelProperty.
	 */
	public void addProperty(ModelProperty aProp) {
		this.properties.add(aProp);
		this.activateProperty(aProp);
	}
	
	/**
	 * Set the collection of ModelProperties.
	 */
	public void setProperties(Collection props) {
		// Current properties are deactivated before the clear; those passed in again are
		// re-activated below.
		this.deactivateProperties();
		this.properties.clear();
		this.properties.addAll(props);
		this.activateProperties();
	}
	
	/**
	 * Gets a copy of the collection of ModelProperties.
	 */
	public Vector getProperties() {
		return new Vector(properties);
	}
	
	/**
	 * Returns true if the AllowsProperties has the given property.
	 */
	public boolean containsProperty(ModelProperty prop) {
		return properties.contains(prop);
	}
	
	/**
	 * Delegation method, removes a ModelProperty.
	 */
	public void removeProperty(ModelProperty aProp) {
		// Deactivation runs before removal and happens even when the property is not in the list.
		this.deactivateProperty(aProp);
		properties.remove(aProp);
	}
	
	/**
	 * Removes all ModelProperties.
	 */
	public void removeAllProperties() {
		// Must run before the clear, since deactivateProperties walks the current list.
		this.deactivateProperties();
		properties.clear();
	}	
	
	/**
	 * Delegation method, gets a ModelProperty by name.
	 */
	public Vector getPropertiesByName(String aName) {
		Vector ret = new Vector();
		// Iterates a copy, so the list may change during the loop without a
		// ConcurrentModificationException.
		Iterator it = this.getProperties().iterator();
		while (it.hasNext()) {
			ModelProperty p = (ModelProperty)it.next();
			// A property with a null name throws here. The name-key search below compares the
			// other way round, so a null name key on a property is skipped there instead.
			if (p.getName().equals(aName)) {
				ret.add(p);
			}
		}
		return ret;
	}
	
	/**
	 * Delegation method, gets a ModelProperty by name key.
	 */
	public Vector getPropertiesByNameKey(String aNameKey) {
		Vector ret = new Vector();
		Iterator it = this.getProperties().iterator();
		while (it.hasNext()) {
			ModelProperty p = (ModelProperty)it.next();
			if (aNameKey.equals(p.getNameKey())) {
				ret.add(p);
			}
		}
		return ret;
	}
	
	/** 
	 * Gets the "referable properties" for the AllowsPropertiesDelegate.
	 * Referable properties are those that are *not* encrypted or transient.
	 */
	public Vector getReferableProperties()
	{
		Vector props = this.getProperties();
		// Stays null when there are no properties, so callers get null rather than an empty
		// Vector. getFilteredReferableProperties must not be given that null.
		Vector referableProps = null;
		if (props != null && props.size() != 0)
		{			
			referableProps = new Vector();
			for (int i = 0; i < props.size(); i++)
			{
				IProperty prop = (IProperty)props.get(i);
				if (!prop.isTransient() && !prop.isEncrypted())
				{
					referableProps.add(prop);
				}
			}
		}
		return referableProps;
	}
	
    /**
     * returns a filtered vector of referableProperties, i.e. properties that are not of the File data type
     */
    public Vector getFilteredReferableProperties(Vector referableProps) {
        Vector filteredReferableProps = new Vector();
        for (int i = 0; i < referableProps.size(); i++) {
            IProperty prop = (IProperty)referableProps.get(i);
            // Only the first datatype key is checked; a property whose first key is null throws
            // here.
            if (!prop.getDatatypeKey(0).equals(fileDatatypeKey)) {
                filteredReferableProps.add(prop);
            }
        }
        return filteredReferableProps;
    }
	
	/**
     * Returns true if there is a ModelProperty with the given fromTemplate key.
     */	
    public boolean hasPropertyWithTemplate(String propertyTemplateKey) {
        return this.getPropertyWithTemplate(propertyTemplateKey) != null; 
    }

    /**
     * Gets the ModelProperty with the given fromTemplate key. Returns null if no matching ModelProperty is found.
     */	
    public ModelProperty getPropertyWithTemplate(String propertyTemplateKey) {
        Iterator it = this.getProperties().iterator();  
        while (it.hasNext()) {
            ModelProperty prop = (ModelProperty)it.next();  
            // Returns the first match in list order; later properties from the same template are
            // never returned.
            if (prop.isFromTemplate(propertyTemplateKey)) { 
                return prop;
            } 
        }
        return null;
    }
	
	/**
	 * Gets the number of properties.
	 */
	public int getPropertyCount() {
		return properties.size();
	}
		
	/**
	 * Activates the properties by setting their parent element and parent model to that of the delegate.
	 */
	private void activateProperties() {
		Iterator it = properties.iterator();
		while (it.hasNext()) {
			ModelProperty mc = (ModelProperty)it.next();
			this.activateProperty(mc);
		}
	}
	
	/**
	 * Deactivates the properties by removing their parent element and parent model.
	 */
	private void deactivateProperties() {
		Iterator it = properties.iterator();
		while (it.hasNext()) {
			ModelProperty mc = (ModelProperty)it.next();
			this.deactivateProperty(mc);
		}
	}
	
	/**
	 * Sets the parent element and parent model of the given property.
	 */
	private void activateProperty(ModelProperty aProperty) {
		// The model is assigned even when null, but caching by ID only happens when a model is
		// present.
		aProperty.setModelElement(this.parentElement);
		aProperty.setModel(this.parentModel);
		if (parentModel != null) {
			this.parentModel.cacheElementWithID(aProperty);
		}
	}
	
	/**
	 * Removes the parent element and parent model of the given property.
	 */
	private void deactivateProperty(ModelProperty aProperty) {
		aProperty.setModelElement(null);
		aProperty.setModel(null);
		if (parentModel != null) {
			// Removes from whatever model is set now, which may differ from the one the property
			// was cached in when activated.
			this.parentModel.removeElementWithID(aProperty.getID());
		}
	}
	
}
