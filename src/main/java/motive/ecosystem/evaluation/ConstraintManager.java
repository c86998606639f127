package motive.ecosystem.evaluation;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import motive.ecosystem.DiscoveredModel;
import motive.ecosystem.EcoModel;
import motive.ecosystem.IDiscoveredModel;
import motive.ecosystem.Overlay;
import motive.ecosystem.Snapshot;
import motive.ecosystem.executionAuditing.IExecutionAuditor;
import motive.logging.Log;
import motive.utilities.ExecutionSupervisor;

/**
 * Class to retrieve constraints and run an evaluation engine.
 */
public class ConstraintManager {

    public static final String DEFAULT_STYLESHHET = new String("all.xsl");
    public static final String MODEL_DOC = new String("modelObject");
    public static final String OVERLAY_DOC = new String("overlayObject");
    public static final String SNAPSHOT_OBJECT = new String("snapshotObject");
    public static final String OVERLAY = new String("overlay");
    public static final String SNAPSHOT = new String("snapshot");
    public static final String MODEL = new String("model");
    public static final String STYLESHEET = new String("stylesheet");
    public static final String CONSTRAINTS = new String("constraints");
    private static final Log log = Log.getLog(ConstraintManager.class);
    public static final String ENGINE_LISTENERS = new String("engineListeners");
    public static final String CONSTRAINT_DOCUMENT_BUILDER_CLASS_NAME =
            new String("constraintDocumentBuilderClass");
    public static final String DEFAULT_CONSTRAINT_DOCUMENT_BUILDER =
            new String("motive.ecosystem.evaluation.DefaultConstraintDocumentBuilder");
    public static final String DEFAULT_ENGINE_LISTENER =
            new String("motive.ecosystem.evaluation.ConstraintResultBuilder");

    /**
     * Returns a new ConstraintEngine.  The developer needs to explicitly call ConstraintEngine.start()
     * to initiate an evaluation.
     * @param model the model to which constraints belong
     * @param overlay the overlay containing the constraints
     * @param snapshot the snapshot used in evaluation
     * @param listener an EngineEventListener that observes the results of the evaluation.
     * @return a ConstraintEngine for the evaluation.
     */
    public ConstraintEngine newEngine(EcoModel model, Overlay overlay, Snapshot snapshot,
            EngineEventListener listener) {
        // Delegates with no execution supervisor and no auditor. Both nulls go straight to the
        // ConstraintEngine constructor.
        return newEngine(model, overlay, snapshot, listener, null, null);
    }

    /**
     * Returns a new ConstraintEngine.  The developer needs to explicitly call ConstraintEngine.start()
     * to initiate an evaluation.
     * @param model the model to which constraints belong
     * @param overlay the overlay containing the constraints
     * @param snapshot the snapshot used in evaluation
     * @param listener an EngineEventListener that observes the results of the evaluation.
     * @return a ConstraintEngine for the evaluation.
     */
    public ConstraintEngine newEngine(EcoModel model, Overlay overlay, Snapshot snapshot,
            EngineEventListener listener, ExecutionSupervisor executionSupervisor, IExecutionAuditor auditor) {
        // Every attached listener receives this map, either through setProperties or through a Map
        // constructor. It must be fully filled before addEngineListeners runs.
        Map properties = new HashMap();
        properties.put(ConstraintManager.CONSTRAINT_DOCUMENT_BUILDER_CLASS_NAME,
                ConstraintManager.DEFAULT_CONSTRAINT_DOCUMENT_BUILDER);
        // Model constraints are collected first. Overlay constraints are then appended to this
        // same collection.
        IDiscoveredModel discoveredModel = DiscoveredModel.newInstance(model, snapshot);
        Collection relevantConstraints = discoveredModel.getRelevantConstraints();

        if (overlay != null) {
            discoveredModel = DiscoveredModel.newInstance(overlay, snapshot);
            Collection collection = discoveredModel.getRelevantConstraints();
            relevantConstraints.addAll(collection);
        }
        // The HashSet drops a constraint that comes from both the model and the overlay, by
        // equals. It does not keep the collection order.
        properties.put(ConstraintManager.CONSTRAINTS, new HashSet(relevantConstraints));
        EvaluationResult evaluationResult = new EvaluationResult();
        // The listener must be non-null. It gets the same EvaluationResult instance that the
        // engine is built with below.
        listener.setEvaluationResult(evaluationResult);
        properties.put(SNAPSHOT_OBJECT, snapshot);
        properties.put(STYLESHEET, DEFAULT_STYLESHHET);
        ConstraintEngine  engine = new ConstraintEngine(overlay, snapshot, model, evaluationResult, executionSupervisor, auditor);

        // A failure while attaching listeners is only logged. The engine is still returned,
        // possibly with no listener attached.
        try {
            addEngineListeners(engine, listener, properties);
        } catch (Exception e) {
            log.error(e);
        }
        return engine;
    }

    /**
     * Accepts a class name, a single listener or a Collection of listeners. Any other type,
     * including null, attaches nothing. newEngine only ever passes an EngineEventListener here.
     */
    private void addEngineListeners(ConstraintEngine engine, Object listener,Map properties)
                                                                                throws Exception {
        if (listener instanceof String) {
            // The named class needs a constructor taking a Map. It gets the properties through
            // that constructor, not through setProperties.
            Class engineListenerClass = Class.forName((String)listener);
            Class[] argTypes ={Map.class};
            Constructor constructor = engineListenerClass.getDeclaredConstructor(argTypes);
            Object[] arguments ={properties};
            EngineEventListener engineListener = (EngineEventListener)constructor.newInstance(arguments);
            engine.addEngineListener(engineListener);

        }else if (listener instanceof EngineEventListener) {
            ((EngineEventListener)listener).setProperties(properties);
            engine.addEngineListener((EngineEventListener) listener);

        } else if (listener instanceof Collection) {
            Iterator itr = ((Collection)listener).iterator();
            while (itr.hasNext()) {
                Object obj = itr.next();
                // Every element must be an EngineEventListener. Otherwise the ClassCastException
                // ends the loop, and listeners added before it stay attached.
                EngineEventListener currListener = (EngineEventListener)obj;
                currListener.setProperties(properties);
                engine.addEngineListener(currListener);
            }
        }
    }
}
