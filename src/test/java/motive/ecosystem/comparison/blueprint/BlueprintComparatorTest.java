/*
 * Tests the blueprint comparator on two hand-built snapshots of the example model. Before each
 * test, four properties are flagged for comparison and values are put into both blueprints. Disk
 * values carry the cluster and context ids that discovery would give each disk. The tests then
 * read per-component and per-property states from the comparison result. They cover an unfiltered
 * run, a run with a component-type filter, and a run against a second blueprint marked with an
 * older release.
 */
package motive.ecosystem.comparison.blueprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.FileReader;

import motive.ecosystem.Component;
import motive.ecosystem.ComponentType;
import motive.ecosystem.EcoModel;
import motive.ecosystem.ModelProperty;
import motive.ecosystem.Snapshot;
import motive.ecosystem.SnapshotValue;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.utilities.ModelUtilities;

import org.junit.Before;
import org.junit.Test;

/**
 * Two blueprints of the example model (example/host.xml) compared through BlueprintComparator:
 * Host.name differs, Host.operatingSystem is equal, Host.label is only in the first, and the
 * clustered Disk.name is equal for disk sda and differs for disk sdb.
 */
public class BlueprintComparatorTest {

    /**
     * Ids ending in /0 name the Host and Disk components, which are passed to
     * getComponentDifference. The others name properties of those components.
     */
    private static final String HOST = "example:host/1/0", NAME = "example:host/1/1", OS = "example:host/1/2",
            LABEL = "example:host/1/3", DISK = "example:disk/2/0", DISK_NAME = "example:disk/2/1";

    private EcoModel model;
    private Snapshot first = new Snapshot(), second = new Snapshot();

    @Before
    public void readTheModelAndBuildTheBlueprints() throws Exception {
        model = new EcoModel();
        model = (EcoModel) model.getReader().read(new FileReader("example/host.xml"), model);
        // host.xml leaves out isUsedForComparison, which the reader takes as false.
        String[] compared = { NAME, OS, LABEL, DISK_NAME };
        // Each compared property is flagged, which the expectations below rely on. Without the
        // flag the reader's default of false applies.
        for (int i = 0; i < compared.length; i++)
            ((ModelProperty) model.getElementWithID(compared[i])).setUsedForComparison(true);
        // The host values give the three plain cases: NAME differs (42 vs 43), OS is equal, and
        // LABEL is put only into the first blueprint.
        put(first, NAME, null, "example-42");
        put(second, NAME, null, "example-43");
        put(first, OS, null, "Linux");
        put(second, OS, null, "Linux");
        put(first, LABEL, null, "example-42 on Linux");
        // The disk values are keyed per disk: sda is equal in both blueprints, while sdb reads
        // "disk sdb" against "disk sdX".
        put(first, DISK_NAME, "sda", "disk sda");
        put(second, DISK_NAME, "sda", "disk sda");
        put(first, DISK_NAME, "sdb", "disk sdb");
        put(second, DISK_NAME, "sdb", "disk sdX");
    }

    /** A value; a disk's value with the cluster id the discovery engine gives that disk. */
    private static void put(Snapshot blueprint, String id, String disk, String value) {
        SnapshotValue v = new SnapshotValue(id);
        v.setValue(value);
        if (disk != null) {
            // The cluster id is derived from the Disk component id and the disk's name, so the
            // same disk gets the same id in both blueprints and the two values are paired.
            v.setClusterId(ModelUtilities.getClusterId(DISK, disk));
            v.setContextId(disk);
        }
        blueprint.addValue(v);
    }

