/*
 * Exercises what the server does with submitted snapshots of the example model and what it derives
 * from them. The model is saved once under a new id, with an added Network speed property that is
 * the super property of Wired's speed. Snapshots are serialized to XML, as a client sends them,
 * and passed through an aggregating handler that folds them by collection date. Other tests build
 * change requests from a snapshot or from strings, and generate a change script from a parsed
 * discovery script.
 */
package motive.ecosystem.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.FileReader;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import motive.ecosystem.Capability;
import motive.ecosystem.CommandScript;
import motive.ecosystem.EcoModel;
import motive.ecosystem.EcoServiceFacade;
import motive.ecosystem.Method;
import motive.ecosystem.ModelProperty;
import motive.ecosystem.OptionSet;
import motive.ecosystem.Snapshot;
import motive.ecosystem.SnapshotDigest;
import motive.ecosystem.SnapshotDigestLatestItemAlgorithm;
import motive.ecosystem.SnapshotState;
import motive.ecosystem.SnapshotValue;
import motive.ecosystem.UID;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.services.IBlueprintService;
import motive.ecosystem.script.ChangeCommandScriptGenerationException;
import motive.ecosystem.script.ChangeCommandScriptGenerator;
import motive.example.DiscoverModel;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A snapshot of the example model (example/host.xml) submitted as XML, as a client sends it, and
 * what the server derives from a snapshot: change requests and a change command script.
 */
public class SubmissionTest {

    private static final String NAME = "example:host/1/1", LABEL = "example:host/1/3", SPEED = "example:wired/4/1",
            NETWORK_SPEED = "example:network/3/1";

    private static EcoModel model;

    /** The example model under an id of its own, with a speed property on Network above Wired's; stored. */
    @BeforeClass
    public static void storeTheModel() throws Exception {
        DiscoverModel.storeGlossary();
        model = new EcoModel();
        model = (EcoModel) model.getReader().read(new FileReader("example/host.xml"), model);
        // A fresh id keeps this saved model apart from any other stored copy of the example model.
        model.setID(UID.newID());
        OptionSet network = (OptionSet) model.getElementWithID("example:network/3/0");
        ModelProperty wiredSpeed = (ModelProperty) model.getElementWithID(SPEED);
        ModelProperty speed = new ModelProperty(network, NETWORK_SPEED, "speed");
        speed.setDatatype(wiredSpeed.getDatatype());
        network.addProperty(speed);
        // Making Network's speed the super property of Wired's speed is what lets the handler fill
        // NETWORK_SPEED from the selected option's value.
        wiredSpeed.setSuperProperty(speed);
        EcoServiceFacade.getInstance().saveModel(model);
    }

    /**
     * Every snapshot carries a collection date and a name value; folding orders snapshots by that
     * date.
     */
    private static Snapshot snapshot(Date collected, String name) {
        Snapshot snapshot = new Snapshot("submitted", null, model.getID(), model);
        snapshot.setCollectionDate(collected);
        snapshot.setInstrumentationExecutiveId("example client");
        value(snapshot, NAME, name);
        return snapshot;
    }

    private static void value(Snapshot snapshot, String propertyId, Object value) {
        SnapshotValue v = new SnapshotValue(propertyId);
        v.setValueType(0, ((ModelProperty) model.getElementWithID(propertyId)).getDatatype());
        v.setValue(value);
        snapshot.addValue(v);
    }

    /**
     * Serializing to XML and reading it back into a submission goes through the same parsing path
     * a client's upload does.
     */
    private static Snapshot submit(IDiscoverySubmissionHandler handler, Snapshot snapshot) throws Exception {
        DiscoverySubmission submission = new DiscoverySubmission();
        submission.setContentFromReader(new StringReader(snapshot.toXML()));
        return handler.handle(submission);
    }

