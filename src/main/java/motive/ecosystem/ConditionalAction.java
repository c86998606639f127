/*
 * Holds a rule made of a ModelConstraint reference and an ordered Vector of ModelAction objects.
 * The constraint is kept as an ID attribute and, optionally, as the object itself. The model given
 * through setModel is used to find the constraint by ID when no object is stored. Three copy paths
 * differ. clone shares the model's constraint. cloneForCopy clones and detaches constraint and
 * actions and passes both to CloneHelper with a selected component and an old-to-new ID map.
 * cloneForPaste clones into the same model, carries the overlay constraint refs along and resolves
 * only the constraint.
 */
package motive.ecosystem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import motive.utilities.RootModel;

public class ConditionalAction extends RootModel
{

	private static final long serialVersionUID = 1;

	/**
	 * Attribute keys; MODELCONSTRAINT holds the constraint object and MODEL_CONSTRAINT_REF_ID
	 * holds its ID string.
	 */
	private static final String NAME = "name";
	private static final String LAYER_KEY = "layerKey";
	private static final String DESCRIPTION = "description";
	private static final String MODEL_CONSTRAINT_REF_ID = "modelConstraintRefId";
	private static final String MODELCONSTRAINT = "ModelConstraint";
	private static final String ID = "id";

	/**
	 * Kept outside the attribute map; setActions replaces this Vector by reference.
	 */
	private Vector actions = new Vector();
	private EcoModel model;
	/**
	 * Null until set or cleared; both the setter and the clear method turn null into an empty
	 * Vector.
	 */
	private Vector overlayConstraintRefsForCopy = null;

	/**
	 * Create a conditional action with the given id.
	 */
	public ConditionalAction(String id)
	{
		super();
		setID(id);
	}

	/**
	 * Create a conditional action with a newly generated id.
	 */
	public ConditionalAction()
	{
		super();
		setID(UID.newID());
	}

	/**
	 * Clones this conditional action, including its actions; the constraint is looked up
	 * in the model and shared with the clone.
	 */
	synchronized public Object clone() throws CloneNotSupportedException
	{
		// The clone gets a newly generated ID, not this one. The constraint is not cloned, so the
		// model must be set and must hold an element under the ref ID, since both are
		// dereferenced. Actions are cloned one by one in order.
		ConditionalAction clone = new ConditionalAction();
		clone.setName( this.getName() );
		clone.setDescription( this.getDescription() );
		clone.setLayerKey( this.getLayerKey() );

		String crid = this.getModelConstraintRefId();
		EcoModel model = this.getModel();
		ModelConstraint constraint = ( ModelConstraint ) model.getElementWithID( crid );

		clone.setModelConstraintRefId( constraint.getID() );
		clone.setModelConstraint( constraint );

		Iterator iter = actions.iterator();
		while( iter.hasNext() )
		{
			ModelAction action = ( ModelAction ) iter.next();
			clone.addAction( ( ModelAction ) action.clone() );
		}

		return clone;
	}

	/**
	 * Clones this conditional action, including actions and constraints, and resolves each to a clone of 
	 * the names referred to in their term expressions.  This case is specific to the copy operation with
	 * a selected element.  Returns null if no constraint can be found.
	 */
	synchronized public Object cloneForCopy( ModelElement selectedElement ) throws CloneNotSupportedException
	{
		ConditionalAction cloneCA = new ConditionalAction();
		ModelConstraint cloneConstraint;
		EcoModel model = this.getModel();

		cloneCA.setName( this.getName() );
		cloneCA.setDescription( this.getDescription() );
		cloneCA.setLayerKey( this.getLayerKey() );
		// Starts the copy with an empty overlay ref list instead of copying this one's.
		cloneCA.clearOverlayConstraintRefsForCopy();

		ModelConstraint constraint = this.getModelConstraint();
		// Falls back to a lookup by ref ID only when no constraint object is stored and a model is
		// set.
		if( constraint == null && model != null )
		{
			String crid = this.getModelConstraintRefId();
			constraint = ( ModelConstraint ) model.getElementWithID( crid );
		}

		if( constraint != null )
		{
			cloneConstraint = ( ModelConstraint ) constraint.clone();
			cloneCA.setModelConstraintRefId( cloneConstraint.getID() );
			cloneCA.setModelConstraint( cloneConstraint );
			// Both the copy and its cloned constraint are left without a model.
			cloneCA.setModel( null );
			cloneConstraint.setModel( null );

			HashMap oldIDsToNew = new HashMap();
			EvaluationScriptResolver ecoScriptResolver = EvaluationScriptResolver.newInstance();
			DiscoveryScriptResolver discoveryScriptResolver = DiscoveryScriptResolver.newInstance();

			//Resolve the conditional action condition.
			Object oldID = cloneConstraint.getTransient( "clonedID" );
			// The transient stored under clonedID on the cloned constraint is mapped to the
			// clone's own ID, and CloneHelper uses this map.
			oldIDsToNew.put( oldID, cloneConstraint.getID());
			CloneHelper.setResolveToTextName(true);
			// selectedElement must be a Component, because it is cast here and for each action
			// below.
			CloneHelper.resolveConstraint( ( Component ) selectedElement, cloneConstraint, oldIDsToNew, ecoScriptResolver, discoveryScriptResolver);

			//clone actions
			Iterator iter = actions.iterator();
			while( iter.hasNext() )
			{
				ModelAction action = ( ModelAction ) iter.next();
				cloneCA.addAction( ( ModelAction ) action.clone() );
			}

			//Resolve the action names.
			Vector cloneActions = cloneCA.getActions();
			Iterator iter1 = cloneActions.iterator();
			while( iter1.hasNext() )
			{
				ModelAction action = ( ModelAction ) iter1.next();
				CloneHelper.resolveAction( (Component)selectedElement, action, oldIDsToNew, discoveryScriptResolver );
			}
		}
		else
		{
			// Without a constraint no copy is returned, even if actions exist.
			cloneCA = null;
		}

		return cloneCA;
	}

