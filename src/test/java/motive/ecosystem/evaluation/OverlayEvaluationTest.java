/*
 * Evaluates overlays against a snapshot that is discovered once for the whole class from the
 * example model, then checks constraint results, the results written by actions, and what the
 * repository stores. The static model and snapshot are shared by every test. The results helper
 * flattens an EvaluatedModel into a map of constraint names to strings so that whole evaluations
 * can be compared. The tests that build overlays in code wrap each script constraint in a
 * ConditionalAction with one action, then create an EvaluatedModel, a ConstraintResultBuilder and
 * an engine from ConstraintManager, and call evaluate().
 */
package motive.ecosystem.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import motive.ecosystem.ActionTemplate;
import motive.ecosystem.ConditionalAction;
import motive.ecosystem.ConditionalActionTemplate;
import motive.ecosystem.ConstraintTemplate;
import motive.ecosystem.EcoModel;
import motive.ecosystem.ModelAction;
import motive.ecosystem.ModelConstraint;
import motive.ecosystem.Overlay;
import motive.ecosystem.Parameter;
import motive.ecosystem.Snapshot;
import motive.ecosystem.UID;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.services.IEcoService;
import motive.example.DiscoverModel;
import motive.instrumentation.DiscoveryLaunchHelper;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The example overlay (example/host-checks.xml) evaluated against a new snapshot of the example
 * model, as motive.example.DiscoverModel does it, on the test database.
 */
public class OverlayEvaluationTest {

	private static EcoModel model;
	private static Snapshot snapshot;

	@BeforeClass
	public static void discoverTheExampleModel() throws Exception {
		// Puts the example glossary into the repository before the model is read and discovered,
		// as DiscoverModel does.
		DiscoverModel.storeGlossary();
		model = new EcoModel();
		// The reader fills the model it is given, and its return value replaces the reference.
		model = (EcoModel) model.getReader().read(new FileReader("example/host.xml"), model);
		// The snapshot gets a fresh id and is discovered with the JVM's system properties.
		snapshot = DiscoveryLaunchHelper.discoverModel(model, UID.newID(), null, System.getProperties(), null, null);
	}

	/** Results by constraint name; those of a cluster's instances joined in a sorted list. */
	private static Map results(EvaluatedModel evaluated) {
		// One entry per constraint name, whether the constraint ran once or once per cluster
		// instance.
		Map results = new HashMap();
		for (Iterator it = evaluated.getAllConstraintsResults().iterator(); it.hasNext();) {
			ConstraintResult r = (ConstraintResult) it.next();
			String name = r.getConstraint().getName();
			// State 4 marks a failed evaluation, so the entry shows the error type instead of a
			// result.
			String value = r.getState() == 4 ? "error " + r.getErrorType() : r.getResult();
			// A repeated name is joined and re-sorted, so instance order does not matter: after
			// "false,true", adding "false" gives "false,false,true".
			results.put(name, results.containsKey(name) ? sorted(results.get(name) + "," + value) : value);
		}
		return results;
	}

	private static String sorted(String list) {
		// Plain string sort, so "false" comes before "true".
		String[] items = list.split(",");
		Arrays.sort(items);
		return String.join(",", items);
	}

	@Test
	public void overlayEvaluatedAgainstTheSnapshotFiresItsActionsAndIsSaved() throws Exception {
		EvaluatedModel evaluated = DiscoverModel.evaluate(model, snapshot, new FileReader("example/host-checks.xml"));

		Map results = results(evaluated);
		assertEquals("true", results.get("hostNamed"));
		assertEquals("false,false,true", results.get("firstDisk"));
		// the model-level check reads Host.uptime, which the snapshot lacks: the reference is null
		assertEquals("false", results.get("uptimeKnown"));
		// Exactly three names: the three firstDisk instances collapse into one entry.
		assertEquals(3, results.size());

		// SetResult on the passing check, Javascript on each failing disk
		Map overlayResults = evaluated.getEvaluatedOverlayResults();
		assertEquals("example-42 on Linux", overlayResults.get("hostLabel"));
		// The script joins the names with ", ", so the value is turned into plain commas and
		// sorted before it is compared.
		assertEquals("disk sdb,disk sdc", sorted(((String) overlayResults.get("otherDisks")).replace(", ", ",")));

		// Loads the evaluated model back by its database id, so the assertions below compare the
		// stored copy with the one in memory.
		EvaluatedModel found = EcoServicesManager.getInstance().getEvaluatedModelService(IEcoService.DOMAIN_ECOSYSTEM)
				.findByDbId(evaluated.getId());
		assertEquals(results, results(found));
		assertEquals(overlayResults, found.getEvaluatedOverlayResults());
	}

	/**
	 * The target may be a model element or the overlay itself; an overlay target makes a
	 * model-level check. The constraint is returned so that the test can look up its result.
	 */
	private static ModelConstraint check(Overlay overlay, Object target, String name, String script, ModelAction action) {
		ModelConstraint c = new ModelConstraint(name, "http://www.motive.com/contexts/Default", "script", null, script, null);
		ConditionalAction ca = new ConditionalAction();
		ca.setModelConstraint(c);
		ca.setActions(new Vector(Arrays.asList(new ModelAction[] { action })));
		overlay.addConditionalActionTo(ca, target);
		return c;
	}

