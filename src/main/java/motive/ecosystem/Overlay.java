package motive.ecosystem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import motive.ecosystem.constraints.CompoundConstraintExpression;
import motive.ecosystem.constraints.ConstraintExpression;
import motive.ecosystem.constraints.ConstraintsUtility;
import motive.ecosystem.constraints.converter.Expression2EcoScript;
import motive.ecosystem.evaluation.ComponentConstraint;
import motive.ecosystem.evaluation.ComponentConstraintEvaluationOrderComparator;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.xml.OverlayReader;
import motive.ecosystem.xml.OverlayWriter;
import motive.logging.Log;
import motive.utilities.StringUtilities;
import motive.utilities.TokenPosition;
import motive.xmlutilities.XmlDocumentReader;
import motive.xmlutilities.XmlDocumentWriter;

public class Overlay extends motive.ecosystem.EcoModel
{
	private static final long serialVersionUID = 1L;

	private static final Log log = Log.getLog(Overlay.class);

	private static final String A_MODEL_REF_ID = "modelRefId";

	public static final String TRIAGE_TYPE_ID = "triage";
	public static final String DIAGNOSTIC_TYPE_ID = "diagnostic";

	// the master model associated with the overlay
	private EcoModel model;

	//the id of the master model associated with this overlay
	private String ecoModelId;

	// the list of conditional actions associated with the overlay
	private Vector condActions = new Vector();

	/**
	 * List of component extensions
	 */
	private java.util.List componentExtensions = new Vector();

	private String modelVersionName;

	private OverlayType overlayType;

	/**
	 * Default constructor
	 */
	public Overlay()
	{
	}

	public Overlay(EcoModel aModel, String anID)
	{
		// A null ID is replaced by a fresh UID.
		if (anID == null)
		{
			anID = UID.newID();
		}
		setID(anID);

		setEcoModel(aModel);
		setToolVersion();
	}

	public Overlay(EcoModel aModel, String anID, String aName)
	{
		if (anID == null)
		{
			anID = UID.newID();
		}
		setID(anID);
		setName(aName);
		setEcoModel(aModel);
		setToolVersion();
		log.debug("<init> instantiated Overlay with ID: " + anID);
	}

	public String getModelVersionName() {
		return modelVersionName;
	}

	public void setModelVersionName(String modelVersionName) {
		this.modelVersionName = modelVersionName;
	}

	/**
	 * Get the model associated with this Overlay
	 * @return EcoModel associated with this overlay
	 */
	public EcoModel getEcoModel()
	{
		return model;
	}

	/**
	 * Set the model associated with this overlay
	 * @param value the EcoModel to associate with this overlay
	 */
	public void setEcoModel(EcoModel value)
	{
		// Setting the model also sets ecoModelId from it, or clears the ID when the model is null.
		this.model=value;

		if(this.model==null){
			this.setEcoModelId(null);
		}
		else{
			this.setEcoModelId(value.getId());
		}

		// Rebinds conditional actions and extension elements, since their lookups fall back to the
		// newly set model. When called from a constructor the field initialisers have already run,
		// so the lists are empty but not null.
		this.refreshModelElements();
	}

	/**
	 * Get the EcoModel's persistent pid, associated with this overlay
	 * @return the id of the EcoModel associated with this overlay
	 */
	public String getEcoModelId()
	{
		return this.ecoModelId;
	}

	/**
	 * Set the EcoModel's persistent pid, to be associated with this overlay
	 * @param modelFamilyId
	 */
	public void setEcoModelId(String modelFamilyId)
	{
		this.ecoModelId = modelFamilyId;
	}


	public static String getModelRefIdAttribute()
	{
		return A_MODEL_REF_ID;
	}

	public boolean isDiagnostic()
	{
		// Requires a "typeid" attribute; when it is missing, calling equals on null throws
		// NullPointerException.
		return ((String) getAttribute("typeid")).equals(DIAGNOSTIC_TYPE_ID);
	}

	public boolean isTriage()
	{
		return ((String) getAttribute("typeid")).equals(TRIAGE_TYPE_ID);
	}

	/**
	 * Called before saving the Overlay. The overlay has an extra
	 * query param, modelRefId, which is not an attribute of the overlay
	 */
	public void preSave()
	{
		// The modelRefId query parameter carries the model's ID, and is dropped when no model is set.
		if (this.model != null)
		{
			addQueryParameter(A_MODEL_REF_ID, model.getID());
		}
		else
		{
			removeQueryParameter(A_MODEL_REF_ID);
		}
	}

	/**
	 * get the reader of the Overlay
	 * @return the Overlay reader
	 */
	public XmlDocumentReader getReader()
	{
		return OverlayReader.newInstance();
	}

	/**
	 * get the writer of the Overlay
	 * @return the Overlay writer
	 */
	public XmlDocumentWriter getWriter()
	{
		return OverlayWriter.newInstance();
	}


	public Vector getComponents()
	{
		// A new vector on each call: base model components first, then the overlay's own.
		// Duplicates are not removed, and edits to the result reach neither source.
		Vector merged = new Vector();
		if(model!=null){
			Vector modelComponents = model.getComponents();
			merged.addAll(modelComponents);
		}

		Vector ourComponents = getOverlayComponents();
		if (ourComponents != null)
		{
			merged.addAll(ourComponents);
		}

		return merged;
	}

	public Vector getAllComponentsPreOrder(){
		return super.getAllComponentsPreOrder();
	}

	public boolean containsComponent(Component aComponent)
	{
		// The overlay's own elements are checked first, then the base model, if any.
		if(super.containsComponent(aComponent))
			return true;

		if(model!=null)
			return model.containsComponent(aComponent);

		return false;
	}

	public boolean containsConstraint(ModelConstraint aConstraint)
	{
		if(super.containsConstraint(aConstraint))
			return true;

		if(model!=null)
			return model.containsConstraint(aConstraint);

		return false;
	}

	public boolean containsRelationship(ComponentRelationship aRel){
		if(super.containsRelationship(aRel))
			return true;

		if(model!=null)
			return model.containsRelationship(aRel);

		return false;
	}

	/**
	 * get the relationships of the base model, if any, followed by the
	 * relationships of the overlay itself.
	 * @return the merged set of relationships
	 */
	public Vector getRelationships()
	{
		Vector merged = new Vector();

		if(model!=null){
			Vector modelData = model.getRelationships();
			merged.addAll(modelData);
		}

		Vector overlayData = getOverlayRelationships();
		if (overlayData != null)
		{
			merged.addAll(overlayData);
		}

		return merged;
	}

	/**
	 * get the constraints of the base model, if any, followed by the
	 * constraints of the overlay itself.
	 *
	 * @return the merged set of constraints
	 */
	public Collection getConstraints()
	{
		List merged = new Vector();
		if(model!=null){
			Collection modelConstraints = model.getConstraints();
			merged.addAll(modelConstraints);
		}
		Collection ourConstraints = getOverlayConstraints();
		if (ourConstraints != null)
		{
			merged.addAll(ourConstraints);
		}

		return merged;
	}

