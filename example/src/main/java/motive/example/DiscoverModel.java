package motive.example;

import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import motive.ecosystem.Capability;
import motive.ecosystem.DataSource;
import motive.ecosystem.DefaultEcoGlossaryTerm;
import motive.ecosystem.EcoModel;
import motive.ecosystem.ModelElement;
import motive.ecosystem.EcoActionResults;
import motive.ecosystem.IAction;
import motive.ecosystem.ModelProperty;
import motive.ecosystem.Overlay;
import motive.ecosystem.OverlayType;
import motive.ecosystem.Snapshot;
import motive.ecosystem.SnapshotError;
import motive.ecosystem.SnapshotState;
import motive.ecosystem.SnapshotValue;
import motive.ecosystem.UID;
import motive.ecosystem.evaluation.ActionDispatcher;
import motive.ecosystem.evaluation.ActionHandler;
import motive.ecosystem.evaluation.ActionRegistry;
import motive.ecosystem.evaluation.ConstraintManager;
import motive.ecosystem.evaluation.ConstraintResult;
import motive.ecosystem.evaluation.ConstraintResultBuilder;
import motive.ecosystem.evaluation.EvaluatedAction;
import motive.ecosystem.evaluation.EvaluatedActionParameter;
import motive.ecosystem.evaluation.EvaluatedModel;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.services.IEcoGlossaryService;
import motive.ecosystem.services.IEcoService;
import motive.ecosystem.xml.EcoGlossaryReader;
import motive.instrumentation.DiscoveryLaunchHelper;

/**
 * The host's part of a discovery, and no more: stores the example's data source and capability
 * when the repository lacks them, reads the model from the XML file named on the command line,
 * discovers it through DiscoveryLaunchHelper and prints the snapshot's values, errors and states.
 * Given an overlay too, it evaluates the overlay against the new snapshot, fires the actions that
 * the application runs itself, and finds the saved evaluated model again.
 */
public class DiscoverModel {

	public static final String GLOSSARY = "/motive/example/ExampleGlossary.xml";

	/** The application whose action handlers the shipped action registry lists. */
	public static final String APPLICATION = "ecosystem";

	public static void main(String[] args) throws Exception {
		if (args.length < 1 || args.length > 2) {
			System.err.println("usage: DiscoverModel <model.xml> [overlay.xml]");
			System.exit(2);
		}
		storeGlossary();
		EcoModel model = new EcoModel();
		model = (EcoModel) model.getReader().read(new FileReader(args[0]), model);

		Snapshot snapshot = DiscoveryLaunchHelper.discoverModel(model, UID.newID(), null, System.getProperties(), null, null);
		print(model, snapshot);
		Snapshot latest = DiscoveryLaunchHelper.getLastBlueprintForModel(model);
		System.out.println("latest blueprint of " + model.getID() + ": " + latest.getID());
		if (args.length == 2) {
			EvaluatedModel evaluated = evaluate(model, snapshot, new FileReader(args[1]));
			EvaluatedModel found = EcoServicesManager.getInstance().getEvaluatedModelService(IEcoService.DOMAIN_ECOSYSTEM).findByDbId(evaluated.getId());
			System.out.println("evaluated model " + found.getId() + " of overlay " + found.getOverlayName() + " found again with "
					+ found.getAllConstraintsResults().size() + " constraint results");
			for (Iterator it = found.getEvaluatedOverlayResults().entrySet().iterator(); it.hasNext();) {
				Map.Entry result = (Map.Entry) it.next();
				System.out.println("result " + result.getKey() + " = " + result.getValue());
			}
		}
		System.exit(0);
	}

