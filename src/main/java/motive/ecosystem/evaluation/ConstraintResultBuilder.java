package motive.ecosystem.evaluation;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import motive.ecosystem.Constraint;
import motive.ecosystem.OverlayResult;
import motive.ecosystem.exceptions.ServiceException;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.services.IEvaluatedModelService;
import motive.logging.Log;

/**
 * EngineEventListener that builds constraint results, processes their actions and
 * stores the evaluation result on the evaluated model.
 * This EngineEventListener is expected to be trigged on the completion of each constraint evaluation.
 */
public class ConstraintResultBuilder implements EngineEventListener {

    private static final Log log = Log.getLog(ConstraintResultBuilder.class);
    private static final boolean debugging = log.isDebugEnabled();
    private EvaluationResult evaluationResult;
    private EvaluatedModel evaluatedModel;

    /**
     * The constructor always overwrites this default.
     */
    private boolean dispatchFlag = true;
    private int totalPassed;
    private int totalFailed;
    private int totalErrors;

    /**
     *
     * @param dispatchFlag boolean representing whether to dispatch<br>
     * true - to dispatch<br>
     * false - not to dispatch<br>
     * This property is set as part of the constructor
     * @param evalModel the evaluated model receiving the results
     */
    public ConstraintResultBuilder(boolean dispatchFlag,EvaluatedModel evalModel) {
        // evaluationResult is not set here. setEvaluationResult must be called before
        // createElement, which adds to it.
        this.dispatchFlag = dispatchFlag;
        this.evaluatedModel = evalModel;
    }
    /* (non-Javadoc)
     * @see motive.ecosystem.evaluation.EngineEventListener#getName()
     */
    public String getName() {
        return evaluatedModel.getApplicationName();
    }

	/* (non-Javadoc)
	 * @see motive.ecosystem.evaluation.EngineEventListener#constraintPassed(motive.ecosystem.evaluation.EngineEvent)
	 */
	public void constraintPassed(EngineEvent event) {
        // Counted before processActions, so the totals grow even when dispatch is off or there is
        // no overlay.
        totalPassed++;
        processActions(event);
    }

    public void constraintFailed(EngineEvent event) {
        totalFailed++;
        processActions(event);
    }
    
    public void constraintError(EngineEvent event) {
        totalErrors++;
        processActions(event);
    }
    
    protected ConstraintResult createElement(EngineEvent event) {
        if (debugging) log.debug("createElement(" + event + ")");
        String clusterId = event.getClusterId();
        Constraint constraint = event.getConstraint();
        int state = event.getState();
        Object result = event.getResult();
        String valueString = null;
        // A null result is stored as an empty string, so results built here never hold null.
        if (result != null) valueString = result.toString();
        else valueString = "";
        
        String msg = event.getMessage();
        String errType = event.getErrorType();
        
        //write a constraint result object:
        ConstraintResult constraintResult = null;
        // An empty cluster ID is treated like null, giving the default context for both ID and
        // context.
        if (clusterId == null || clusterId.length() == 0) {
            constraintResult = new ConstraintResult(evaluatedModel.getOverlay(), constraint,
                    null, valueString, state, errType, msg);
        } else {
            constraintResult = new ConstraintResult(evaluatedModel.getOverlay(), constraint,
                    clusterId, valueString, state, errType, msg);
            String clusterContextID = evaluatedModel.getBlueprint().getContextIdForClusterId(clusterId);
            // A cluster with no known context falls back to the default context.
            if (clusterContextID == null) {
                clusterContextID = ConstraintResult.DEFAULT_CONTEXT;
            }
            constraintResult.setContext(clusterContextID);
        }
        
        //ONLY add contraint results for non-abstract constraints
        if (!constraint.getAbstractCheck()) {
            evaluationResult.addConstraintResult(constraintResult);
        }
        
        return constraintResult;
    }
    
    //Run remediation on the newly created object
    private void processActions(EngineEvent event) {
        // With no overlay or dispatch off, createElement is never reached, so no constraint result
        // is recorded either.
        if (evaluatedModel.getOverlay() == null || !dispatchFlag) return;
        
        Object eventSource = event.getSource();
        if (!(eventSource instanceof ConstraintEngine)) return;
        
        ConstraintEngine engine = (ConstraintEngine)eventSource;
        ConstraintResult result = event.getConstraintResult();
        // A result carried by the event is used as is and is not added to evaluationResult here.
        if (result == null) { // build the result when the event carries none
        	result = createElement(event);
        }
        ActionManager.getInstance().processActions(result, evaluatedModel.getBlueprint(), engine);
    }