    @Test
    public void comparisonReportsDifferingEqualAndMissingValuesPerCluster() {
        // A null fourth argument means no filter, unlike the "type=Default" run below.
        BlueprintComparisonResult result = new BlueprintComparator(model, first, second, null).compare();

        // Host values carry no cluster id, so the host's difference is looked up with null.
        ModelElementDifference host = result.getComponentDifference(HOST, null);
        PropertyValueDifference name = host.getPropertyValueDifference(NAME);
        assertEquals(BlueprintComparator.NOT_EQUAL, name.getState());
        assertEquals("example-42", name.getFirstValue().getValue());
        assertEquals("example-43", name.getSecondValue().getValue());
        assertEquals(BlueprintComparator.EQUAL, host.getPropertyValueDifference(OS).getState());
        assertEquals(BlueprintComparator.DOES_NOT_EXIST_SECOND, host.getPropertyValueDifference(LABEL).getState());
        // One differing property (NAME) makes the whole host NOT_EQUAL, even though OS is equal.
        assertEquals(BlueprintComparator.NOT_EQUAL, host.getState());

        assertEquals(BlueprintComparator.EQUAL,
                result.getComponentDifference(DISK, ModelUtilities.getClusterId(DISK, "sda")).getState());
        ModelElementDifference sdb = result.getComponentDifference(DISK, ModelUtilities.getClusterId(DISK, "sdb"));
        assertEquals(BlueprintComparator.NOT_EQUAL, sdb.getState());
        // The context id set on the values ("sdb") is reported on the component difference so a
        // reader can tell which disk it is.
        assertEquals("sdb", sdb.getContextId());
        assertEquals("disk sdX", sdb.getPropertyValueDifference(DISK_NAME).getSecondValue().getValue());
    }

    @Test
    public void typeFilterDropsThePropertiesOfComponentsOfAnotherType() throws Exception {
        // The Storage type is saved through the glossary's component-type service before the Disk
        // component is switched to it.
        ComponentType storage = new ComponentType("Storage", "http://www.motive.com/contexts/Default");
        EcoServicesManager.getInstance().getComponentTypeService("domain.ecosystem.glossary").saveComponentType(storage);
        ((Component) model.getElementWithID(DISK)).setType(storage);

        // The filter keeps only components of the Default type; Disk is now Storage, so its
        // properties drop out.
        BlueprintComparisonResult result = new BlueprintComparator(model, first, second, "type=Default").compare();

        // No disk differences are left, while the host still has its single difference.
        assertEquals(0, result.getComponentDifference(DISK).length);
        assertEquals(1, result.getComponentDifference(HOST).length);
        ModelElementDifference host = result.getComponentDifference(HOST, null);
        // DISK_NAME is not moved under the host either; the host keeps only its own properties,
        // such as NAME.
        assertNull(host.getPropertyValueDifference(DISK_NAME));
        assertEquals("example-43", host.getPropertyValueDifference(NAME).getSecondValue().getValue());
    }

    @Test
    public void anOlderSecondBlueprintIsMatchedByClusterIdsComputedFromTheContexts() {
        // The first blueprint is marked release 3.0 and the second 2.5, so the second is the older
        // one.
        first.setReleaseVersion("3.0");
        Snapshot older = new Snapshot();
        older.setReleaseVersion("2.5");
        // A throwaway probe snapshot computes, from the disk's context, the cluster id that a
        // current blueprint assigns. That id is then copied onto the older blueprint's value.
        Snapshot probe = new Snapshot();
        put(probe, DISK_NAME, "sda", "disk sda");
        probe.generateTridentClusterIdsMap();
        String sda = (String) probe.getClustersForValue(DISK_NAME).iterator().next();
        SnapshotValue v = new SnapshotValue(DISK_NAME);
        v.setValue("disk sda");
        v.setClusterId(sda);
        v.setContextId("sda");
        older.addValue(v);

        BlueprintComparisonResult result = new BlueprintComparator(model, first, older, null).compare();

        // The result finds the sda disk under the probe-computed id and reports it EQUAL, so the
        // values from both releases were paired.
        assertEquals(BlueprintComparator.EQUAL, result.getComponentDifference(DISK, sda).getState());
    }
}
