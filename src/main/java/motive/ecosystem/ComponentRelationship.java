/*
 * Represents a directed link between two components of an EcoModel. It keeps the endpoint IDs, the
 * type key and the name as attributes, not as object references. Endpoints become Component
 * objects again by looking their IDs up in the model given through setModel. The type is found by
 * looking its key up through EcoServiceFacade, with the default relationship type as fallback.
 * Property and constraint calls go to two delegate objects that have this element as owner.
 * setModel must come before the endpoint getters and refreshCache, which read the model field
 * directly.
 */
package motive.ecosystem;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import motive.logging.Log;

public class ComponentRelationship extends ModelElement implements
		IAllowsProperties, IAllowsConstraints, ICacheableModelElement
{
	private static final Log log = Log.getLog(ComponentRelationship.class);

	private EcoModel model;

	/**
	 * Receives every IAllowsProperties call; like the constraint delegate below, it is replaced in
	 * clearAllAttributes and given the parent model in setModel.
	 */
	private IAllowsProperties apd = null;

	private IAllowsConstraints acd = null;

	public ComponentRelationship()
	{
		super();
		// A fresh ID is generated and no type key is set, so getType returns the default
		// relationship type.
		this.setID( UID.newID() );
		acd = new AllowsConstraintsDelegate( this );
		apd = new AllowsPropertiesDelegate( this );
	}

	public ComponentRelationship(String anId, String aName,
			ComponentRelationshipType aType )
	{
		// The model field is still null here, so setID sends no ID-change notice; a null type
		// leaves typeKey unset, which getType treats as the default type.
		super();

		this.setID( anId );
		
		if( aType != null )
			this.setTypeKey( aType.getKey() );
		
		this.setName( aName );
		acd = new AllowsConstraintsDelegate( this );
		apd = new AllowsPropertiesDelegate( this );
	}

	public ComponentRelationship(String anId, String aName,
			ComponentRelationshipType aType, Component fromComponent,
			Component toComponent )
	{
		this( anId, aName, aType );
		acd = new AllowsConstraintsDelegate( this );
		apd = new AllowsPropertiesDelegate( this );

		// Endpoints are checked only after ID, type and name are already set; only their IDs are
		// stored, not the objects.
		if( fromComponent == null || toComponent == null )
			throw new IllegalArgumentException(
					"ComponentRelationship constructor requires non-null from/to Components." );

		this.setFromComponentID( fromComponent.getID() );
		this.setToComponentID( toComponent.getID() );
	}

	public ComponentRelationship(String aName, ComponentRelationshipType aType,
			Component fromComponent, Component toComponent )
	{
		// Generates a new ID and leaves the checks and storage to the five-argument constructor.
		this( UID.newID(), aName, aType, fromComponent, toComponent );
	}

	/**
	 * Equality is by ID alone, so two relationships with the same ID but different endpoints
	 * compare equal; hashCode hashes the same ID and returns 0 when none is set.
	 */
	public boolean equals(Object another )
	{
		if( another instanceof ComponentRelationship )
		{
			ComponentRelationship anotherRelationship = ( ComponentRelationship ) another;
			return getID().equals( anotherRelationship.getID() );
		}
		else
			return false;
	}

	public int hashCode()
	{
		if( getID() != null )
			return getID().hashCode();
		else
			return 0;
	}

	public String toString()
	{
		return "ComponentRelationship: " + getName() + " from: "
				+ getFromComponentID() + " to: " + getToComponentID()
				+ " of type: " + getType();
	}

	public String getFromComponentID()
	{
		return ( String ) getAttribute("fromComponentID");
	}

	public void setFromComponentID(String value )
	{
		addAttribute("fromComponentID", value);
	}

	public String getToComponentID()
	{
		return ( String ) getAttribute("toComponentID");
	}

	public void setToComponentID(String value )
	{
		addAttribute("toComponentID", value);
	}

	public Component getFromComponent()
	{
		// Resolves the stored from ID through the model; when the model has no element under that
		// ID, ModelElementNotFoundException is thrown instead of returning null.
		Component c = ( Component ) ( model.getElementWithID( getFromComponentID() ) );
		if( c == null )
			throw new ModelElementNotFoundException();

		return c;
	}

	public void setFromComponent( Component aComponent )
	{
		// Rejects null and stores only the component's ID, so the component need not be in the
		// model until getFromComponent resolves it.
		if( aComponent == null )
			throw new IllegalArgumentException(
					"ComponentRelationship.setFromComponent must have \"from\" Component" );
		this.setFromComponentID( aComponent.getID() );
	}

	public Component getToComponent()
	{
		// Same lookup as getFromComponent, for the to ID.
		Component c = ( Component ) ( model.getElementWithID( getToComponentID() ) );
		if( c == null )
			throw new ModelElementNotFoundException();

		return c;
	}

	public void setToComponent( Component aComponent )
	{
		if( aComponent == null )
			throw new IllegalArgumentException(
					"ComponentRelationship.setToComponent must have \"from\" Component" );
		this.setToComponentID( aComponent.getID() );
	}

	public String getName()
	{
		// When the name attribute is null or empty, the type's name is returned instead; for
		// example, an unnamed relationship of a type named X reports X. The raw attribute is
		// returned only when getType yields null.
		String nm = ( String ) getAttribute("name");
		if( nm == null || nm.length() == 0 )
		{
			ComponentRelationshipType crtype = this.getType();
			if( crtype != null ) return crtype.getName();
		}
		return nm;
	}

	public ComponentRelationshipType getType()
	{
		// A missing key and an unknown key both give the facade's default type, so they cannot be
		// told apart here; getTypeKey returns the raw key.
		String typeKey = ( String ) getAttribute("typeKey");
		if(null == typeKey)
		{
			return EcoServiceFacade.getInstance().getDefaultComponentRelationshipType();
		}
		
		ComponentRelationshipType ctype = EcoServiceFacade.getInstance().findComponentRelationshipTypeByKey(typeKey);
		if(null == ctype)
		{
			return EcoServiceFacade.getInstance().getDefaultComponentRelationshipType();
		}
		
		return ctype;
	}

	public String getTypeKey()
	{
		return ( String ) getAttribute( "typeKey" );
	}

	public void setType( ComponentRelationshipType aType )
	{
		// Passing null clears the key, after which getType returns the default type.
		if( aType == null ) setTypeKey( null );
		else setTypeKey( aType.getKey() );
	}

	public void setTypeKey( String key )
	{
		addAttribute("typeKey", key);
	}
	
	public void setProperties( Collection props )
	{
		apd.setProperties( props );
	}
	
	public void clearAllAttributes()
	{
		super.clearAllAttributes();		
		// The new delegates are bound to this element but get no parent model until setModel is
		// called again.
		this.apd = new AllowsPropertiesDelegate( this );
		this.acd = new AllowsConstraintsDelegate( this );
	}
	
	synchronized public Object clone() throws CloneNotSupportedException 
	{
		// The clone keeps the type key but has both endpoint IDs cleared, so it needs from and to
		// components before the endpoint getters can resolve.
		ComponentRelationship clone = ( ComponentRelationship ) super.clone();
		clone.setTypeKey(this.getTypeKey());
		clone.setFromComponentID( null );
		clone.setToComponentID( null );
		
		return clone;
	}
	
	
	
	/* implementation of IAllowsProperties */
	public boolean hasPropertyWithTemplate( String propertyTemplateKey )
	{
		return apd.hasPropertyWithTemplate( propertyTemplateKey );
	}
	
	public ModelProperty getPropertyWithTemplate( String propertyTemplateKey )
	{
		return apd.getPropertyWithTemplate( propertyTemplateKey );
	}
	
	public void addProperty( ModelProperty aProp )
	{
		apd.addProperty( aProp );
	}
	
	public Vector getProperties()
	{
		return apd.getProperties();
	}	
	
	public Vector getReferableProperties()
	{
		return apd.getReferableProperties();
	}
	
	public boolean containsProperty( ModelProperty prop )
	{
		return apd.containsProperty( prop );
	}
	
	public void removeProperty( ModelProperty aProp )
	{
		apd.removeProperty( aProp );
	}
	
	public int getPropertyCount()
	{
		return apd.getPropertyCount();
	}
	
	public void removeAllProperties() 
	{
		apd.removeAllProperties();
	}
	
	public Vector getPropertiesByName(String aName)
	{
		return apd.getPropertiesByName(aName);
	}
	
	public Vector getPropertiesByNameKey(String aNameKey)
	{
		return apd.getPropertiesByNameKey(aNameKey);
	}

	
	
//	 implementation of IAllowsConstraints 
	public void addConstraint( ModelConstraint aConstraint ) 
	{
		acd.addConstraint( aConstraint );		
	}
	
	public Collection getConstraints() 
	{
		return acd.getConstraints();
	}
	
	public boolean containsConstraint( ModelConstraint aConstraint )
	{
		return acd.containsConstraint( aConstraint );
	}
	
	public void removeConstraint( ModelConstraint aConstraint )
	{
		acd.removeConstraint( aConstraint );
	}
	
	public void removeAllConstraints() 
	{
		acd.removeAllConstraints();
	}
	
	public int getConstraintCount() 
	{
		return acd.getConstraintCount();
	}
	
	public Vector getFilteredReferableProperties( Vector referableProperties )
	{
		// Builds a new Vector of the given properties without those whose datatype equals the
		// character or file datatype looked up by key on the facade for the named domain. For
		// example, properties typed character, integer and file give a one-element result. The
		// input is not changed, and each property's datatype must be non-null because equals is
		// called on it.
		Vector filteredReferableProps = new Vector();
		
		for( int i = 0; i < referableProperties.size(); i++)
		{
			IProperty prop = ( IProperty ) referableProperties.get( i );
			
			EcoServiceFacade ecoServiceFacade = EcoServiceFacade.getInstance( "domain.ecosystem.ecostudio" );
			PropertyDatatype fileDatatype = ecoServiceFacade.findPropertyDatatypeByKey("http://www.motive.com/contexts/Default/File");
			PropertyDatatype characterDatatype = ecoServiceFacade.findPropertyDatatypeByKey("http://www.motive.com/contexts/Default/Character");
			
			if(( ! prop.getDatatype().equals( characterDatatype ) ) &&
				( ! prop.getDatatype().equals( fileDatatype )))
			{
				filteredReferableProps.add(prop);
			}
		}
		
		return filteredReferableProps;
	}

	public EcoModel getModel()
	{
		return model;
	}
	
	public void setModel( EcoModel model )
	{
		// The casts hold because the constructors and clearAllAttributes assign only these two
		// delegate classes; both delegates get the same model as this element.
		this.model = model;
		((AllowsConstraintsDelegate)acd).setParentModel(model);
		((AllowsPropertiesDelegate)apd).setParentModel(model);
	}
	
	void refreshCache()
	{
		// Registers this relationship in the model's cache, then each property and that property's
		// constraints, then this element's own constraints, setting the model on each property and
		// constraint along the way.
		model.cacheElementWithID( this );
		
		Vector properties = getProperties();
		for( int i = 0; i < properties.size(); i++ )
		{
			ModelProperty prop = ( ModelProperty ) properties.get( i );
			
			// This line wakes up the model property and allows us to cache it.
			prop.getID();
			
			prop.setModel(model);
			
			model.cacheElementWithID( prop );
			
			Collection constraints = prop.getConstraints();
			Iterator jt = constraints.iterator();
			while( jt.hasNext() )
			{
				ModelConstraint constraint = ( ModelConstraint ) jt.next();
				constraint.setModel(this.model);
				this.model.cacheElementWithID( constraint );
			}
		}
		
		Collection constraints = getConstraints();
		Iterator it = constraints.iterator();
		while( it.hasNext() )
		{
			ModelConstraint constraint = ( ModelConstraint ) it.next();
			constraint.setModel(this.model);
			this.model.cacheElementWithID( constraint );
		}
	}


	public void setID( String id ) {
		// The old ID is read before the change so that the model, when one is set, gets both old
		// and new ID.
		String oldId = getID();
		super.setID(id);
		if( model != null )
		{
			model.elementIDChanged( this, id, oldId );
		}
	}
}
