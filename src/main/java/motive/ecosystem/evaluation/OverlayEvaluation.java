package motive.ecosystem.evaluation;

import java.util.HashSet;
import java.util.Set;

public class OverlayEvaluation extends EvaluatedModelMetadata {

  private Set evaluatedOverlayResults = new HashSet();
  private Set evaluatedConstraints = new HashSet();
  private Set evaluatedErrors = new HashSet();
  private long overlay;
  private long model;
  private long snapshot;

  public OverlayEvaluation() {
    super();
  }

  /**
   * @uml.property  name="evaluatedErrors"
   */
  public Set getEvaluatedErrors() {
    return evaluatedErrors;
  }

  /**
   * @uml.property  name="evaluatedErrors"
   */
  public void setEvaluatedErrors(Set evaluatedErrors) {
    this.evaluatedErrors = evaluatedErrors;
  }

  public void addEvaluatedError(EvaluatedError evaluatedError) {
    this.evaluatedErrors.add(evaluatedError);
  }

  /**
   * @uml.property  name="evaluatedConstraints"
   */
  public Set getEvaluatedConstraints() {
    return evaluatedConstraints;
  }

  /**
   * @uml.property  name="evaluatedConstraints"
   */
  public void setEvaluatedConstraints(Set evaluatedConstraints) {
    this.evaluatedConstraints = evaluatedConstraints;
  }

  public void addEvaluatedConstraint(EvaluatedConstraint evaluatedConstraint) {
    this.evaluatedConstraints.add(evaluatedConstraint);
  }

  /**
   * @uml.property  name="evaluatedOverlayResults"
   */
  public Set getEvaluatedOverlayResults() {
    return evaluatedOverlayResults;
  }

  /**
   * @uml.property  name="evaluatedOverlayResults"
   */
  public void setEvaluatedOverlayResults(Set evaluatedOverlayResults) {
    this.evaluatedOverlayResults = evaluatedOverlayResults;
  }

  public void addEvaluatedOverlayResult(
      EvaluatedOverlayResult evaluatedOverlayResult) {
    this.evaluatedOverlayResults.add(evaluatedOverlayResult);
  }

  /**
   * @return Returns the model.
   * @uml.property  name="model"
   */
  public long getModel() {
    return model;
  }

  /**
   * @param model The model to set.
   * @uml.property  name="model"
   */
  public void setModel(long model) {
    this.model = model;
  }

  /**
   * @return Returns the overlay.
   * @uml.property  name="overlay"
   */
  public long getOverlay() {
    return overlay;
  }

  /**
   * @param overlay The overlay to set.
   * @uml.property  name="overlay"
   */
  public void setOverlay(long overlay) {
    this.overlay = overlay;
  }

  /**
   * @return Returns the snapshot.
   * @uml.property  name="snapshot"
   */
  public long getSnapshot() {
    return snapshot;
  }

  /**
   * @param snapshot The snapshot to set.
   * @uml.property  name="snapshot"
   */
  public void setSnapshot(long snapshot) {
    this.snapshot = snapshot;
  }

}
