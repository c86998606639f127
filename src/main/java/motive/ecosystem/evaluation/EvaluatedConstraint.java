package motive.ecosystem.evaluation;

import motive.ecosystem.persistence.obj.EcoPersistent;

/**
 * Persistent record of one evaluated constraint of an overlay evaluation.
 */
public class EvaluatedConstraint extends EcoPersistent {

    // navigation links
    private OverlayEvaluation overlayEvaluation;

    public EvaluatedConstraint() {
        super();
    }

    public OverlayEvaluation getOverlayEvaluation() {
        return overlayEvaluation;
    }

    public void setOverlayEvaluation(OverlayEvaluation overlayEvaluation) {
        this.overlayEvaluation = overlayEvaluation;
    }
}