	/**
	 * Get the components belonging to the overlay alone
	 * @return the collection of components for the overlay
	 */
	public Vector getOverlayComponents()
	{
		return super.getComponents();
	}

	/**
	 * Get the relationships belonging to the overlay alone
	 * @return the relationships of the overlay
	 */
	public Vector getOverlayRelationships()
	{
		return super.getRelationships();
	}

	/**
	 * Get the constraints belonging to the overlay alone
	 * @return the constraints of the overlay
	 */
	public Collection getOverlayConstraints()
	{
		return super.getConstraints();
	}

	/**
	 * Add the specified constraint to the given modelProperty in the overlay
	 * @param aProp the ModelProperty to add the constraint to
	 * @param aConstraint the constraint to add to the property
	 */
	public void addOverlayConstraintToProperty(ModelProperty aProp, ModelConstraint aConstraint)
	{
		// The property must belong to a component. The component extension and property extension
		// are created on first use, once per ID.
		Component c = (Component) aProp.getModelElement();
		if (c == null)
		{
			throw new RuntimeException("Component not found for extension");
		}
		// Searches the property extensions of every component extension, so the first property ID
		// match wins.
		ModelPropertyExtension mpext = getModelPropertyExtensionById(aProp.getId());
		if (mpext == null)
		{
			ComponentExtension cext = getComponentExtensionById(c.getId());
			if (cext == null)
			{
				cext = new Overlay.ComponentExtension();
				cext.setComponentId(c.getId());
				addComponentExtension(cext);
			}

			mpext = new ModelPropertyExtension();
			mpext.setPropertyId(aProp.getId());
			cext.addPropertyExtension(mpext);
		}

		mpext.addConstraint(aConstraint);
	}

	/**
	 * Removes the specified constraint from the given modelProperty in the overlay
	 * @param aProp the ModelProperty to remove the constraint from
	 * @param aConstraint the constraint to remove from the property
	 */
	public void removeOverlayConstraintFromProperty(ModelProperty aProp, ModelConstraint aConstraint)
	{
		ModelPropertyExtension mpext = getModelPropertyExtensionById(aProp.getId());
		if (mpext != null)
		{
			mpext.removeConstraint(aConstraint);
		}
	}

	/**
	 * Gets the overlay constraints of the given modelProperty
	 * @param aProp the ModelProperty to get the constraints from
	 *
	 */
	public Vector getOverlayConstraintsForProperty(ModelProperty aProp)
	{
		ModelPropertyExtension mpext = getModelPropertyExtensionById(aProp.getId());
		if(mpext == null)
			return new Vector();

		// Returns a copy, so changes by the caller do not reach the extension.
		return new Vector(mpext.getConstraints());
	}

	/**
	 * Get constraints from the given element
	 * @param element the ModelElement to get the constraints from
	 * @return the vector of ModelConstraints attached to the element
	 */
	public Vector getOverlayConstraints(ModelElement element)
	{
		if(element instanceof Component)
			return getOverlayConstraintsForComponent((Component)element);
		if(element instanceof ModelProperty)
			return getOverlayConstraintsForProperty((ModelProperty)element);

		// Only components and properties have overlay constraints. Add and remove send other
		// elements to overlay-level constraints, but this rejects them.
		throw new IllegalArgumentException();
	}

	/**
	 * Add an overlay constraint to a modelelement
	 * @param element ModelElement to add constraint to
	 * @param constraint the ModelConstraint to add to the element
	 */
	public void addOverlayConstraint(ModelElement element, ModelConstraint constraint)
	{
		if(element instanceof Component)
			addOverlayConstraintToComponent((Component)element, constraint);
		else if (element instanceof ModelProperty)
			addOverlayConstraintToProperty((ModelProperty)element, constraint);
		else
			addConstraint(constraint);
	}

	/**
	 * Remove an overlay constraint from a modelelement
	 * @param element ModelElement to remove the constraint from
	 * @param constraint the ModelConstraint to remove from the element
	 */
	public void removeOverlayConstraint(ModelElement element, ModelConstraint constraint)
	{
		if(element instanceof Component)
			removeOverlayConstraintFromComponent((Component)element, constraint);
		else if (element instanceof ModelProperty)
			removeOverlayConstraintFromProperty((ModelProperty)element, constraint);
		else
			removeConstraint(constraint);
	}

	/**
	 * Add the specified constraint to the given component in the overlay
	 * @param comp the component to add the constraint to
	 * @param aConstraint the constraint to add to the component
	 */
	public void addOverlayConstraintToComponent(Component comp, ModelConstraint aConstraint)
	{
		ComponentExtension cext = getComponentExtensionById(comp.getId());
		if (cext == null)
		{
			cext = new ComponentExtension();
			cext.setComponentId(comp.getId());
			addComponentExtension(cext);
		}
		cext.addConstraint(aConstraint);
	}

	/**
	 * Removes the specified constraint from the given component in the overlay
	 * @param comp the component to remove the constraint from
	 * @param aConstraint the constraint to remove from the component
	 */
	public void removeOverlayConstraintFromComponent(Component comp, ModelConstraint aConstraint)
	{
		ComponentExtension cext = getComponentExtensionById(comp.getId());
		if (cext != null)
		{
			cext.removeConstraint(aConstraint);
		}
	}

	/**
	 * Gets the overlay constraints of the given component
	 * @param comp the component to get the constraints from
	 * @return the overlay constraints of the component
	 */
	public Vector getOverlayConstraintsForComponent(Component comp)
	{
		ComponentExtension cext = getComponentExtensionById(comp.getId());
		if(cext == null)
			return new Vector();

		return new Vector(cext.getConstraints());
	}

	/**
	 * Returns the conditional actions of this overlay
	 * @return Vector of ConditionalActions
	 */
	public Vector getConditionalActions()
	{
		return condActions;
	}

	public ModelAction getActionById(String actionID){

		ModelAction retAction = null;
		Vector condActions = this.getConditionalActions();
		Iterator i = condActions.iterator();

		while(i.hasNext())
		{
			ConditionalAction ca = (ConditionalAction) i.next();
			Vector actions = ca.getActions();
			Iterator j = actions.iterator();

			while (j.hasNext())
			{
				ModelAction action = (ModelAction) j.next();
				if (action.getID().equals(actionID))
				{
					retAction = action;

					break;
				}
			}
		}

		return retAction;
	}

	public Vector getConditionalActionsForComponent(Component targetComp){
		Vector ret = new Vector();

		// Only the component's own constraints are scanned. Those without a conditional action in
		// this overlay are skipped.
		Iterator it = targetComp.getConstraints().iterator();
		while(it.hasNext()){
			ModelConstraint mc = (ModelConstraint) it.next();
			ConditionalAction ca = getConditionalActionById(mc.getID());
			if(ca!=null)
				ret.add(ca);
		}

		return ret;
	}

	public Vector getConditionalActionsForProperty(ModelProperty targetProp){
		Vector ret = new Vector();

		Collection constraints = targetProp.getConstraints();
		Iterator it = constraints.iterator();
		while(it.hasNext()){
			ModelConstraint mc = (ModelConstraint) it.next();
			ConditionalAction ca = getConditionalActionById(mc.getID());
			if(ca!=null)
				ret.add(ca);
		}

		return ret;
	}