    @Test
    public void aSubmittedSnapshotIsHandledStoredAndFolded() throws Exception {
        Snapshot first = snapshot(new Date(1000), "example-42\nsecond line");
        value(first, SPEED, "1 Gbit/s");
        first.addState(new SnapshotState("example:wired/4/0", 2, null, null));
        AggregatingDiscoverySubmissionHandler handler =
                AggregatingDiscoverySubmissionHandler.newInstance(SnapshotDigest.newInstance(new SnapshotDigestLatestItemAlgorithm()));

        // A value keeps its line end; the selected option's speed is copied to Network's.
        Snapshot handled = submit(handler, first);
        assertEquals("example-42\nsecond line", handled.getValue(NAME));
        assertEquals("1 Gbit/s", handled.getValue(NETWORK_SPEED));
        // The blueprint service is obtained for the ecostudio domain and used to save and read
        // back the handled snapshot.
        IBlueprintService blueprints = EcoServicesManager.getInstance().getBlueprintService("domain.ecosystem.ecostudio");
        blueprints.saveBlueprint(handled);
        assertEquals("1 Gbit/s", blueprints.findLatestBlueprintForModel(model.getID()).getValue(NETWORK_SPEED));

        // Folded by collection date, not by arrival: the latest value of each property wins.
        submit(handler, snapshot(new Date(3000), "example-44"));
        Snapshot between = snapshot(new Date(2000), "example-43");
        value(between, SPEED, "100 Mbit/s");
        Snapshot folded = submit(handler, between);
        // NAME comes from the 3000 snapshot. SPEED appears only at 1000 and 2000, so the 2000
        // value "100 Mbit/s" is kept.
        assertEquals("example-44", folded.getValue(NAME));
        assertEquals("100 Mbit/s", folded.getValue(NETWORK_SPEED));
    }

    @Test
    public void changeRequestsFromASnapshotAndFromStrings() throws Exception {
        ((ModelProperty) model.getElementWithID(NAME)).setIsChangeable(true);
        ((ModelProperty) model.getElementWithID(LABEL)).setIsChangeable(true);
        Snapshot snapshot = snapshot(new Date(), "example-42");
        value(snapshot, LABEL, "example-42 on Linux");
        value(snapshot, SPEED, "1 Gbit/s");

        Map context = new HashMap();
        context.put(SnapshotChangeRequestGenerator.SNAPSHOT_KEY, snapshot);
        // LABEL is passed in the fourth argument and does not appear as an entry; SPEED is not
        // marked changeable here. That leaves the single NAME entry.
        ChangeRequest request = new SnapshotChangeRequestGenerator().generate(model, context, null, Collections.singleton(LABEL));
        assertEquals(1, request.getEntryCount());
        ChangeRequest.ChangeEntry entry = (ChangeRequest.ChangeEntry) request.getEntries().iterator().next();
        assertEquals(NAME, entry.getPropertyId());
        assertEquals("example-42", entry.getValue().getValue());

        // The string generator reads a map from property id to text and types the value with the
        // property's datatype, here String.
        context.put(StringValueChangeRequestGenerator.VALUES_KEY, Collections.singletonMap(NAME, "example-43"));
        request = new StringValueChangeRequestGenerator().generate(model, context, null, null);
        entry = (ChangeRequest.ChangeEntry) request.getEntries().iterator().next();
        assertEquals("example-43", entry.getValue().getValue());
        assertEquals("http://www.motive.com/contexts/Default/String", entry.getValue().getValueType(0).getKey());
    }

    private static CommandScript script(String text) throws Exception {
        CommandScript script = new CommandScript();
        script.setText(text);
        // parse() runs after setText so the generator receives a parsed script, not only its text.
        script.parse();
        return script;
    }

    /** A setter named after the discovery getter; a method that is no getter and names no change method gives none. */
    @Test
    public void aChangeScriptFromADiscoveryScript() throws Exception {
        Capability.Implementation implementation = new Capability.Implementation();
        // The implementation lists a getter, its matching setter and a method that is not a
        // getter, all for the LocalFacts data source.
        implementation.setDataSourceKey("http://www.motive.com/contexts/Default/LocalFacts");
        for (String name : new String[] { "getSystemProperty", "setSystemProperty", "hostName" }) {
            Method method = new Method(null);
            method.setName(name);
            implementation.addMethod(method);
        }
        Capability capability = new Capability();
        capability.addImplementation(implementation);
        ChangeCommandScriptGenerator generator = new ChangeCommandScriptGenerator();

        CommandScript change = generator.generate(script("getSystemProperty(\"os.name\")"), CommandScript.Key.CHANGE_DISCOVERY,
                Arrays.asList(capability));
        // The getter's arguments are kept, and getTargetValue() is appended as the new value.
        assertEquals("setSystemProperty( \"os.name\", getTargetValue() )", change.getText());
        try {
            // If generation returns at all, the test fails with the produced text; only the
            // expected exception passes.
            fail(generator.generate(script("hostName()"), CommandScript.Key.CHANGE_DISCOVERY, Arrays.asList(capability)).getText());
        } catch (ChangeCommandScriptGenerationException expected) {
        }
    }
}
