/*
 * Holds the outcome of evaluating one constraint as a persistent record: getter and setter pairs
 * over the constraint's id, name, cluster and context ids, result text, numeric state, error type
 * and message, plus a link to the OverlayEvaluation it belongs to. Nothing is derived or checked,
 * and every setter stores its argument as given.
 */
package motive.ecosystem.evaluation;

import motive.ecosystem.persistence.obj.EcoPersistent;

/**
 * Persistent record of one evaluated constraint of an overlay evaluation.
 */
public class EvaluatedConstraint extends EcoPersistent {

    // the constraint result as evaluated
    private String constraintID;
    private String name;
    private String clusterID;
    private String contextID;
    private String result;
    /**
     * A primitive int, so it reads 0 until set and, unlike the String fields, can never be null.
     */
    private int state;
    private String errorType;
    private String message;

    // navigation links
    private OverlayEvaluation overlayEvaluation;

    /**
     * Leaves every String field and the link null and the state 0 until the setters fill them.
     */
    public EvaluatedConstraint() {
        super();
    }

    public String getConstraintID() {
        return constraintID;
    }

    public void setConstraintID(String constraintID) {
        this.constraintID = constraintID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClusterID() {
        return clusterID;
    }

    public void setClusterID(String clusterID) {
        this.clusterID = clusterID;
    }

    public String getContextID() {
        return contextID;
    }

    public void setContextID(String contextID) {
        this.contextID = contextID;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getErrorType() {
        return errorType;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public OverlayEvaluation getOverlayEvaluation() {
        return overlayEvaluation;
    }

    /**
     * Sets only this side of the link; the OverlayEvaluation itself is not touched here.
     */
    public void setOverlayEvaluation(OverlayEvaluation overlayEvaluation) {
        this.overlayEvaluation = overlayEvaluation;
    }
}