	public Vector getConditionalActionsForOverlay(Overlay targetOverlay){
		Vector ret = new Vector();

		Iterator it = targetOverlay.getOverlayConstraints().iterator();
		while(it.hasNext()){
			ModelConstraint mc = (ModelConstraint) it.next();
			ConditionalAction ca = getConditionalActionById(mc.getID());
			if(ca!=null)
				ret.add(ca);
		}

		return ret;
	}

	public ConditionalAction getConditionalActionById(String constraintId){
		ConditionalAction ca = null;

		Iterator it = condActions.iterator();
		while(it.hasNext()){
			ConditionalAction condAction = (ConditionalAction) it.next();
			// The first conditional action whose constraint reference matches is returned.
			if(condAction.getModelConstraintRefId().equals(constraintId)){
				ca = condAction;
				break;
			}
		}

		return ca;
	}

	/**
	 * Adds a conditional action to the current overlay
	 * @param aCondAction the conditional action to add
	 */
	public void addConditionalAction(ConditionalAction aCondAction)
	{
		if (aCondAction == null) throw new IllegalArgumentException();
		// Duplicates, by equals, are ignored. A newly added action is bound to this overlay.
		if (condActions.contains(aCondAction)) return;

		condActions.add(aCondAction);
		aCondAction.setModel(this);
	}

	public void addConditionalActionTo(ConditionalAction aCA, Object target){

		ModelConstraint constraint = aCA.getModelConstraint();
		// The constraint is attached to the target only when it has no element yet. One already
		// attached stays where it is.
		if(constraint.getModelElement()==null)
		{
			if(target instanceof Component)
				addOverlayConstraintToComponent((Component)target, constraint);
			else if(target instanceof ModelProperty)
				addOverlayConstraintToProperty((ModelProperty) target, constraint);
			else if (target instanceof Overlay)
			{
				((Overlay) target).addConstraint(constraint);
			}
			else
				throw new IllegalArgumentException("target object must be of Overlay, ModelProperty, or Component");
		}

		addConditionalAction(aCA);
	}


	/**
	 * Removes a conditional action from the current overlay
	 * @param aCondAction the conditional action to remove
	 */
	public void removeConditionalAction(ConditionalAction aCondAction)
	{
		// Null is ignored. A removed action is unbound from this overlay.
		if (aCondAction == null) return;
		condActions.remove(aCondAction);
		aCondAction.setModel(null);
	}

	public void removeConditionalAction(ConditionalAction aCA, Object target){

		// The constraint is looked up by reference ID through the overlay and then the base model.
		// It is detached from the target before the conditional action itself is removed.
		ModelConstraint constraint = (ModelConstraint) getElementWithID(aCA.getModelConstraintRefId());
		log.debug("removeConditionalAction: '" + aCA + "' the constraint object is: '" + constraint + "' from:" + target );

		if(target instanceof Component)
			removeOverlayConstraintFromComponent((Component)target, constraint);
		else if(target instanceof ModelProperty)
			removeOverlayConstraintFromProperty((ModelProperty) target, constraint);
		else if (target instanceof Overlay)
		{
				((Overlay) target).removeConstraint(constraint);
		}
		else
			throw new IllegalArgumentException("target object must be of Overlay, ModelProperty, or Component");

		removeConditionalAction(aCA);
	}

// ***************** GLOBAL VARIABLE METHODS *******************

	private Collection globalVariables = new Vector();

	public Collection getGlobalVariables(){
		return this.globalVariables;
	}

	public void addGlobalVariable(GlobalVariable var) {
		this.globalVariables.add(var);
	}

	public void removeGlobalVariable(GlobalVariable var) {
		this.globalVariables.remove(var);
	}

	public void setGlobalVariables(Collection collectionOfGlobalVariables){
		this.globalVariables = collectionOfGlobalVariables;
	}

	public Object getElementWithID(String aUID)
	{
		// Overlay elements shadow base model elements that have the same ID.
		Object elem = super.getElementWithID(aUID);

		if(elem==null && model!=null){
			elem = model.getElementWithID(aUID);
		}

		return elem;
	}

	/**
	 * get all the ModelConstraints that should be checked for the given Component. These are the
	 * overlay constraints of the component plus the component's own constraints that have a
	 * conditional action with at least one action in this overlay.
	 * @return the list of ModelConstraints that should be checked
	 */
	public Vector getChecks(Component aComponent)
	{
		// Overlay constraints are always checked. The component's own constraints count only when
		// this overlay has a conditional action for them with at least one action.
		Vector overlayConstraints = getOverlayConstraintsForComponent(aComponent);
		Collection modelConstraints = aComponent.getConstraints();

		Vector checks = new Vector();
		checks.addAll(overlayConstraints);
		Iterator i = modelConstraints.iterator();
		while (i.hasNext())
		{
			ModelConstraint aConstraint = (ModelConstraint) i.next();
			ConditionalAction ca = getConditionalActionById(aConstraint.getID());
			if (ca == null) continue;
			Vector actions = ca.getActions();
			if (actions.size() > 0) {
				checks.add(aConstraint);
			}

		}
		return checks;
	}

	/**
	 * Clone this overlay onto the same model, with a new base ID for the clone
	 * @return the cloned Overlay
	 */
	public synchronized Object clone() throws CloneNotSupportedException {

		// Clones onto the same model with an empty ID map, so the clone reuses this overlay's
		// components.
		return cloneToModel(this.getEcoModel(), new HashMap());
	}

	public Vector getComponentOverlayConstraints(){

		Vector allConstraints = new Vector();

		Iterator iter = getComponentExtensions().iterator();
		while(iter.hasNext())
		{
			ComponentExtension cext = (ComponentExtension) iter.next();
			Vector constraints = new Vector(cext.getConstraints());
			if(constraints.size() > 0)
				allConstraints.addAll(constraints);
		}

		return allConstraints;

	}

	public void addComponentExtension(ComponentExtension ext)
	{
		componentExtensions.add(ext);
	}

	public void removeComponentExtension(ComponentExtension ext)
	{
		componentExtensions.remove(ext);
	}

	public Collection getComponentExtensions()
	{
		// Read-only view; changes go through addComponentExtension and removeComponentExtension.
		return Collections.unmodifiableCollection(componentExtensions);
	}

	public ComponentExtension getComponentExtensionById(String componentId)
	{
		Iterator it = getComponentExtensions().iterator();
		while (it.hasNext())
		{
			ComponentExtension cext = (ComponentExtension) it.next();
			if (cext.getComponentId().equals(componentId))
			{
				return cext;
			}
		}
		return null;
	}

