package motive.ecosystem.evaluation;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import motive.ecosystem.persistence.obj.EcoPersistent;

/** 
 * EvaluatedAction objects represent the results of an action applied on a cluster or model.
 * They have a category of an action, a description, a type
 * and the name of the action. 
 */
public class EvaluatedAction extends EcoPersistent {

    private String modelActionID;
    private String name;
    private String description;
    private String category;
    private String type;
    private String relatedResultName;
    /**
     * Defaults to 0 until setPriority is called.
     */
    private int priority;
    
    /**
     * Starts empty and non-null, so addParameter works without a setter call. Parameters that are
     * equal collapse into one entry.
     */
    private Set evaluatedActionParameters = new HashSet();
    private EvaluatedConstraint evaluatedConstraint;

    /**
     * Returns the name of the category of action.
     * @return a String representing the category of the action
     */
    public String getCategory() {
        return category;
    }
    
    /**
     * Sets the category of the action.
     * @param category the category of the EvaluatedAction (action taken)
     */
    public void setCategory(String category) {
        this.category = category;
    }
    
    /**
     * returns a user-defined string describing what action was taken 
     * in response to constraint evaluation results.
     * @return description
     */
    public String getDescription() {
        return description;
    }
    
    /**
     * sets a user-defined string describing what action was taken 
     * in response to constraint evaluation results.
     * @param description String
     */
    public void setDescription(String description) {
        this.description = description;
    }
    
    /**
     * Returns the EvaluatedConstraint associated with the EvaluatedAction.
     * @return the EvaluatedConstraint associated with the EvaluatedAction.
     */
    public EvaluatedConstraint getEvaluatedConstraint() {
        return evaluatedConstraint;
    }
    
    /**
     * Sets the EvaluatedConstraint associated with the EvaluatedAction.
     * @param evaluatedConstraint an EvaluatedConstraint object corresponding to an action taken 
     * in response to constraint evaluation results.
     */
    public void setEvaluatedConstraint(EvaluatedConstraint evaluatedConstraint) {
        this.evaluatedConstraint = evaluatedConstraint;
    }
    
    /**
     * returns the ID of the action that was evaluated.
     * @return the ID of the action that was evaluated.
     */
    public String getModelActionID() {
        return modelActionID;
    }
    
    /**
     * Sets the ID of the action that was evaluated.
     * @param modelActionID the ID of the action that was evaluated.
     */
    public void setModelActionID(String modelActionID) {
        this.modelActionID = modelActionID;
    }

    /**
     * Returns the user-defined name of the action that was evaluated
     * @return the user-defined name of the action that was evaluated
     */
    public String getName() {
        return name;
    }
    
    /**
     * Sets the given name of the action that was evaluated
     * @param name the name of the action
     */
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * Returns the set of parameter values of this evaluated action.
     * @return a set of values necessary to carry out an EvaluatedAction
     * on an element in the model.
     */
    public Set getEvaluatedActionParameters() {
        return evaluatedActionParameters;
    }
    
    /**
     * sets the given action parameters.
     * @param evaluatedParams Set of parameter objects
     */
    public void setEvaluatedActionParameters(Set evaluatedParams) {
        // The given set itself becomes the one addParameter writes to. A null set makes
        // addParameter throw.
        this.evaluatedActionParameters = evaluatedParams;
    }
    
    /**
     * adds an EvaluatedActionParameter
     * @param applied EvaluatedActionParameter
     */
    public void addParameter(EvaluatedActionParameter applied) {
        // Adding a parameter equal to one already held leaves the set unchanged.
        evaluatedActionParameters.add(applied);
    }

    /**
     * Returns the priority of the action that was evaluated
     * @return the priority of the action that was evaluated
     */
    public int getPriority() {
        return priority;
    }
    
    /**
     * Sets the given priority to an action that was evaluated
     * @param priority the priority of the action
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }
    
    /**
     * the name of the result
     * @return rel result name
     */
    public String getRelatedResultName() {
        return relatedResultName;
    }

    /**
     * Sets the name of the result to which the EvaluatedAction belongs.
     * @param relatedResultName String
     */
    public void setRelatedResultName(String relatedResultName) {
        this.relatedResultName = relatedResultName;
    }

    /**
     * the type of this evaulated action.
     * @return the type associated with the evaluated action.
     */
    public String getType() {
        return type;
    }
    
    /**
     * Sets the type of the evaluated action
     * @param type the type of the given evaluated action
     */
    public void setType(String type) {
        this.type = type;
    }
    
    /**
     * retrieve the evaluatedError whose element ID matches this action's model action ID
     * @return EvaluatedError, or null if none
     */
    public EvaluatedError getEvaluatedError() {
        // Null when there is no evaluated constraint or no overlay evaluation.
        if(evaluatedConstraint == null) return null;
        
        OverlayEvaluation oEval = evaluatedConstraint.getOverlayEvaluation();
        if(oEval == null) return null;
        
        // getEvaluatedErrors must not return null, and each error needs a non-null element ID. A
        // null modelActionID never matches, and the first match wins.
        Iterator it = oEval.getEvaluatedErrors().iterator();
        while (it.hasNext()) {
            EvaluatedError err = (EvaluatedError)it.next();
            if (err.getElementID().equals(this.modelActionID)) {
                return err;
            }
        }
        
        return null;
    }
    
}
