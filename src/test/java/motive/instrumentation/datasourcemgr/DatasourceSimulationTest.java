package motive.instrumentation.datasourcemgr;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import motive.example.DiscoverModel;

import org.junit.Test;

/**
 * Record and playback of data source calls (-DdsSimulatorMode=record|playback) on the example's
 * data source. DatasourceMgr reads the system property once, when the class loads, into the
 * static dsSimulatorMode; this test sets that field (it is in the same package) and puts back the
 * property's value afterwards, so other tests of the JVM run without simulation.
 */
public class DatasourceSimulationTest {

    private static final String LOCAL_FACTS = "http://www.motive.com/contexts/Default/LocalFacts";

    @Test
    public void aRecordedCallIsPlayedBackWithoutTheDriver() throws Throwable {
        DiscoverModel.storeGlossary();
        Map parameters = new HashMap();
        parameters.put("name", "simulation.test.value");
        System.setProperty("simulation.test.value", "recorded");
        try {
            DatasourceMgr.dsSimulatorMode = "record";
            assertEquals("recorded", DatasourceMgr.execute(LOCAL_FACTS, new HashMap(), "getSystemProperty", parameters));

            // the driver would now answer "changed"; playback answers what was recorded
            System.setProperty("simulation.test.value", "changed");
            DatasourceMgr.dsSimulatorMode = "playback";
            assertEquals("recorded", DatasourceMgr.execute(LOCAL_FACTS, new HashMap(), "getSystemProperty", parameters));
            // a call never recorded still reaches the driver
            parameters.put("name", "java.specification.version");
            assertEquals(System.getProperty("java.specification.version"), DatasourceMgr.execute(LOCAL_FACTS, new HashMap(), "getSystemProperty", parameters));
        } finally {
            DatasourceMgr.dsSimulatorMode = System.getProperty("dsSimulatorMode");
            System.clearProperty("simulation.test.value");
        }
    }
}
