/*
 * Writes a snapshot with one state of a nested cluster instance and checks the parentClusterId
 * attribute in the XML.
 */
package motive.ecosystem.xml;

import static org.junit.Assert.assertTrue;

import motive.ecosystem.Snapshot;
import motive.ecosystem.SnapshotState;

import org.junit.Test;

public class SnapshotStateXmlTest {

    /** A state of a nested cluster instance ("parent|child") names its parent instance. */
    @Test
    public void nestedClusterStateIsWrittenWithItsParentClusterId() throws Exception {
        Snapshot snapshot = new Snapshot("discovered", null, "example-host-1");
        // The cluster id joins the parent and child instance ids with "|", and the writer gives
        // the part before the bar as the parent.
        snapshot.addState(new SnapshotState("example:part/6/0", 2, "example:disk/2/0:113712|example:part/6/0:3521", "sda|p1"));
        String xml = SnapshotWriter.newInstance().write(snapshot);
        assertTrue(xml, xml.contains("parentClusterId=\"example:disk/2/0:113712\""));
    }
}