	public ModelPropertyExtension getModelPropertyExtensionById(String id)
	{
		Iterator it = getComponentExtensions().iterator();
		while (it.hasNext())
		{
			ComponentExtension cext = (ComponentExtension) it.next();
			Iterator jt = cext.getPropertyExtensions().iterator();
			while (jt.hasNext())
			{
				ModelPropertyExtension mext = (ModelPropertyExtension) jt.next();
				// Property IDs are matched across all components, and the first match is returned.
				if (mext.getPropertyId().equals(id))
				{
					return mext;
				}
			}
		}
		return null;
	}

	/**
	 * Rebinds each conditional action to this overlay and each extension's properties and
	 * constraints to their current elements.
	 */
	protected void refreshModelElements(){

		//resolve the conditional actions
		Iterator it = getConditionalActions().iterator();
		while(it.hasNext())
		{
			ConditionalAction ca = (ConditionalAction)it.next();
			ca.setModel(this);
		}

		//resolve the component extensions
		Iterator it1 = getComponentExtensions().iterator();
		while(it1.hasNext())
		{
			ComponentExtension cext = (ComponentExtension)it1.next();
			cext.refreshModelElements();
		}
	}






	/**
	 * Validate the constraint expressions within the scope of this model.
	 *
	 * @param problems
	 *            a collection of problems that should be appended to.
	 * @return the appended param collection with the problems found.
	 */
	public Collection validate(Collection problems)
	{
		// mc.validate returns the collection to keep appending to. The later checks add to that
		// returned collection, which is also what is returned.
		Collection cas = getConditionalActions();
		Iterator i = cas.iterator();

		while (i.hasNext())
		{
			ConditionalAction ca = (ConditionalAction) i.next();
			ModelConstraint mc = ca.getModelConstraint();
			//check the constraints
			problems = mc.validate(problems);
		}

		validateCheckReferences(problems);
		validatePropertyReferences(problems);
		validatePropertyIdReferences(problems);

		return problems;
	}

	/**
	 * This method will inspect the internals of the overlay to detect whether any scripts in a check reference
	 * an invalid property
	 * @param problems the problems with the model
	 */
	private void validatePropertyReferences(Collection problems)
	{

		List constraintList = getComponentConstraints();
		Iterator i = constraintList.iterator();
		while(i.hasNext())
		{
			ComponentConstraint componentConstraint = (ComponentConstraint)i.next();
			Constraint constraint = componentConstraint.getConstraint();
			constraint.getName();
			String script = constraint.getScript();
			String componentId = constraint.getComponentId();
			// Uses the base model to find the check's component, so the model must be set.
			EcoModel theModel = getEcoModel();
			Component theComponent = theModel.getComponentById(componentId);
			if(script != null)
			{
				ScriptResolver resolver = DiscoveryScriptResolver.newInstance();
				// Bad IDs are not allowed, so an unresolved reference raises an exception that is
				// recorded as a validation issue.
				resolver.setAllowBadIds(false);

				try
				{
					resolver.toId(model, script, theComponent);
				}
				catch (InvalidPropertyReferenceException ipre)
				{

					ValidationIssue issue = new ValidationIssue(this,  ipre.getMessage());
					problems.add(issue);

				}
				catch (RuntimeException e)
				{

					ValidationIssue issue = new ValidationIssue(this, e.getMessage());
					problems.add(issue);

				}
			}
		}
	}

	/**
	 * Detects check scripts whose property ids cannot be resolved against the model
	 * @param problems the problems with the model
	 */
	private void validatePropertyIdReferences(Collection problems)
	{

		List constraintList = getComponentConstraints();
		Iterator i = constraintList.iterator();
		while(i.hasNext())
		{
			ComponentConstraint componentConstraint = (ComponentConstraint)i.next();
			Constraint constraint = componentConstraint.getConstraint();
			constraint.getName();
			String script = constraint.getScript();

			if(script != null)
			{
				ScriptResolver resolver = DiscoveryScriptResolver.newInstance();
				resolver.setAllowBadIds(false);

				try
				{
					// Same resolver setting as above. Any runtime failure becomes an issue
					// attached to the constraint when it is a ModelConstraint, else to the
					// overlay.
					resolver.fromId(model, script);
				}
				catch (RuntimeException e)
				{
					if (constraint instanceof ModelConstraint)
						problems.add(new ModelElement.ValidationIssue((ModelConstraint) constraint, e.getMessage()));
					else
						problems.add(new ModelElement.ValidationIssue(this, e.getMessage()));
				}
			}
		}
	}

	/**
	 * This method will inspect the internals of the overlay to detect whether any scripts in a check reference
	 * another check that is later in the evaluation order
	 * @param problems the problems with the model
	 */
	private void validateCheckReferences(Collection problems)
	{

		// Holds the names of checks already passed in evaluation order. A reference to any name
		// not yet in it is reported, including names of later checks, unknown names and the check
		// itself.
		ArrayList resolved = new ArrayList();
		List constraintList = getComponentConstraints();
		Iterator i = constraintList.iterator();

		while(i.hasNext())
		{
			ComponentConstraint componentConstraint = (ComponentConstraint)i.next();
			Constraint constraint = componentConstraint.getConstraint();
			String name = constraint.getName();
			String script = constraint.getScript();
    		TokenPosition [] checkTokens = StringUtilities.getPositions(script, "checks.getValue(", false);

			for(int index = 0; index < checkTokens.length; index++)
			{
				// The argument starts one character past the token's right edge and runs to the
				// next ")". Example: checks.getValue( "A" ) gives "A", and then A once the quotes
				// are stripped.
				int start = checkTokens[index].getRight() + 1;
				int end = script.indexOf(")", start);
				if (end < 0) continue;
				String arg = script.substring(start, end);
				arg = arg.trim();

				//only check for strings... we can't tell the meaning of any other form
				if(arg.startsWith("\"") && arg.endsWith("\""))
				{
					arg = arg.substring(1, arg.length() - 1);

					//the referenced check must come earlier in the evaluation order
					if(!resolved.contains(arg))
					{
						String msg = "Reference in check: " + name + " is made to check: "
									+ arg + " . Due to the evaluation order of these checks the reference is invalid.";

						if (constraint instanceof ModelConstraint)
							problems.add(new ModelElement.ValidationIssue((ModelConstraint)constraint, msg));
						else
							problems.add(new ModelElement.ValidationIssue(this, msg));
					}
				}
			}

			// Added only after this check's own references are checked, so a check that reads its
			// own value is reported.
			resolved.add(name);
		}

	}

