package motive.ecosystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.HashMap;

import motive.ecosystem.comparison.blueprint.BlueprintComparator;
import motive.ecosystem.evaluation.EvaluatedActionParameter;
import motive.ecosystem.evaluation.EvaluatedOverlayResult;
import motive.ecosystem.serviceinvocation.EcoServicesManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The programs of the library: BlueprintComparator.main on the files it reads from the working
 * directory, and the map round trip of the EvaluatedActionParameter and EvaluatedOverlayResult mains.
 */
public class ProgramMainsTest {

    /** UID.main: a thousand threads make a thousand ids each; the output counts them and reports no duplicate. */
    @Test(timeout = 60000)
    public void uidMainMakesAMillionDistinctIds() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            UID.main(new String[0]);
            while (!printed.toString().contains("Processed 1000000 IDs"))
                Thread.sleep(100);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString(), !printed.toString().contains("Duplicate"));
    }

    /** The component whose clusters BlueprintComparator.main's fixed map pairs. */
    private static final String CLUSTERED = "motv:motive.com/1119028644944/-928192204", DISK_NAME = "example:disk/2/1";

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * The example model with Disk renamed to the map's component, and one blueprint read for both
     * sides: the map pairs clusters -284480341 (equal value) and -1108795371 (other value) with
     * 1265739980, which itself is not in the map and is not evaluated.
     */
    @Test
    public void blueprintComparatorMainComparesTheMappedClustersOfTheFilesInItsWorkingDirectory() throws Exception {
        File c = dir.newFolder("c:");
        String model = new String(Files.readAllBytes(Paths.get("example/host.xml")), "UTF-8")
                .replace("example:disk/2/0", CLUSTERED).replace("<namespace/>", "<namespace/><isUsedForComparison>true</isUsedForComparison>");
        Files.write(new File(c, "testModel.xml").toPath(), model.getBytes("UTF-8"));
        Snapshot blueprint = new Snapshot("reference", UID.newID(), "example-host-1");
        blueprint.setCollectionDate(new Date());
        blueprint.setInstrumentationExecutiveId("DefaultInstrumentation");
        put(blueprint, "-284480341", "disk sda");
        put(blueprint, "1265739980", "disk sda");
        put(blueprint, "-1108795371", "disk sdc");
        Files.write(new File(c, "referenceSnapshot.xml").toPath(), blueprint.toXML().getBytes("UTF-8"));

        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Dhibernate.connection.url=" + System.getProperty("hibernate.connection.url", "jdbc:postgresql://localhost:5432/ecosystem"),
                "-cp", System.getProperty("java.class.path"), BlueprintComparator.class.getName());
        Process p = pb.directory(dir.getRoot()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
        assertEquals(out, 0, p.waitFor());
        assertTrue(out, out.contains("ELEM=Disk - " + CLUSTERED + ":1265739980 - 0"));
        assertTrue(out, out.contains("ELEM=Disk - " + CLUSTERED + ":-1108795371 - 2\n\tPROP=name - 2 " + DISK_NAME + "\n\t\tdisk sdc\n\t\tdisk sda"));
        assertTrue(out, out.contains("Equals = 1\nNot Equals = 1\nExist first = 0\nExist second = 0\nEnding..."));
    }

    private static void put(Snapshot blueprint, String cluster, String value) {
        SnapshotValue v = new SnapshotValue(DISK_NAME);
        v.setValueType(0, (PropertyDatatype) EcoServicesManager.getInstance().getPropertyDatatypeService("domain.ecosystem.glossary").getDefaultTerm());
        v.setValue(value);
        v.setClusterId(CLUSTERED + ":" + cluster);
        blueprint.addValue(v);
    }

    /** The XML that setValue wrote, set again, reads back as the map (a fresh result has no cached value). */
    @Test
    public void aMapSetAsValueIsReadBackFromItsXml() {
        HashMap map = new HashMap();
        map.put("1", "Ciao1");
        map.put("2", "Ciao2");
        EvaluatedActionParameter parameter = new EvaluatedActionParameter();
        parameter.setValue(map);
        String xml = parameter.getSerializedValue();
        parameter.setSerializedValue(xml);
        assertEquals(map, parameter.getValue());

        EvaluatedOverlayResult result = new EvaluatedOverlayResult();
        result.setValue(map);
        EvaluatedOverlayResult reread = new EvaluatedOverlayResult();
        reread.setSerializedValue(result.getSerializedValue());
        assertEquals(map, reread.getValue());
    }
}