	/**
	 * Stores the overlay against the stored model, evaluates it on the snapshot and saves the
	 * evaluated model; then runs the actions left to the application through the shipped action
	 * registry, and prints each constraint's result and each action with its parameters.
	 */
	public static EvaluatedModel evaluate(EcoModel model, Snapshot snapshot, Reader overlayXml) throws Exception {
		Overlay overlay = EcoServicesManager.getInstance().getOverlayService(IEcoService.DOMAIN_ECOSYSTEM).importOverlay(overlayXml, true);
		EvaluatedModel evaluated = new EvaluatedModel(model, snapshot, overlay, APPLICATION, true);
		ConstraintResultBuilder builder = new ConstraintResultBuilder(true, evaluated);
		new ConstraintManager().newEngine(model, overlay, snapshot, builder).evaluate();

		Reader registry = new InputStreamReader(ActionRegistry.class.getResourceAsStream("ApplicationActions.xml"), "UTF-8");
		try {
			ActionRegistry.getInstance().read(registry);
		} finally {
			registry.close();
		}
		for (Iterator it = evaluated.getAllConstraintsResults().iterator(); it.hasNext();) {
			ConstraintResult r = (ConstraintResult) it.next();
			System.out.println("check  " + r.getConstraint().getName() + " on " + r.getComponentName()
					+ (r.getClusterId().equals(ConstraintResult.DEFAULT_CONTEXT) ? "" : " [" + r.getClusterId() + "]")
					+ (r.getState() == 4 ? " error " + r.getMessage() : " = " + r.getResult()));
			List taken = r.getEvaluatedActions() == null ? Collections.EMPTY_LIST : r.getEvaluatedActions();
			for (Iterator a = taken.iterator(); a.hasNext();) {
				EvaluatedAction action = (EvaluatedAction) a.next();
				StringBuffer parms = new StringBuffer();
				for (Iterator p = action.getEvaluatedActionParameters().iterator(); p.hasNext();) {
					EvaluatedActionParameter parm = (EvaluatedActionParameter) p.next();
					parms.append(" ").append(parm.getName()).append("=").append(parm.getValue());
				}
				System.out.println("action " + action.getName() + " (" + action.getType() + "):" + parms);
			}
			for (Iterator a = r.getActions().iterator(); a.hasNext();) {
				IAction action = (IAction) a.next();
				Map map = ActionDispatcher.getInstance().createParametersMap(APPLICATION, action, r, model, overlay, snapshot, null);
				ActionDispatcher.getInstance().dispatchAction(map);
				EcoActionResults results = (EcoActionResults) map.get(ActionHandler.ACTION_RESULTS);
				System.out.println("fired  " + action.getName() + ": " + new String(results.getActionData()));
			}
		}
		return evaluated;
	}

	/** Saves the data sources, capabilities and overlay types of the example glossary that are not stored yet. */
	public static void storeGlossary() throws Exception {
		EcoServicesManager services = EcoServicesManager.getInstance();
		store(DataSource.class, services.getDataSourceService(IEcoService.DOMAIN_ECOGLOSSARY));
		store(Capability.class, services.getCapabilityService(IEcoService.DOMAIN_ECOGLOSSARY));
		store(OverlayType.class, services.getOverlayTypeService(IEcoService.DOMAIN_ECOGLOSSARY));
	}

	/** Saves the terms of the class that the example glossary holds and the service lacks. */
	private static void store(Class termClass, IEcoGlossaryService service) throws Exception {
		List stored = service.getAllTermKeys();
		for (Iterator it = read(termClass).iterator(); it.hasNext();) {
			DefaultEcoGlossaryTerm term = (DefaultEcoGlossaryTerm) it.next();
			if (!stored.contains(term.getKey()))
				service.saveGlossaryTerm(term);
		}
	}

	private static Collection read(Class termClass) throws Exception {
		InputStream in = DiscoverModel.class.getResourceAsStream(GLOSSARY);
		try {
			return (Collection) EcoGlossaryReader.newInstance(termClass).read(in);
		} finally {
			in.close();
		}
	}

	/** Names an element of the model by its component's and its own name, e.g. Host.label. */
	private static String name(EcoModel model, String id) {
		ModelElement element = (ModelElement) model.getElementWithID(id);
		if (element instanceof ModelProperty)
			return ((ModelProperty) element).getModelElement().getName() + "." + element.getName();
		return element == null ? id : element.getName();
	}

	public static void print(EcoModel model, Snapshot snapshot) {
		System.out.println("snapshot " + snapshot.getName() + " of model " + snapshot.getModelId());
		for (Iterator it = snapshot.getAllValues().iterator(); it.hasNext();) {
			SnapshotValue v = (SnapshotValue) it.next();
			System.out.println("value  " + name(model, v.getModelReferenceId()) + (v.hasClusterId() ? " [" + v.getClusterId() + "]" : "") + " = " + v.getValue());
		}
		for (Iterator it = snapshot.getAllErrors().iterator(); it.hasNext();) {
			SnapshotError e = (SnapshotError) it.next();
			System.out.println("error  " + name(model, e.getModelReferenceId()) + ": " + e.getErrorType() + " " + e.getErrorMessage() + " " + e.getAdditionalInfo());
		}
		for (Iterator it = snapshot.getAllStates().iterator(); it.hasNext();) {
			SnapshotState s = (SnapshotState) it.next();
			System.out.println("state  " + name(model, s.getModelReferenceId()) + (s.getClusterId() != null ? " [" + s.getClusterId() + "]" : "") + " = " + s.getDiscoveryState());
		}
	}
}