	/**
	 * Clones this overlay onto the given model.
	 * @param targetModel The EcoModel to clone the overlay onto.
	 * @param oldIDsToNew A map of ID's in the context of the current overlay whose new ID values are known.
	 *
	 */
	public synchronized Overlay cloneToModel(EcoModel targetModel, Map oldIDsToNew) throws CloneNotSupportedException
	{
		EvaluationScriptResolver ecoScriptResolver = EvaluationScriptResolver.newInstance();
		DiscoveryScriptResolver discoveryScriptResolver = DiscoveryScriptResolver.newInstance();

		Overlay clone = new Overlay();

		// The clone gets a fresh base ID, the service's initial version and the current time as
		// creation date. Name, description, type and creator are carried over.
		clone.setBaseID(UID.newID());
		clone.setEcoModel(targetModel);
		clone.setName(this.getName());
		clone.setDescription(this.getDescription());
		// The overlay type object is shared with the clone, not copied.
		clone.setOverlayType(overlayType);
		EcoServiceFacade service = EcoServiceFacade.getInstance();
		clone.setVersion(service.getInitialVersion());
		clone.setTypeId(this.getTypeId());
		clone.setCreatorId(this.getCreatorId());
		clone.setCreationDate(new Date());

		// Global variables are cloned one by one so the two overlays do not share them.
		Vector v = new Vector();
		Iterator it = this.globalVariables.iterator();
		for (;it.hasNext();)
		{
			GlobalVariable gv = (GlobalVariable) it.next();
			GlobalVariable gvclone = (GlobalVariable)gv.clone();
			v.add(gvclone);
		}
		clone.setGlobalVariables(v);

		Vector allComponents = this.getAllComponentsPreOrder();
		// copy so the caller's map is left unchanged
		oldIDsToNew = new HashMap(oldIDsToNew);

		Iterator iter = allComponents.iterator();
		while(iter.hasNext())
		{

			Component component = (Component)iter.next();
			Component targetComponent;

			// On a different target model, each component is found through oldIDsToNew, so the
			// caller must map every source component ID to its cloned ID. On the same model the
			// component itself is reused.
			if(targetModel != this.getEcoModel())
			{
				String clonedComponentID = (String) oldIDsToNew.get(component.getID());
				targetComponent = (Component)targetModel.getElementWithID(clonedComponentID);
			}
			else
			{
				targetComponent = component;
			}

			Vector constraints = getOverlayConstraintsForComponent( component );
			Iterator iterator = constraints.iterator();
			while( iterator.hasNext() )
			{
				ModelConstraint constraint = (ModelConstraint)iterator.next();
				ModelConstraint cloneConstraint = (ModelConstraint)constraint.clone();
				cloneConstraint.setModelElement( targetComponent );
				clone.addOverlayConstraintToComponent( targetComponent, cloneConstraint );

				// The cloned constraint carries the source constraint's ID under the "clonedID"
				// transient. Recording old ID to new ID here lets the later passes rewrite scripts
				// and conditional action references that still name the source constraint.
				Object oldID = cloneConstraint.getTransient("clonedID");
				oldIDsToNew.put(oldID, cloneConstraint.getID());
			}
		}

		// This is a second pass over the clone, run only after every constraint has been cloned,
		// so the map is complete. A constraint whose script names a constraint on a later
		// component still resolves.
		Iterator iter1 = clone.getAllComponentsPreOrder().iterator();
		while (iter1.hasNext())
		{
			Component component = (Component) iter1.next();
			Vector constraints = clone.getOverlayConstraintsForComponent(component);
			Iterator iterator = constraints.iterator();
			while( iterator.hasNext() )
			{
				ModelConstraint constraint = (ModelConstraint)iterator.next();
				CloneHelper.resolveConstraint(constraint, oldIDsToNew, ecoScriptResolver);
			}
		}

		Vector cas = getConditionalActions();
		Iterator iter2 = cas.iterator();
		while(iter2.hasNext())
		{
			ConditionalAction ca = (ConditionalAction) iter2.next();
			// The source action is bound to this overlay before cloning. The clone is then rebound
			// to the new overlay.
			ca.setModel(this);
			ConditionalAction cloneCA = (ConditionalAction) ca.clone();
			cloneCA.setModel(clone);

			String oldRefID = cloneCA.getModelConstraintRefId();
			String newRefID;

			// A reference not in the map, such as a constraint owned by the base model when
			// cloning onto the same model, keeps its old ID. Example: a ref "c1" with no entry
			// stays "c1".
			if(oldIDsToNew.containsKey(oldRefID)){
				newRefID = (String)oldIDsToNew.get(oldRefID);
			}else{
				newRefID = oldRefID;
			}

			// A conditional action whose reference is still null is not added to the clone.
			if(newRefID!=null){
				cloneCA.setModelConstraintRefId(newRefID);
				clone.addConditionalAction(cloneCA);

				// Looked up through the clone, so the clone's own overlay constraints are found
				// first and base model constraints second.
				ModelConstraint constraint = (ModelConstraint) clone.getElementWithID(newRefID);
				cloneCA.setModelConstraint(constraint);

				CloneHelper.resolveActions(cloneCA, oldIDsToNew, discoveryScriptResolver);
			}

		}

		ConstraintOrder order = this.getConstraintOrder();
		clone.setConstraintOrder(cloneConstraintOrdering(this, order, oldIDsToNew));

		return clone;
	}

