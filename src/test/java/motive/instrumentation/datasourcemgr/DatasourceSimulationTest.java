package motive.instrumentation.datasourcemgr;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import motive.ecosystem.DataSource;
import motive.ecosystem.instrumentation.DatasourceMethod;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.services.IDataSourceService;
import motive.ecosystem.xml.EcoGlossaryReader;
import motive.example.DiscoverModel;

import org.junit.Test;

/**
 * Data source calls through DatasourceMgr: a method class found in a data source's own jar, and
 * record and playback of data source calls (-DdsSimulatorMode=record|playback) on the example's
 * data source. DatasourceMgr reads the system property once, when the class loads, into the
 * static dsSimulatorMode; this test sets that field (it is in the same package) and puts back the
 * property's value afterwards, so other tests of the JVM run without simulation.
 */
public class DatasourceSimulationTest {

    private static final String LOCAL_FACTS = "http://www.motive.com/contexts/Default/LocalFacts";
    private static final String OWN_JAR = "http://www.motive.com/contexts/Test/OwnJar";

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

    @Test
    public void aMethodClassOnlyInTheDataSourcesOwnJarIsFound() throws Throwable {
        // ownjar.Answer is compiled to /OwnJar/ownjar/Answer.class, where the classpath does not
        // find it, and packed into the jar that /OwnJar/DS-META-INF/manifest.txt lists
        URL glossary = getClass().getResource("/glossary/ownjar.xml");
        File dsDir = new File(new File(glossary.toURI()).getParentFile().getParentFile(), "OwnJar");
        new File(dsDir, "DS-META-INF").mkdirs();
        File source = new File(dsDir, "Answer.java");
        Files.write(source.toPath(), Arrays.asList("package ownjar; public class Answer implements motive.ecosystem.instrumentation.DatasourceMethod {",
                "public Object execute(java.util.Map c, java.util.Map p) { return \"from its own jar\"; } }"));
        String mainClasses = new File(DatasourceMethod.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", mainClasses, "-d", dsDir.getPath(), source.getPath()));
        JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(dsDir, "ownjar.jar")));
        jar.putNextEntry(new JarEntry("ownjar/Answer.class"));
        jar.write(Files.readAllBytes(new File(dsDir, "ownjar/Answer.class").toPath()));
        jar.close();
        Files.write(new File(dsDir, "DS-META-INF/manifest.txt").toPath(), Arrays.asList("OwnJar/ownjar.jar"));

        IDataSourceService dataSources = EcoServicesManager.getInstance().getDataSourceService("domain.ecosystem.glossary");
        if (dataSources.findDataSourceByKey(OWN_JAR) == null) {
            InputStream in = glossary.openStream();
            try {
                dataSources.saveDataSource((DataSource) ((Collection) EcoGlossaryReader.newInstance(DataSource.class).read(in)).iterator().next());
            } finally {
                in.close();
            }
        }
        assertEquals("from its own jar", DatasourceMgr.execute(OWN_JAR, new HashMap(), "answer", new HashMap()));
    }

    @Test
    public void aDetectionScriptKeepsTheTextAroundAnUnconfiguredCall() throws Exception {
        DiscoverModel.storeGlossary();
        Map dsMap = new HashMap();
        dsMap.put("Name", LOCAL_FACTS);
        assertEquals("var n = 1; parseInt(n); n = 2;",
                new ScriptTransformer().transformDetectionScript("var n = 1; parseInt(n); n = 2;", dsMap, new HashMap(), null, "r"));
    }

    @Test
    public void twoCallsInADetectionScriptAreTransformedOneByOne() throws Exception {
        DiscoverModel.storeGlossary();
        Map dsMap = new HashMap();
        dsMap.put("Name", LOCAL_FACTS);
        String script = new ScriptTransformer().transformDetectionScript("getSystemProperty(name); getSystemProperty(name);", dsMap, new HashMap(), null, "r");
        assertEquals(script, 2, script.split("DatasourceMgr.execute\\(").length - 1);
    }
}