    /**
     * Triggered by ConstraintEngine when evaluation starts.
     * @see		motive.ecosystem.evaluation.EngineEvent
     * @param event        EngineEvent object has a source property that is a ConstraintEngine object.
     */
	public void engineStarted(EngineEvent event) {
		// reset counts
        totalPassed = 0;
        // Counts are reset at every start, so one builder can serve repeated runs.
        totalFailed = 0;
        totalErrors = 0;
    }

    /**
     * Triggered by ConstraintEngine when evaluation stops.  Stores the evaluation result and overlay
     * results on the evaluated model and persists it when required.
     * @param event    EngineEvent that is expected to have a ConstraintEngine as a source.
     */
	public void engineStopped(EngineEvent event) {

        // Stored even when evaluationResult is null.
        evaluatedModel.setEvalResult(evaluationResult);
        
        Object eventSource = event.getSource();
        if (eventSource instanceof ConstraintEngine) {
            ConstraintEngine engine = (ConstraintEngine)eventSource;
            ResultsMap resultsMap = engine.getResultsMap();
            
            // Overlay results are read only when every link of this chain is non-null.
            if(resultsMap != null && evaluatedModel.getOverlay() !=null && evaluatedModel.getOverlay().getOverlayType() !=null && evaluatedModel.getOverlay().getOverlayType().getOverlayResults() != null) {
                Iterator iter = evaluatedModel.getOverlay().getOverlayType().getOverlayResults().iterator();
                while(iter.hasNext() ) {
                    OverlayResult ovResult = (OverlayResult)iter.next();
                    EvaluatedOverlayResult evOvResult = new EvaluatedOverlayResult();
                    evOvResult.setName(ovResult.getName());
                    Object obj = null;
                    try{
                        obj = resultsMap.get(ovResult.getName());
                    }catch(ConstraintVariableException e) { log.error(e.getLocalizedMessage(Locale.getDefault())); }
                    // Null values are never added to the evaluated model.
                    if(obj != null) {
                        evOvResult.setValue(obj);
                        evaluatedModel.addEvaluatedOverlayResult(evOvResult);
                    }
                }
            }
        }
  
        // Saved only when there is an overlay and saving is required. A save failure is logged,
        // not rethrown.
        if(evaluatedModel.getOverlay() != null && evaluatedModel.isSaveEvaluatedModelRequired()) {
            EcoServicesManager ecoFacade = EcoServicesManager.getInstance();
            IEvaluatedModelService evalModelService = ecoFacade.getEvaluatedModelService("domain.ecosystem");
            try {  //persist the evaluatedModel object.
            evalModelService.save(evaluatedModel);
            }catch(ServiceException ex) {
                    if (debugging) log.debug("An error occurred while trying to persist the results of evaluation of overlay -" +
                            evaluatedModel.getOverlayName() + "- on model -" + evaluatedModel.getModelName() + "-.");
                    log.error(ex.getLocalizedMessage(Locale.getDefault()));
            }
        }
        if (dispatchFlag) {
        }
    }

	/* (non-Javadoc)
	 * @see motive.ecosystem.evaluation.EngineEventListener#getEvaluationResult()
	 */
	public EvaluationResult getEvaluationResult() {
		return this.evaluationResult;
	}

    /**
     * Properties are ignored by this listener.
     */
    public void setProperties(Map prop){
       
    }
    
    public int getTotalErrors() {
        return totalErrors;
    }
    
    public int getTotalFailed() {
        return totalFailed;
    }
    
    public int getTotalPassed() {
        return totalPassed;
    }
    
    public int getTotal() {
        // Sum of all three counters since the last engineStarted.
        return totalErrors + totalFailed + totalPassed;
    }
	/* (non-Javadoc)
	 * @see motive.ecosystem.evaluation.EngineEventListener#setEvaluationResult(motive.ecosystem.evaluation.EvaluationResult)
	 */
	public void setEvaluationResult(EvaluationResult result) {
		this.evaluationResult = result;
	}
}