	/**
	 * The action runs automatically when its constraint's status equals status. Its script travels
	 * as the default value of a modeler-sourced parameter named Javascript.
	 */
	private static ModelAction javascript(String status, String script) {
		ModelAction a = new ModelAction(UID.newID(), "run " + status, "http://www.motive.com/contexts/Default");
		a.setType("Javascript");
		a.setAutomatic(true);
		a.setConstraintStatus(status);
		Parameter p = new Parameter();
		p.setName("Javascript");
		p.setValueSource(Parameter.VALUE_SOURCE_MODELER);
		p.setDefaultValue(script);
		a.setParameters(new Vector(Arrays.asList(new Parameter[] { p })));
		return a;
	}

	@Test
	public void failingScriptsAreErrorsOfTheirCheckOrAction() throws Exception {
		Overlay overlay = new Overlay(model, UID.newID(), "Errors");
		// The snapshot holds no value for example:host/1/4, so .length fails. The resulting error
		// status fires the "error" action, which records whether checkResult is null.
		check(overlay, model.getElementWithID("example:host/1/0"), "uptimeLength", "return %example:host/1/4%.length > 0;",
				javascript("error", "results.put('noted', checkResult == null);"));
		// The check passes, so its "true" action runs and fails on an undefined function.
		check(overlay, overlay, "modelLevel", "return true;",
				javascript("true", "undefinedFunction();"));
		// Built in this order: the evaluated model, then a builder filling it, then an engine
		// reporting to the builder.
		EvaluatedModel evaluated = new EvaluatedModel(model, snapshot, overlay, DiscoverModel.APPLICATION);
		ConstraintResultBuilder builder = new ConstraintResultBuilder(true, evaluated);
		ConstraintEngine engine = new ConstraintManager().newEngine(model, overlay, snapshot, builder);
		engine.evaluate();

		Map results = results(evaluated);
		// The error type is Rhino's EcmaError class name.
		assertEquals("error " + "org.mozilla.javascript.EcmaError", results.get("uptimeLength"));
		assertEquals(Boolean.TRUE, engine.getResultsMap().get("noted"));
		// Only the failed check counts; the failed action of modelLevel is not in the total.
		assertEquals(1, builder.getTotalErrors());
		assertEquals("true", builder.getEvaluationResult().getValue("modelLevel"));
		// modelLevel is the only constraint attached to the overlay itself, so it is the first
		// overlay constraint.
		ModelConstraint modelLevel = (ModelConstraint) overlay.getOverlayConstraints().iterator().next();
		// The default context is used because modelLevel is not evaluated per cluster instance.
		List errors = evaluated.getConstraintResult(modelLevel, ConstraintResult.DEFAULT_CONTEXT).getEvaluatedErrors();
		assertEquals(1, errors.size());
		assertTrue(((EvaluatedError) errors.get(0)).getErrorMessage(), ((EvaluatedError) errors.get(0)).getErrorMessage().contains("undefinedFunction"));
	}

	/** Two rules made from one template, the second's action changed to write another result. */
	@Test
	public void eachActionMadeFromATemplateKeepsItsOwnIdAndRuns() throws Exception {
		String ns = "http://www.motive.com/contexts/Default";
		ActionTemplate note = new ActionTemplate("note", ns);
		note.setType("Javascript");
		note.setAutomatic(true);
		note.setConstraintStatus("true");
		// Reuses the helper's parameter list; the template's own status is set above.
		note.setParameters(javascript("true", "results.put('first', true);").getParameters());
		ConstraintTemplate always = new ConstraintTemplate("always", ns, "script", null);
		always.setScript("return true;");
		ConditionalActionTemplate template = new ConditionalActionTemplate("noted", ns);
		template.setModelConstraintTemplate(always);
		template.addActionTemplate(note);

		Overlay overlay = new Overlay(model, UID.newID(), "Templates");
		ConditionalAction first = new ConditionalAction();
		// The template is applied twice, to two fresh conditional actions.
		template.apply(first);
		ConditionalAction second = new ConditionalAction();
		template.apply(second);
		ModelAction secondAction = (ModelAction) second.getActions().get(0);
		((Parameter) secondAction.getParameters().get(0)).setDefaultValue("results.put('second', true);");
		overlay.addConditionalActionTo(first, overlay);
		overlay.addConditionalActionTo(second, overlay);
		EvaluatedModel evaluated = new EvaluatedModel(model, snapshot, overlay, DiscoverModel.APPLICATION);
		ConstraintEngine engine = new ConstraintManager().newEngine(model, overlay, snapshot, new ConstraintResultBuilder(true, evaluated));
		engine.evaluate();

		assertEquals(Boolean.TRUE, engine.getResultsMap().get("first"));
		assertEquals(Boolean.TRUE, engine.getResultsMap().get("second"));
		// Each applied action gets its own id.
		assertTrue(!secondAction.getID().equals(((ModelAction) first.getActions().get(0)).getID()));
	}

	/** Without an overlay the model's own constraints are evaluated. */
	@Test
	public void modelConstraintsRunWithoutAnOverlay() throws Exception {
		// A fresh copy of the example model, so the added constraint does not reach the shared
		// model; the shared snapshot is still used.
		EcoModel own = new EcoModel();
		own = (EcoModel) own.getReader().read(new FileReader("example/host.xml"), own);
		own.addConstraint(new ModelConstraint("named", "http://www.motive.com/contexts/Default", "script", null,
				"return %example:host/1/1% == \"example-42\";", null));
		ConstraintResultBuilder builder = new ConstraintResultBuilder(true, new EvaluatedModel(own, snapshot, null, DiscoverModel.APPLICATION));
		// A null overlay makes the engine evaluate the model's own constraints.
		new ConstraintManager().newEngine(own, null, snapshot, builder).evaluate();
		assertEquals("true", builder.getEvaluationResult().getValue("named"));
	}
}
