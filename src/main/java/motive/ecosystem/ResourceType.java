package motive.ecosystem;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import motive.ecosystem.xml.EcoGlossaryElementReader;
import motive.ecosystem.xml.EcoGlossaryElementWriter;
import motive.xmlutilities.XmlDocumentReader;
import motive.xmlutilities.XmlDocumentWriter;

/**
 * A glossary term that holds a list of identity properties.
 */
public class ResourceType extends DefaultEcoGlossaryTerm {

	/**
	 * A Vector of IdentityProperty. It allows duplicates, and contains and remove match by
	 * property name through IdentityProperty.equals.
	 */
	protected List /*<IdentityProperty>*/ properties = new Vector();

	/**
	 * The default no-arg constructor.
	 */
	public ResourceType() {
		super();
	}
	
	/**
	 * Construct with the name of the key and the namespace that contains it.
	 * @param name
	 * @param namespace
	 */
	public ResourceType(String name, String namespace) {
		super(name, namespace);
	}

	/**
	 * Add an identity property to list of known properties that are uniquely identified with this ResourceType.
	 * @param prop
	 */
	public void addIdentityProperty(IdentityProperty prop) {
		this.properties.add(prop);
	}
	
	/**
	 * Remove an identity property from the list of known properties that are uniquely identified with this ResourceType.
	 * @param prop
	 */
	public void removeIdentityProperty(IdentityProperty prop) {
		// Removes only the first property whose name matches.
		this.properties.remove(prop);
	}
	
	/**
	 * Set a list of IdentityProperties onto this ResourceType.
	 * @param props
	 */
	public void setIdentityProperties(Collection /*<IdentityProperty>*/ props) {
		// Clears first and then copies the given elements, so the list afterwards holds exactly
		// props.
		List copy = new Vector(props);
		this.properties.clear();
		this.properties.addAll(copy);
	}
	
	/**
	 * Returns true if this ResourceType contains the property as an identifying property.
	 * @param prop
	 * @return
	 */
	public boolean hasIdentityProperty(IdentityProperty prop) {
		return this.properties.contains(prop);
	}
	
	/**
	 * Get the number of identity properties on this ResourceType.
	 * @return
	 */
	public int getIdentityPropertyCount() {
		return this.properties.size();
	}
	
	/**
	 * Get a collection of identity properties, or type IdentityProperty on this ResourceType.
	 * @return
	 */
	public Collection /*<IdentityProperty>*/ getIdentityProperties() {
		// A read-only view of the live list, so it reflects later adds and removes.
		return Collections.unmodifiableCollection(this.properties);
	}
	
	/**
	 * Return an XMLReader to handle reading/constructing this ResourceType from XML.
	 * 
	 * @see motive.ecosystem.DefaultEcoGlossaryTerm#getReader()
	 */
	public XmlDocumentReader getReader() {
		// Uses the runtime class, so subclasses get a reader for their own type.
		return EcoGlossaryElementReader.newInstance(this.getClass());
	}

	/**
	 * Return an XMLWriter to handle writing this ResourceType to XML.
	 * 
	 * @see motive.ecosystem.DefaultEcoGlossaryTerm#getWriter()
	 */
	public XmlDocumentWriter getWriter() {
		return EcoGlossaryElementWriter.newInstance(this.getClass());
	}
	
	
	
	/**
	 * A described property what is known to every instance of the given ResourceType.
	 */
	public static class IdentityProperty implements Serializable, Cloneable{
		
		protected String name;
		protected String description;
		
		/**
		 * Return the description of this IdentityProperty.
		 * @return
		 */
		public String getDescription() {
			return description;
		}
		/**
		 * Set the description of the IdentityProperty.
		 * @param description
		 */
		public void setDescription(String description) {
			this.description = description;
		}
		/**
		 * Return the name of the IdentityProperty.
		 * @return
		 */
		public String getName() {
			return name;
		}
		/**
		 * Set the name of the IdentityProperty.
		 * @param name
		 */
		public void setName(String name) {
			this.name = name;
		}
		
		/**
		 * Simple override to clone any data on this business object.
		 * 
		 */
		public Object clone() throws CloneNotSupportedException {
			// Name and description are immutable Strings, so sharing them with the clone is
			// enough.
			IdentityProperty clone = (IdentityProperty) super.clone();
			clone.setName(this.getName());
			clone.setDescription(this.getDescription());
			return clone;
		}
		
		/**
		 * Compares names only, and the description is ignored. Two properties with null names are
		 * equal.
		 */
		public boolean equals(Object obj) {
			if (!(obj instanceof IdentityProperty))
				return false;
			IdentityProperty p = (IdentityProperty) obj;
			if (this.getName() == null && p.getName() == null)
				return true;
			if (this.getName() == null && p.getName() != null || this.getName() != null && p.getName() == null)
				return false;
			return this.getName().equals(p.getName());
			
		}

		/**
		 * Uses the name's hash when a name is set.
		 */
		public int hashCode() {
			if (this.name == null)
				return 0;
			return this.name.hashCode();
		}

		public String toString() {
			return this.getName();
		}
		
		/**
		 * Returns the fully qualified name including the resourcetype referenced by this IdentityProperty.
		 * @param rsType
		 * @return
		 */
		public String getQualifiedName(ResourceType rsType) {
			// For example, key "Router" and name "serial" give "Router/serial". A null name gives
			// "Router/null".
			return rsType.getKey() + "/" + this.name;
		}
		
		
		/**
		 * Returns the fully qualified name including the provided resourcetypekey referenced by this IdentityProperty.
		 * @param rsTypeKey
		 * @return
		 */
		public String getQualifiedName(String rsTypeKey) {
			return rsTypeKey + "/" + this.name;
		}
	}
}