	public CleanUpResults virtualCleanUp()
	{

		// Dry run: only records in the results what cleanUp will change. The only change here is
		// the class-wide model set on CompoundConstraintExpression.
		log.debug("VirtualCleanUp: pre-cleanup that detects the changes necessary to the overlay to to make it compatible with changes done to the model");
		CleanUpResults results = new CleanUpResults();
		EvaluationScriptResolver esResolver =  EvaluationScriptResolver.newInstance();
		EcoModel em = this.getEcoModel();

		///// STEP 1: Identify component extensions which do not reference any components /////
		Component comp = null;
		Iterator iter = null;
		Collection cCompExts = this.getComponentExtensions();
		if(cCompExts != null && !cCompExts.isEmpty()) {
			iter  = cCompExts.iterator();
			while(iter.hasNext()) {
			    ComponentExtension compEx = (ComponentExtension) iter.next();
				String compId = compEx.getComponentId();
				// Looked up through this overlay and then the base model. An extension whose
				// component is found in neither is scheduled for removal along with all of its
				// constraints.
				Component foundComp = (Component)this.getElementWithID(compId);
				if(foundComp == null) {

					// find constraints parented to the component extension to be removed
					Collection constrs = compEx.getConstraints();
					Iterator cIter  = constrs.iterator();
					while(cIter.hasNext()) {
						ModelConstraint mConstr = (ModelConstraint) cIter.next();
						results.constraintsRemoved.add(mConstr.getID());
						results.checksIDNames.put(mConstr.getID(), mConstr.getName());
						results.checksIDCompsID.put(mConstr.getID(), compId);
						results.overlayChanged = true;
					}

					// add component extension to set of extensions to be removed
					results.componentExtensionsRemoved.add(compEx);
				}
			}
		}

		//// STEP 2: Look for broken action target/value references in model extensions
		//// NOTE: the code checks if constraint key is null (broken) and remove check if so
		Vector condActs = this.getConditionalActions();
		Iterator condActsIt = condActs.iterator();

		while(condActsIt.hasNext()) { // Iterate over checks in overlay

			boolean condActRemoved = false;
			boolean constraintCompNull = false;
			ConditionalAction condAct = (ConditionalAction) condActsIt.next();
			String constraintId = condAct.getModelConstraintRefId();
			ModelConstraint modConstraint = null;

			// A constraint already scheduled with its component extension in step 1 is not looked
			// up again. Its conditional action goes straight to removal.
			if(!results.constraintsRemoved.contains(constraintId)) //Check if parent component has been previously deleted (inc. its overlay constraints)
			{
				modConstraint = (ModelConstraint) this.getElementWithID(constraintId);

				if(modConstraint != null ) //check the case of a live constraint key
				{
					comp = (Component) modConstraint.getModelElement();

					if(comp != null) //check the case of a live parent component
					{
					// STEP 2a: Look for invalid references in overlay constraints

						//retrieve expression subtree that has errors w/o removing anything from the expression
						ConstraintExpression cExp = modConstraint.getExpression();
						// The call is made on the class, so it affects every compound expression,
						// not only cExp. It is set just before the invalid-reference search that
						// follows.
						CompoundConstraintExpression.setModel(this);

		            	Set invRefs = ConstraintsUtility.findExpressionsWithInvalidReferences(cExp);

			            // If condition has invalid references
			            if (invRefs.size() > 0)
			            {
							// Reached only when invalid references were found; the expression must
							// then be a CompoundConstraintExpression or the cast fails.
							Iterator expsIt = ((CompoundConstraintExpression) cExp).expressions();
							while(expsIt.hasNext()) {
								ConstraintExpression currExp = (ConstraintExpression) expsIt.next();
								if(invRefs.contains(currExp)) {
									// Add the check to the set of items to be updated by the cleanUp method
									results.scriptsUpdated.add(constraintId);
									results.checksIDNames.put(constraintId,condAct.getName());
									results.checksIDCompNames.put(constraintId, comp.getName());
									results.overlayChanged = true;
								}
							}
			            }

					}
					else constraintCompNull = true; //STEP 2b
				}
			}
			else constraintCompNull = true; //STEP 2b

			// for broken model constraint references and null parents in overlay constraints must
			// remove conditional action
			if((modConstraint == null) || (constraintCompNull)) {
							results.condActsToBeRemoved.addElement(condAct);
							condActRemoved = true;
							results.overlayChanged = true;
			}

			// get conditional action vector and iterate over actions looking for broken references
			if(!condActRemoved) {
				Vector actsToBeRemoved = new Vector();
				Vector actions = condAct.getActions();
				Iterator actsIt;
				actsIt = actions.iterator();
				while(actsIt.hasNext()) {
					ModelAction action = (ModelAction) actsIt.next();
					Vector actParms = action.getParameters();
					Iterator parmsIt = actParms.iterator();
				    while(parmsIt.hasNext()) {
				    	boolean validScript = true;
				        Parameter parm = (Parameter) parmsIt.next();
					String discovScript;
					// A parameter with value source "discovered" is checked by its discovery
					// script, and any other by its default value. References are resolved against
					// the constraint's parent component.
					if("discovered".equals(parm.getValueSource())) {
						discovScript = parm.getDiscoveryScript();
					}
					else discovScript = parm.getDefaultValue();
				        validScript =  esResolver.isAllValidReferencesInExpression(em, discovScript, comp);
				        if(!validScript) {
					      actsToBeRemoved.addElement(action);
					      results.actionsRemoved.add(action.getID());
					      results.actionsIDChecksID.put(action.getID(), modConstraint.getID());
					      results.actionsIDNames.put(action.getID(), action.getName());
					      results.checksIDNames.put(modConstraint.getID(), condAct.getName());
					      results.checksIDCompNames.put(modConstraint.getID(), comp.getName());
					      results.overlayChanged = true;
					      // One invalid parameter is enough to record the action, so the remaining
					      // parameters are skipped.
					      break;
					 }
				    }
				}
			    }
	    	}
	    return results;
	 }

	public void cleanUp(CleanUpResults results) {
		log.debug("CleanUp: updating overlay to make it compatible with changes done to the model");
		EvaluationScriptResolver esResolver =  EvaluationScriptResolver.newInstance();
		EcoModel em = this.getEcoModel();

		// STEP 0 loop over conditional actions in the virtual clean up results info and delete the broken ones
		//        this cleanup is done without the need to get the expression and componentId from the parent
		Iterator it = results.condActsToBeRemoved.iterator();
		while(it.hasNext()) {
			ConditionalAction ca = (ConditionalAction) it.next();
			this.removeConditionalAction(ca);
		}

		// STEP 0a remove the component extensions identified as unused in the pre-cleanup
		Iterator it1 = results.componentExtensionsRemoved.iterator();
		while(it1.hasNext()) {
			ComponentExtension ce = (ComponentExtension) it1.next();
			this.removeComponentExtension(ce);
		}

		// STEP 0b clean up constraint order if necessary
		ConstraintOrder cOrder = this.getConstraintOrder();
		boolean constrOrderUpdated = false;
		if(cOrder != null	){
		 		Iterator it2 = results.constraintsRemoved.iterator();
		        	while(it2.hasNext()) {
		        		String constraintID = (String)it2.next();
		        		// Each removed ID marks the order as changed, so the weights are
		        		// renumbered at the end.
		        		cOrder.removeConstraintId(constraintID);
		        		constrOrderUpdated = true;
		        	}
		}

		// STEP 1, FINE CLEANUP: Remove broken position/value references in model extensions
		Component comp = null;
		Vector condActs = this.getConditionalActions();
		Iterator condActsIt = condActs.iterator();

		while(condActsIt.hasNext()) { // Iterate over checks in overlay
			boolean condActRemoved = false;
			boolean shouldBeRemoved = false;
			ConditionalAction condAct = (ConditionalAction) condActsIt.next();
			String constraintId = condAct.getModelConstraintRefId();
			ModelConstraint modConstraint = (ModelConstraint) this.getElementWithID(constraintId);
			if(modConstraint != null ) {
				comp = (Component) modConstraint.getModelElement();
				if(comp != null) {

					ConstraintExpression cExp = modConstraint.getExpression();
					CompoundConstraintExpression.setModel(this);

			            	Set invRefs = ConstraintsUtility.findExpressionsWithInvalidReferences(cExp);

			            	// If condition has invalid references
			            	if (invRefs.size() > 0) {
		            	        	Iterator expsIt = ((CompoundConstraintExpression) cExp).expressions();
			    	        	while(expsIt.hasNext()) {
			            	        	ConstraintExpression currExp = (ConstraintExpression) expsIt.next();
		             	        	// Prunes the invalid subexpressions from the live expression
		             	        	// through its iterator. The script is then rebuilt from what
		             	        	// remains.
		             	        	if(invRefs.contains(currExp)) expsIt.remove();
			    	        	}

				                // invalid expressions removed => update script
			            	        String ecoscript = Expression2EcoScript.convert(cExp, em, comp);
					        modConstraint.setScript(ecoscript);
			            	}
				}
				else shouldBeRemoved = true;
			}
		        if((modConstraint == null) || (shouldBeRemoved)) {
				// Removes through the iterator rather than removeConditionalAction, because the
				// live condActions vector is being iterated here; removing from the vector
				// directly would break the iteration. Unlike removeConditionalAction, this leaves
				// the removed action's model set.
				condActsIt.remove();
				condActRemoved = true;
				if(shouldBeRemoved && modConstraint != null) {
					cOrder = this.getConstraintOrder();
					if(cOrder != null) {
						cOrder.removeConstraintId(modConstraint.getID());
						constrOrderUpdated = true;
					}
				}
		        }

			if(!condActRemoved) {
				Vector actsToBeRemoved = new Vector();
				Vector actions = condAct.getActions();
				Iterator actsIt;
				actsIt = actions.iterator();
				while(actsIt.hasNext()) {
					ModelAction action = (ModelAction) actsIt.next();
					Vector actParms = action.getParameters();
					Iterator parmsIt = actParms.iterator();
				    	while(parmsIt.hasNext()) {
				        	boolean validScript = true;
				        	Parameter parm = (Parameter) parmsIt.next();
						String discovScript;
						if("discovered".equals(parm.getValueSource())) {
							discovScript = parm.getDiscoveryScript();
						}
						else discovScript = parm.getDefaultValue();

				        	validScript =  esResolver.isAllValidReferencesInExpression(em, discovScript, comp);
				        	if(!validScript) {
					     		actsToBeRemoved.addElement(action);
					     		break;
					 	}
				    	}
				}
			   // Actions are removed after the parameter scan, outside the iteration over the
			   // action list.
			   if(actsToBeRemoved.size() > 0) {
				Iterator actToBeRemIt = actsToBeRemoved.iterator();
				while(actToBeRemIt.hasNext()) {
					ModelAction act = (ModelAction) actToBeRemIt.next();
					condAct.removeAction(act);
				}
			   }
		    	}
		}

		// Renumbers weights as 0, 1, 2 ... in the current order, so removals leave no gaps.
		// Example: three remaining constraints get weights 0, 1 and 2.
		if(constrOrderUpdated) { //fix up weight...
		        cOrder = this.getConstraintOrder();
			if(cOrder != null) {
			        Vector orderedConstraints = cOrder.getConstraints();
				int weight = 0;
				Iterator it2 = orderedConstraints.iterator();
				while(it2.hasNext()) {
					ModelConstraint constraint = (ModelConstraint)it2.next();
					constraint.setWeight(weight);
					weight++;
				}
			}
		}
	}

