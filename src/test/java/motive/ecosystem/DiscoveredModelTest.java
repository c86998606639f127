/*
 * Builds a discovery snapshot by hand for the example host model and checks what DiscoveredModel
 * derives from it: which components count as discovered, which Network option is resolved, and
 * which constraints stay relevant. The value helper adds a typed value for a property, with a
 * cluster id and a context when given one, and names turns elements into a set of names so the
 * comparison does not depend on order.
 */
package motive.ecosystem;

import static org.junit.Assert.assertEquals;

import java.io.FileReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import motive.ecosystem.utilities.ModelUtilities;

import org.junit.Test;

/**
 * The example model (example/host.xml) seen through a snapshot as its discovery leaves it: the
 * Host's values, one Disk value per cluster instance, the value of the Network option whose
 * selector held (Wired) and that option's state. Reading the model asks the repository for a
 * version.
 */
public class DiscoveredModelTest {

    private static void value(Snapshot snapshot, EcoModel model, String propertyId, Object value, String context) {
        // The value's type comes from the property's datatype in the model. With a context, the
        // cluster id is derived from the id of the property's owning element and that context, so
        // each of sda, sdb and sdc gets its own Disk cluster.
        ModelProperty property = (ModelProperty) model.getElementWithID(propertyId);
        SnapshotValue v = new SnapshotValue(propertyId);
        v.setValueType(0, property.getDatatype());
        v.setValue(value);
        if (context != null) {
            v.setClusterId(ModelUtilities.getClusterId(property.getModelElement().getID(), context));
            v.setContextId(context);
        }
        snapshot.addValue(v);
    }

    private static Set names(Iterator components) {
        Set names = new HashSet();
        while (components.hasNext())
            names.add(((ModelElement) components.next()).getName());
        return names;
    }

    @Test
    public void discoveredComponentsTheSelectedOptionAndItsConstraints() throws Exception {
        EcoModel model = new EcoModel();
        model = (EcoModel) model.getReader().read(new FileReader("example/host.xml"), model);
        // Host, Wired and Wireless each get one constraint whose id is the element id plus /check,
        // so the relevant constraints can be checked by id.
        for (String id : new String[] { "example:host/1/0", "example:wired/4/0", "example:wireless/5/0" })
            ((Component) model.getElementWithID(id)).addConstraint(new ModelConstraint(id + "/check"));

        Snapshot snapshot = new Snapshot("discovered", null, model.getID(), model);
        value(snapshot, model, "example:host/1/1", "example-42", null);
        value(snapshot, model, "example:host/1/4", null, null);
        for (String disk : new String[] { "sda", "sdb", "sdc" })
            value(snapshot, model, "example:disk/2/1", "disk " + disk, disk);
        value(snapshot, model, "example:wired/4/1", "1 Gbit/s", null);
        // Only Wired gets a state and a value, so Wireless has neither in the snapshot.
        snapshot.addState(new SnapshotState("example:wired/4/0", 2, null, null));

        IDiscoveredModel discovered = DiscoveredModel.newInstance(model, snapshot);
        // Wireless is expected to be missing, since the snapshot holds nothing for it.
        assertEquals(new HashSet(Arrays.asList("Host", "Disk", "Wired")), names(discovered.getDiscoveredComponents().iterator()));
        OptionSet network = (OptionSet) model.getElementWithID("example:network/3/0");
        assertEquals("Wired", discovered.resolveNonClusteredOptionSet(network).getName());
        // The constraint of Wireless is expected to drop out, while those of Host and Wired
        // remain.
        assertEquals(new HashSet(Arrays.asList("example:host/1/0/check", "example:wired/4/0/check")),
                new HashSet(discovered.getRelevantConstraints()));
    }
}
