package motive.ecosystem.evaluation;

import java.util.EventObject;

import motive.ecosystem.Constraint;

/**
 * Event object representing the result of the evaluation of a constraint by a ConstraintEngine. 
 * The result of evaluating a constraint as well as its ID, definition, type, and message (if any) can be 
 * retrieved from the Constraint object returned by calling getConstraint().
 * If the constraint evaluated as invalid, the error is retrieved by calling getErrorType()
 * The method getClusterId() can be called to retrieve the id of the cluster
 * for which the check on the model was run.
 * The method getResult() can be called to retrieve the result of evaluating the 
 * Constraint on the model.
 * The method getMessage() can be called to retrieve a custom message 
 * (if any) associated with the constraint.
 */
public class EngineEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private String message;
    private String errorType;
    private Constraint constraint;
    private ConstraintResult constraintResult;
    private String clusterId;
    private int state;
    private Object result;

    /**
     *
     * @param source the ConstraintEngine responsible for posting the event.
     */
    public EngineEvent(Object source) {
        // All other fields stay null, and state stays 0.
        super(source);
    }

    /**
     * Creates an event carrying the details of a single constraint evaluation.
     */
    public EngineEvent(Object source, Constraint constraint, String clusterId, int state,
                       String message,  String errorType, Object result) {
        // constraintResult stays null, so ConstraintResultBuilder builds a result from these
        // fields.
        super(source);
        this.constraint = constraint;
        this.clusterId = clusterId;
        this.state = state;
        this.message = message;
        this.errorType = errorType;
        this.result = result;
    }
    
    /**
     * Constraint, cluster ID and result stay null, and state stays 0. Listeners use the carried
     * result instead of building one.
     */
    public EngineEvent(Object source, ConstraintResult constraintResult) {
        super(source);
        this.constraintResult = constraintResult;
    }

    /**
     * If evalulation of the constraint resulted in an error, this method returns the 
     * specific error message.
     * @return result the message returned from the evaluation if it resulted in failure or an error.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Returns the id of the cluster for which the constraint was evaluated.
     * @return the name of the cluster (as defined by the developer) for which the constraint was evaluated.
     */
    public String getClusterId() {
        return clusterId;
    }

    /**
     * Returns the Constraint object identifying the constraint evaluated in this Event.
     * @return the Constraint object evaluated in this event
     */
        public Constraint getConstraint() {
        return constraint;
    }
    
    /**
     * Returns an int instance state of the constraint.
     * @return the state of the constraint as a number
     */
    public int getState() {
        // Zero when the event was built with the one- or two-argument constructor.
        return this.state;
    }


    /**
     * Returns the result of applying the constraint to the model.
     * @return an Object representing the result of applying the constraint to the model.
     */
    public Object getResult() {
        return result;
    }
    
    /**
     * Returns the error type associated with an error resulting from 
     * evaluation of a given constraint.
     * @return the error type associated with an error resulting from 
     * evaluation of a given constraint.
     */
    public String getErrorType() {
        return errorType;
    }

     /**
     * Sets the error type associated with an error resulting from 
     * evaluation of a given constraint.
     * @param errorType the error type associated with an error resulting from 
     * evaluation of a given constraint.
     */
    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }
    
    /**
     * Returns a ConstraintResult object associated with the EngineEvent.
     * @return the ConstraintResult object associated with the event
     */
    public ConstraintResult getConstraintResult() {
        // Null unless set. A null here makes ConstraintResultBuilder create and record a result
        // itself.
        return constraintResult;
    }

    /**
     * Sets the ConstraintResult object associated with the EngineEvent.
     * @param constraintResult result to associate
     */
    public void setConstraintResult(ConstraintResult constraintResult) {
        this.constraintResult = constraintResult;
    }
}