	@Override
	public boolean isDirty()
	{
		// Read from the "overlayIsDirty" transient. An absent or non-Boolean value counts as
		// clean.
		Object isDirty = getTransient("overlayIsDirty");
		if (isDirty == null) return false;
		if (isDirty instanceof Boolean)
		{
			Boolean isDirtyValue = (Boolean) isDirty;
			return isDirtyValue.booleanValue();
		}
		return false;
	}

	public OverlayType getOverlayType()
	{
		return overlayType;
	}



	public void setOverlayType(OverlayType overlayType)
	{
		this.overlayType = overlayType;
		// The type key is updated only for a non-null type. Clearing the type leaves the old key.
		if (overlayType != null) setOverlayTypeKey(overlayType.getKey());
	}

	private List getComponentConstraints()
	{
		ArrayList componentConstraintList = new ArrayList();
		// Only the base model's components are scanned, together with the options of any OptionSet
		// among them, so the model must be set.
		Collection components = model.getComponents();
		Iterator it = components.iterator();
		while (it.hasNext())
		{
			Component component = (Component) it.next();

			Iterator checkIterator = getChecks(component).iterator();
			while (checkIterator.hasNext())
			{

				Constraint constraint = (Constraint) checkIterator.next();
				componentConstraintList.add(new ComponentConstraint(component, constraint));
			}
			if (component instanceof OptionSet)
			{
				addOptionConstraints(component, componentConstraintList);
			}
		}
		// The order matters to validateCheckReferences, which treats a reference as valid only to
		// a check sorted earlier.
		return orderConstraintList(componentConstraintList);
	}

	private void addOptionConstraints(Component optionSetComponent
				,Collection constraintList)
	{
		OptionSet optionSet = (OptionSet) optionSetComponent;
		Iterator optionIterator = optionSet.getOptions().iterator();
		while (optionIterator.hasNext())
		{
			OptionSet.Option option = (OptionSet.Option) optionIterator.next();
			Component component = option.getComponent();
			Iterator constraintIterator = getChecks(component).iterator();
			while (constraintIterator.hasNext() )
			{
				Constraint constraint = (Constraint) constraintIterator.next();
				constraintList.add(new ComponentConstraint(component, constraint));
			}
		}
	}

	private ArrayList orderConstraintList(Collection componentConstraintList)
	{
		ArrayList sortedArrayList = new ArrayList();

		// Empty input returns an empty list without sorting.
		if(componentConstraintList.size() == 0) return sortedArrayList;

		Object [] constraintArray = componentConstraintList.toArray();
		// Arrays.sort on objects is stable, so checks the comparator ranks equal keep the order in
		// which they were collected.
		Arrays.sort(constraintArray, new ComponentConstraintEvaluationOrderComparator());
		for (int index = 0; index < constraintArray.length; index++)
		{
			sortedArrayList.add(constraintArray[index]);
		}
		return sortedArrayList;
	}

	/**
	 * Filled by virtualCleanUp and read by cleanUp. The maps are keyed by constraint or action ID.
	 */
	public class CleanUpResults
	{
		public Vector actionsRemoved;
		public Vector constraintsRemoved;
		public Vector scriptsUpdated = new Vector();
		public Vector condActsToBeRemoved;
		public Vector componentExtensionsRemoved;
		public Hashtable checksIDNames;
		public Hashtable checksIDCompNames;
		public Hashtable checksIDCompsID;

		public Hashtable actionsIDNames;
		public Hashtable actionsIDChecksID;
		public boolean overlayChanged;

		public CleanUpResults() {
			actionsRemoved = new Vector();
			condActsToBeRemoved = new Vector();
			constraintsRemoved = new Vector();
			componentExtensionsRemoved = new Vector();
			checksIDNames = new Hashtable();
			checksIDCompNames = new Hashtable();
			checksIDCompsID = new Hashtable();

			actionsIDNames = new Hashtable();
			actionsIDChecksID = new Hashtable();
			overlayChanged = false;
		}

	}
	/**
	 * Non-static inner class: ID lookups and cache updates go to the enclosing overlay, so
	 * instances must be created through an overlay.
	 */
	public class ModelPropertyExtension
	{
		/**
		 * The list of constraints
		 */
		private List constraints = new Vector();

		/**
		 * The id of the extended property
		 */
		private String propertyId;

		public void addConstraint(ModelConstraint c)
		{
			constraints.add(c);
			// cacheElementWithID belongs to the enclosing overlay, so the constraint becomes
			// reachable through getElementWithID. The constraint is bound only when the property
			// resolves.
			cacheElementWithID(c);

			ModelElement elem = (ModelElement)getElementWithID(propertyId);
			if( elem!=null){
				c.setModelElement(elem);
			}
		}

		public void removeConstraint(ModelConstraint c)
		{
			constraints.remove(c);
			removeElementWithID(c.getID());

			c.setModelElement(null);
		}

		public Collection getConstraints()
		{
			return Collections.unmodifiableCollection(constraints);
		}