	/**
	 * Clones this conditional action, including actions and constraints, and resolves the constraint
	 * to a clone of the names referred to in its term expressions.  This case is specific to the paste
	 * operation with a selected element; the overlay constraint refs are carried over to the clone.
	 * Returns null if there is no constraint.
	 */
	synchronized public Object cloneForPaste( ModelElement selectedElement ) throws CloneNotSupportedException
	{
		ConditionalAction cloneCA = new ConditionalAction();
		ModelConstraint cloneConstraint;
		EcoModel model = this.getModel();

		cloneCA.setName( this.getName() );
		cloneCA.setDescription( this.getDescription() );
		cloneCA.setLayerKey( this.getLayerKey() );
		// The overlay refs are copied into a new Vector, or an empty one when this action has
		// none.
		cloneCA.setOverlayConstraintRefsForCopy( this.getOverlayConstraintRefsForCopy() );

		// Unlike cloneForCopy, only a stored constraint object counts; no lookup by ref ID
		// happens, so an action holding just the ID yields null.
		ModelConstraint constraint = this.getModelConstraint();

		if( constraint != null )
		{
			cloneConstraint = ( ModelConstraint ) constraint.clone();
			cloneCA.setModelConstraintRefId( cloneConstraint.getID() );
			cloneCA.setModelConstraint( cloneConstraint );
			// The copy and its cloned constraint join this action's model, which may be null.
			cloneCA.setModel( model );
			cloneConstraint.setModel( model );

			// The cloned constraint is cached only when a model exists, so the model can find it
			// by its new ID.
			if( cloneConstraint instanceof ICacheableModelElement && model != null )
			{
				model.cacheElementWithID( cloneConstraint );
			}

			HashMap oldIDsToNew = new HashMap();
			EvaluationScriptResolver ecoScriptResolver = EvaluationScriptResolver.newInstance();
			DiscoveryScriptResolver discoveryScriptResolver = DiscoveryScriptResolver.newInstance();

			//Resolve the conditional action condition.
			Object oldID = cloneConstraint.getTransient( "clonedID" );
			oldIDsToNew.put( oldID, cloneConstraint.getID());
			CloneHelper.setResolveToTextName(true);
			CloneHelper.resolveConstraint( ( Component ) selectedElement, cloneConstraint, oldIDsToNew, ecoScriptResolver, discoveryScriptResolver);

			//clone actions
			Iterator iter = actions.iterator();
			// Actions are cloned but not passed to CloneHelper.resolveAction here, unlike in
			// cloneForCopy.
			while( iter.hasNext() )
			{
				ModelAction action = ( ModelAction ) iter.next();
				cloneCA.addAction( ( ModelAction ) action.clone() );
			}
		}
		else
		{
			cloneCA = null;
		}

		return cloneCA;
	}

	public static ConditionalAction createConditionalAction( ConditionalAction ca, ModelElement selectedElement )
	{
		ConditionalAction theCA = null;
		// Wraps the checked CloneNotSupportedException in a RuntimeException; the result is null
		// when cloneForCopy finds no constraint.
		try
		{
			theCA = ( ConditionalAction ) ca.cloneForCopy(selectedElement);
		}
		catch( CloneNotSupportedException e )
		{
			throw new RuntimeException( e );
		}
		
		return theCA;
	}

	
	public String getModelConstraintRefId()
	{
		return ( String ) getAttribute( MODEL_CONSTRAINT_REF_ID );
	}

	/**
	 * Stores the ModelConstraint and sets the refId to its id.
	 */
	public void setModelConstraint( ModelConstraint constraint)
	{
		if( constraint == null )
		{
			throw new IllegalArgumentException("modelConstraintRefId can not be set to null");
		}
		else
		{
			// The object and its ID are stored together, so getModelConstraint and
			// getModelConstraintRefId agree.
			addAttribute( MODELCONSTRAINT, constraint );
			
			this.addAttribute( MODEL_CONSTRAINT_REF_ID, constraint.getID() );
		}
		
	}

