package motive.ecosystem.constraints;

import java.io.Serializable;

import motive.ecosystem.EcoModel;
import motive.ecosystem.ModelConstraint;
import motive.ecosystem.Overlay;

/**
 * The ConstraintReferenceOperand represents the left or right operand of a SimpleConstraintExpression.
 *
 * The operand contains a unique ID to a ConstraintExpression object such as SimpleConstraintExpression
 * or CompoundConstraintExpression etc. This is analogous to {@link ModelConstraint#setID} and the
 * ConstraintExpression <em>is the ModelConstraints</em> own expression.
 *
 * The <strong>Use case</strong> for putting a reference to a ModelConstraints expression in a different ModelConstraint
 * is to modularize constraint logic for maintainability etc.
 *
 * For example, normally, constraint logic is embedded directly in the ComparisonExpression. The effect of embedding
 * constraint logic in a ComparisonExpression is that expression is not available as an independent unit of logic.
 *
 * Presently, only references to simple ConstraintExpression are allowed.
 * The retrieval of the Constraint logic is conducted by using two potential references models.
 *
 * <ul>
 * <li>The client model of the constraint expression - normally this is actually set to a static
 * threadLocal variable in the ConstraintExpression class</li>
 * <li>The Overlay of the model - for cross model comparisons, both models must be accessed to get the $sub-Constraint
 * as the $sub-Constraint itself may be posited in the Overlay</li>
 * </ul>
 *
 * <strong>A ConstraintReferenceOperand should generally not be instantiated other than as part of a ModelConstraint.</strong>
 *
 *
 * @see	IOperand
 * @see ComparisonExpression
 * @see	ModelConstraint
 */
public class ConstraintReferenceOperand implements ISimpleOperand, Serializable
{
	/**
	 * The unique id of an EcoModel object.
	 *
	 * @see IIdentifiable
	 * @see	AbstractModelElement
	 */
	private String constraintID = null;

	/**
	 * ConstraintReferenceOperand creator requires the ID.
	 *
	 * @param constraintID the unique id of an EcoModel object.
	 * @see IIdentifiable
	 * @see	AbstractModelElement
	 */
	public ConstraintReferenceOperand(String constraintID)
    {
    	// The id is only stored here. It is resolved on every use against the current thread's
    	// model and overlay.
    	this.constraintID = constraintID;
    }

	/**
	 * setConstraintID is a simple mutator for ConstraintReferenceOperand.
	 *
	 * @param constraintID the unique id of an EcoModel object.
	 * @see IIdentifiable
	 * @see	ModelConstraint
	 */
	public void setConstraintID(String constraintID)
	{
		this.constraintID = constraintID;
	}

	/**
	 * getConstraintID is a simple accessor for ConstraintReferenceOperand.
	 *
	 * @return String representing the unique id of an EcoModel object.
	 * @see IIdentifiable
	 * @see	ModelConstraint
	 */
	public String getConstraintID()
	{
		return constraintID;
	}

	/**
     * getConstraintName accesses the referenced ModelConstraints 'friendly' name.
     *
     * @return String
     */
	public String getConstraintName()
    {
		// The name is looked up each time from the resolved constraint.
		return getConstraint().getName();
    }

	/**
     * getConstraint retrieves the referenced $sub Modelconstraint. It should
     * be noted that this MAY be retrieved form either the EcoModel or an Overlay of the
     * modified model.
     *
     * @return ModelConstraint
     */
	public ModelConstraint getConstraint()
    {
		return getConstraint(constraintID);
    }

	/**
     * getConstraint retrieves the referenced $sub Modelconstraint. It should
     * be noted that this MAY be retrieved form either the EcoModel or an Overlay of the
     * modified model.
     *
     * @return ModelConstraint
     */
	public ModelConstraint getConstraint(String id)
    {
		// The model must be set on this thread. The model is searched first and the overlay only
		// as a fallback, so an id found in both resolves to the model's constraint.
		ModelConstraint mc = (ModelConstraint)CompoundConstraintExpression.getModel().getElementWithID(id);

        if (mc == null) {

	        //
			// If there is an overlay then check the overlay for the constraint,
			// as it may live there during a cross model comparison.
			//
        	Overlay overlay = (Overlay)CompoundConstraintExpression.getOverlay();

			if (overlay != null) {
				mc = (ModelConstraint)overlay.getElementWithID(id);
			}
		}
		// Null when neither the model nor the overlay has the id.
		return mc;
    }


	/**
     * getConstraint retrieves the referenced $sub Modelconstraint from a specific EcoModel.
     * client can retrieve this referenced Modelconstraint from an overlay model.
     *
     * @return ModelConstraint
     */
	public ModelConstraint getConstraint(String id, EcoModel model)
    {
    	// Looks only in the given model and ignores the thread-local model and overlay.
    	return (ModelConstraint)model.getElementWithID(id);
    }

	/**
	 * Retrieves the value of the referenced constraint's expression.
	 *
	 * @return Object the value of the referenced constraint expression.
	 * @see IOperand
	 */
    public Object getValue()
    {
    	// The referenced expression is evaluated anew on every call, using the current thread's
    	// model.
    	return getConstraint().getExpression().getValue();
    }

	/**
	 * Clones this ConstraintReferenceOperand.
	 *
	 * @see Object
	 * @return Object
	 */
	public Object clone() throws CloneNotSupportedException
	{
		// A shallow copy that shares the id string.
		return super.clone();
	}
}