		public String getPropertyId()
		{
			return propertyId;
		}

		public void setPropertyId(String propertyId)
		{
			this.propertyId = propertyId;
		}

		public void refreshModelElements()
		{
			Iterator jt = getConstraints().iterator();
			while(jt.hasNext()){
				ModelConstraint c = (ModelConstraint)jt.next();
				// Unlike addConstraint, this binds even when the lookup returns null, which clears
				// a binding whose property is gone.
				ModelElement elem = (ModelElement)getElementWithID(propertyId);
				c.setModelElement(elem);
			}
		}
	}

	/**
	 * Class to capture a component extension
	 */
	public class ComponentExtension
	{
		/**
		 * The id of the extended component
		 */
		private String componentId;

		/**
		 * The list of properties
		 */
		private List properties = new Vector();

		/**
		 * The list of constraints
		 */
		private List constraints = new Vector();

		private List propertyExtensions = new Vector();

		public void refreshModelElements(){
			Iterator jt = getProperties().iterator();
			while(jt.hasNext()){
				ModelProperty p = (ModelProperty)jt.next();
				// Binds to whatever the ID resolves to, null included, so the binding follows the
				// current model.
				ModelElement elem = (ModelElement)getElementWithID(componentId);
				p.setModelElement(elem);
			}

			Iterator jt1 = getConstraints().iterator();
			while(jt1.hasNext()){
				ModelConstraint c = (ModelConstraint)jt1.next();
				ModelElement elem = (ModelElement)getElementWithID(componentId);
				c.setModelElement(elem);
			}


			Iterator jt2 = getPropertyExtensions().iterator();
			while(jt2.hasNext())
			{
				ModelPropertyExtension mpext = (ModelPropertyExtension)jt2.next();
				mpext.refreshModelElements();
			}
		}

		public void addProperty(ModelProperty prop)
		{
			properties.add(prop);
			cacheElementWithID(prop);

			ModelElement elem = (ModelElement)getElementWithID(componentId);
			if( elem!=null){
				prop.setModelElement(elem);
			}
		}

		public void removeProperty(ModelProperty prop)
		{
			properties.remove(prop);
			removeElementWithID(prop.getID());
			prop.setModelElement(null);
		}

		public Collection getProperties()
		{
			return Collections.unmodifiableCollection(properties);
		}

		public void addConstraint(ModelConstraint c)
		{
			constraints.add(c);
			cacheElementWithID(c);

			ModelElement elem = (ModelElement)getElementWithID(componentId);
			if( elem!=null){
				c.setModelElement(elem);
			}
		}

		public void removeConstraint(ModelConstraint c)
		{
			constraints.remove(c);
			removeElementWithID(c.getID());

			c.setModelElement(null);
		}

		public Collection getConstraints()
		{
			return Collections.unmodifiableCollection(constraints);
		}

		public void addPropertyExtension(ModelPropertyExtension ext)
		{
			propertyExtensions.add(ext);
		}

		public void removePropertyExtension(ModelPropertyExtension ext)
		{
			propertyExtensions.remove(ext);
		}

		public Collection getPropertyExtensions()
		{
			return Collections.unmodifiableCollection(propertyExtensions);
		}

		public String getComponentId()
		{
			return componentId;
		}

		public void setComponentId(String componentId)
		{
			this.componentId = componentId;
		}
	}

	public static class OverlayMetaData implements Comparable, Serializable, IEcoModelFamilyMetaData
	{

		private static final long serialVersionUID = 1L;
		private String name;

		private String id;

		private String modelID;

		private String baseID;

		private String modelBaseID;

		private String description;

		private Date lastModified;

		private String creator;

		private String currentEditor;

		private String version;

		private String versionName;

		private boolean resourceModel = false;

		private String typeId;

		private String modelVersionName;

		private String overlayTypeKey;

		public OverlayMetaData()
		{
		}

		public OverlayMetaData(String name, String id, String description)
		{
			this.name = name;
			this.id = id;
			this.description = description;
		}

		public String toString()
		{
			return name;
		}

		public int compareTo(Object rhs)
		{
			if (rhs == this) return 0;
			OverlayMetaData other = (OverlayMetaData) rhs;
			// Orders by name only. A null name or an argument of another type throws.
			return this.name.compareTo(other.name);
		}

		public String getID()
		{
			return id;
		}

		public String getModelVersionName() {
			return modelVersionName;
		}

		public void setModelVersionName(String modelVersionName) {
			this.modelVersionName = modelVersionName;
		}
		public String getName()
		{
			return name;
		}

		public String getDescription()
		{
			return description;
		}

		public void setLastModified(Date date)
		{
			this.lastModified = date;
		}

		public Date getLastModified()
		{
			return lastModified;
		}

		public String getCreator()
		{
			return this.creator;
		}

		public void setCreator(String creator)
		{
			this.creator = creator;
		}
		public String getTypeId()
		{
			return typeId;
		}

		public void setTypeId(String typeId)
		{
			this.typeId = typeId;
		}

		public String getCurrentEditor()
		{
			return this.currentEditor;
		}

		public void setCurrentEditor(String currentEditor)
		{
			this.currentEditor = currentEditor;
		}

		public String getBaseID()
		{
			// Falls back to the ID when no base ID is set.
			if (baseID == null) return getID();
			return baseID;

		}

		public void setBaseID(String baseID)
		{
			this.baseID = baseID;
		}

		public String getId()
		{
			return id;
		}

		public void setId(String id)
		{
			this.id = id;
		}

		public boolean isResourceModel()
		{
			return resourceModel;
		}

		public void setResourceModel(boolean resourceModel)
		{
			this.resourceModel = resourceModel;
		}

		public String getVersion()
		{
			if (version != null)
			{
				return version;
			} else
			{
				String key = "";
				try
				{
					// When no version is set, the repository key is followed by ":001". For
					// example, key K gives "K:001", and a failed service call gives ":001".
					key = EcoServicesManager.getInstance().getEcoModelService("domain.ecosystem").getRepositoryKey();
				} catch (ServiceInvocationException e)
				{
					key = "";
				}

				return key + ":001";
			}
		}

		public void setVersion(String version)
		{
			this.version = version;
		}

		public String getVersionName()
		{
			// Falls back to the name when no version name is set.
			if (versionName == null) return getName();
			return versionName;
		}

		public void setVersionName(String versionName)
		{
			this.versionName = versionName;
		}

		public void setDescription(String description)
		{
			this.description = description;
		}

		public void setName(String name)
		{
			this.name = name;
		}

		public String getModelID()
		{
			return modelID;
		}

		public void setModelID(String modelID)
		{
			this.modelID = modelID;
		}

		public String getModelBaseID()
		{
			return modelBaseID;
		}

		public void setModelBaseID(String modelBaseID)
		{
			this.modelBaseID = modelBaseID;
		}

		public String getOverlayTypeKey()
		{
			return overlayTypeKey;
		}

		public void setOverlayTypeKey(String overlayTypeKey)
		{
			this.overlayTypeKey = overlayTypeKey;
		}

	}
}