	public void setModelConstraintRefId( String value )
	{
		// Setting only the ID leaves any stored constraint object in place, and getModelConstraint
		// returns that object before trying the ID.
		if( value == null || value.length() == 0 )
		{
			throw new IllegalArgumentException("modelConstraintRefId can not be set to null");
		}
		else
		{
			addAttribute( MODEL_CONSTRAINT_REF_ID, value );
		}
	}
	
	/**
	 * Returns the stored ModelConstraint, or looks it up in the model by its refId.
	 * 
	 * @return
	 * 			The ModelConstraint element within the model
	 */
	public ModelConstraint getModelConstraint()
	{
		ModelConstraint mc = (ModelConstraint) this.getAttribute(MODELCONSTRAINT);
		
		if( mc == null && model != null )
		{
			mc = (ModelConstraint) model.getElementWithID( this.getModelConstraintRefId() );
		}
		
		return mc;
	}

	public String getName()
	{
		return ( String ) getAttribute( NAME );
	}

	public void setName( String value )
	{
		// Null and empty names are refused; description and layer key accept any value, null
		// included.
		if( value == null || value.length() == 0 )
		{
			throw new IllegalArgumentException("name can not be set to null");
		}
		else
		{
			addAttribute( NAME, value );
		}
	}

	public String getLayerKey()
	{
		return ( String ) getAttribute( LAYER_KEY );
	}

	public void setLayerKey( String value )
	{
		addAttribute( LAYER_KEY, value );
	}

	public String getDescription()
	{
		return ( String ) getAttribute( DESCRIPTION );
	}

	public void setDescription( String value )
	{
		addAttribute( DESCRIPTION, value );
	}

	public void setActions( Vector newActions )
	{
		// Stores the caller's Vector itself, so the caller's later changes show through
		// getActions, and addAction changes the caller's Vector.
		actions = newActions;
	}

	public Vector getActions()
	{
		return actions;
	}

	public void addAction( ModelAction action )
	{
		actions.add( action );
	}

	public boolean removeAction( ModelAction action )
	{
		return actions.remove( action );
	}
	
	public String getID()
	{
		return ( String ) getAttribute( ID );
	}
	
	public void setID( String value )
	{
		// The ID lives in the attribute map, and null or empty values are refused.
		if( value == null || value.length() == 0 )
		{
			throw new IllegalArgumentException("ID can not be set to null");
		}
		else
		{
			addAttribute( ID, value );
		}
	}	

	public EcoModel getModel()
	{
		return model;
	}

	public void setModel( EcoModel model )
	{
		this.model = model;
	}
	
	public boolean resolveTextNames( EcoModel ecoModel, ModelElement selectedElement, Vector failedToResolve )
	{
		EvaluationScriptResolver ecoScriptResolver = EvaluationScriptResolver.newInstance();
		DiscoveryScriptResolver discoveryScriptResolver = DiscoveryScriptResolver.newInstance();
		ModelConstraint constraint = this.getModelConstraint();
		boolean resolvedAll = true;
		
		// The constraint and then the actions are resolved against ecoModel and the selected
		// component, with failures appended to failedToResolve. The result is false whenever that
		// Vector is non-empty afterwards, including entries the caller put in before.
		CloneHelper.resolveConstraintTextNames( ecoModel, ( Component ) selectedElement, constraint, ecoScriptResolver, discoveryScriptResolver, failedToResolve );
		CloneHelper.resolveActionsTextNames( this, ecoModel, ( Component ) selectedElement, discoveryScriptResolver, failedToResolve );
		
		if( failedToResolve.size() != 0 )
		{
			resolvedAll = false;
		}
		
		return resolvedAll;
	}
	
	public boolean hasOverlayTypeForAllActions(String type)
	{
		// True for an empty action list and when each action's overlay type is empty or equals
		// type. For example, types empty and X checked against X give true, while X and Y give
		// false at Y, where the loop stops.
		boolean hasType = true;
		Vector actions = this.getActions();
		
		Iterator iter = actions.iterator();
		while( iter.hasNext() )
		{
			ModelAction action = ( ModelAction ) iter.next();
			if(!action.getApplicableOverlayType().equals("") && 
				!action.getApplicableOverlayType().equals(type))
			{
				hasType = false;
				break;
			}
		}
		
		return hasType;
	}
	
	public Vector getOverlayConstraintRefsForCopy()
	{
		return overlayConstraintRefsForCopy;
	}

	public void setOverlayConstraintRefsForCopy( Vector refs )
	{
		// The argument is copied, so later changes to it do not reach this action.
		if( refs == null )
		{
			overlayConstraintRefsForCopy = new Vector();
		}
		else
		{
			overlayConstraintRefsForCopy = new Vector( refs );
		}
	}

	public void clearOverlayConstraintRefsForCopy()
	{
		// Creates the list on first use and otherwise empties it in place, which also empties any
		// Vector returned earlier by the getter.
		if( overlayConstraintRefsForCopy == null )
		{
			overlayConstraintRefsForCopy = new Vector();
		}
		else
		{
			overlayConstraintRefsForCopy.clear();
		}
	}
}
