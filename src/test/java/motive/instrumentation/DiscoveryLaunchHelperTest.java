/*
 * Runs discovery of the example model end to end through DiscoveryLaunchHelper.discoverModel, with
 * the example glossary stored once for the class. The values and errorTypes helpers flatten a
 * snapshot into maps keyed by property id, so the assertions need no cluster ids. The tests cover
 * the example's scripted and data-source values, skipping an empty cluster instance, running on a
 * work manager handed to InstrumentationExecutive, and cancelling a running discovery from another
 * thread.
 */
package motive.instrumentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.motive.smp.appserveradapter.ThreadPoolWorkManager;

import commonj.work.Work;
import commonj.work.WorkItem;

import motive.ecosystem.EcoModel;
import motive.ecosystem.Snapshot;
import motive.ecosystem.SnapshotError;
import motive.ecosystem.SnapshotValue;
import motive.ecosystem.UID;
import motive.example.DiscoverModel;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Discovery through DiscoveryLaunchHelper, as a host calls it, on the example model and data
 * source (example/) and on the test database.
 */
public class DiscoveryLaunchHelperTest {

    @BeforeClass
    public static void storeTheExampleGlossary() throws Exception {
        DiscoverModel.storeGlossary();
    }

    /**
     * The reader fills the model passed in, and its return value is the result.
     */
    private static EcoModel read(Reader reader) throws Exception {
        EcoModel model = new EcoModel();
        return (EcoModel) model.getReader().read(reader, model);
    }

    private static Snapshot discover(EcoModel model) throws Exception {
        // Uses a new id for each discovery and the JVM's system properties; the other arguments
        // are null.
        return DiscoveryLaunchHelper.discoverModel(model, UID.newID(), null, System.getProperties(), null, null);
    }

    /** Values by property id; the values of a cluster's instances sorted in a list. */
    private static Map values(Snapshot snapshot) {
        Map values = new HashMap();
        for (Iterator it = snapshot.getAllValues().iterator(); it.hasNext();) {
            SnapshotValue v = (SnapshotValue) it.next();
            // A value outside any cluster is stored as is and replaces any earlier value for the
            // same id.
            if (!v.hasClusterId()) {
                values.put(v.getModelReferenceId(), v.getValue());
                continue;
            }
            // Values of cluster instances collect in one list per id, sorted after each add so the
            // result does not depend on discovery order: "disk sdc" then "disk sda" ends as ["disk
            // sda", "disk sdc"].
            List instances = (List) values.get(v.getModelReferenceId());
            if (instances == null)
                values.put(v.getModelReferenceId(), instances = new ArrayList());
            instances.add(v.getValue());
            Collections.sort(instances);
        }
        return values;
    }

    private static Map errorTypes(Snapshot snapshot) {
        Map errors = new HashMap();
        for (Iterator it = snapshot.getAllErrors().iterator(); it.hasNext();) {
            SnapshotError e = (SnapshotError) it.next();
            // One error type per property; a later error for the same id replaces the earlier one.
            errors.put(e.getModelReferenceId(), e.getErrorType());
        }
        return errors;
    }

    @Test
    public void theExampleModelIsDiscoveredByItsScriptsAndSavedAsItsLatestBlueprint() throws Exception {
        EcoModel model = read(new FileReader("example/host.xml"));
        Snapshot snapshot = discover(model);

        Map values = values(snapshot);
        // A value set directly by the model's script.
        assertEquals("example-42", values.get("example:host/1/1"));
        // a data source method run by DatasourceMgr on the example's java driver
        assertEquals(System.getProperty("os.name"), values.get("example:host/1/2"));
        // a property that depends on the two above
        assertEquals("example-42 on " + System.getProperty("os.name"), values.get("example:host/1/3"));
        // one value per cluster instance
        assertEquals(Arrays.asList(new String[] { "disk sda", "disk sdb", "disk sdc" }), values.get("example:disk/2/1"));
        // the option whose selector is true, and only that one
        assertEquals("1 Gbit/s", values.get("example:wired/4/1"));
        // The unselected option has no entry at all, not even a null.
        assertTrue(!values.containsKey("example:wireless/5/1"));

        Map errors = errorTypes(snapshot);
        // The script of property 4 fails, and property 5 prompts, which server discovery cannot
        // answer, so it is recorded as a prompt error.
        assertEquals(SnapshotError.PROPERTY_DISCOVERY_ERROR, errors.get("example:host/1/4"));
        assertEquals(SnapshotError.SERVER_DISCOVERY_PROMPT_ERROR, errors.get("example:host/1/5"));
        // Exactly these two errors, so no other property failed.
        assertEquals(2, errors.size());

        // The snapshot just taken is saved and found again as the model's latest blueprint.
        Snapshot latest = DiscoveryLaunchHelper.findLatestBlueprintsForModel(model);
        assertEquals(snapshot.getID(), latest.getID());
        assertEquals("example-42", latest.getValue("example:host/1/1"));
    }

    @Test
    public void aClusterInstanceWithAnEmptyContextIsSkippedAndTheOthersDiscovered() throws Exception {
        String xml = new String(Files.readAllBytes(Paths.get("example/host.xml")), "UTF-8");
        // another model version: compiled scripts are cached under the model's id
        xml = xml.replace("id=\"example-host-1\"", "id=\"example-host-2\"")
                .replace("return [\"sda\", \"sdb\", \"sdc\"];", "return [\"sda\", \"\", \"sdc\"];");
        Snapshot snapshot = discover(read(new StringReader(xml)));
        // The instance with the empty context yields no value, and the other two still do.
        assertEquals(Arrays.asList(new String[] { "disk sda", "disk sdc" }), values(snapshot).get("example:disk/2/1"));
    }

    @Test
    public void theWorkManagerHandedToTheExecutiveRunsTheEngine() throws Exception {
        // A one-element array, so the anonymous subclass can count into it.
        final int[] scheduled = { 0 };
        // Every schedule call through this pool is counted and then passed on to the real pool.
        InstrumentationExecutive.setWorkManager(new ThreadPoolWorkManager() {
            public WorkItem schedule(Work work) {
                scheduled[0]++;
                return super.schedule(work);
            }
        });
        Snapshot snapshot = discover(read(new FileReader("example/host.xml")));
        assertEquals("example-42", values(snapshot).get("example:host/1/1"));
        // At least one piece of work went through the pool handed to the executive.
        assertTrue(scheduled[0] > 0);
    }

    @Test(timeout = 60000)
    public void aCancelStopsTheRunningDiscovery() throws Exception {
        // The slow model is read from the test classpath, not from example/.
        EcoModel model = read(new InputStreamReader(getClass().getResourceAsStream("/discovery/slow.xml")));
        // Cleared so the canceller waits for this run to set the property again.
        System.clearProperty("slow.started");
        Thread canceller = new Thread() {
            public void run() {
                // Polls every 20 ms until the property appears; an interrupt ends the thread
                // without cancelling.
                while (System.getProperty("slow.started") == null) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                // cancelDiscovery is static, so it reaches the discovery running on the test
                // thread.
                DiscoveryLaunchHelper.cancelDiscovery();
            }
        };
        canceller.start();
        Snapshot snapshot = discover(model);
        canceller.join();

        // the running script's value is dropped and the next property never runs
        assertTrue(values(snapshot).containsKey("slow:c/1/1"));
        assertNull(values(snapshot).get("slow:c/1/1"));
        assertNull(values(snapshot).get("slow:c/1/2"));
    }
}
