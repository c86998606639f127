package motive.ecosystem.evaluation;

import java.util.EventListener;
import java.util.Map;

/**
 * Listener object that is called as a ConstraintEngine executes.
 * An EngineEventListener implemented by the developer needs to be 
 * specified for the consumption of the results of the ConstraintEngine
 * evaluation on an overlay.
 */
public interface EngineEventListener extends EventListener {
    public static final String Output_File_Name = new String("outputFileName");
    
   /**
    * Yields the application and/or model name on which the constraint evaluation occurs.
    * @return the application name on which the constraint evaluation test occurs
    */
   public String getName();

    /**
     * Called every time a constraint has not been violated on a given context.
     * @param event  the EngineEvent object for which no constraint violations took place.
     */
    public void constraintPassed(EngineEvent event);

    /**
     * Called when evaluation of a constraint resulted in an error on a given context.
     * @param event the EngineEvent object for which the error has taken place.
     */
    public void constraintError(EngineEvent event);

    /**
     * Triggered by ConstraintEngine when evaluation starts.
     * @param event  the Engine event object with a ConstraintEngine as a source that has just started.
     */
    public void engineStarted(EngineEvent event);

    /**
     * Triggered by ConstraintEngine when evaluation stops.
     * @param event the EngineEvent object associated with the ConstraintEngine that just finished.
     */
    public void engineStopped(EngineEvent event);

    /**
     * Returns the EvaluationResult object recording the result of
     * all constraint evaluations on a 
     * ConstraintEngine.
     * @return the EvaluationResult object recording the result of
     * all constraint evaluations on a 
     * ConstraintEngine.
     */
        public EvaluationResult getEvaluationResult();
    
    /**
     * Sets the EvaluationResult object recording the result of
     * all constraint evaluations on a 
     * ConstraintEngine.
     * @param result the EvaluationResult object with constraint evaluation results.
     */    
    public void setEvaluationResult(EvaluationResult result);

    /**
     * newEngine calls this with its property map before the listener is attached. Listeners
     * created from a class name receive the map through their constructor instead.
     */
    public void setProperties(Map prop);
}
