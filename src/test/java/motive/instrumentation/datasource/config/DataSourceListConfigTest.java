/*
 * Checks two programs that read data source configurations from the glossary that DiscoverModel
 * stores once before any test. The first test loads LocalFacts by name into a DataSourceListConfig
 * instance and checks its printed driver configuration, then takes an instance from
 * getInstance(true) and expects both Ecosystem and LocalFacts among its names. The second test
 * runs the main of the ecosystem program and watches the names list of its singleton grow, first
 * with one data source and then with all of them.
 */
package motive.instrumentation.datasource.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import motive.example.DiscoverModel;

import org.junit.BeforeClass;
import org.junit.Test;

/** The two DataSourceListConfig programs on the default glossary plus the example's. */
public class DataSourceListConfigTest {

    static final String ECOSYSTEM = "http://www.motive.com/contexts/Default/Ecosystem";
    static final String LOCAL_FACTS = "http://www.motive.com/contexts/Default/LocalFacts";

    @BeforeClass
    public static void storeExampleGlossary() throws Exception {
        DiscoverModel.storeGlossary();
    }

    @Test
    public void configurationOfOneDataSourceAndOfAll() throws Exception {
        DataSourceListConfig config = DataSourceListConfig.getInstance(false);
        config.loadDataSource(LOCAL_FACTS);
        // String.valueOf turns a missing configuration into "null", so the assertion below fails
        // and shows that text rather than throwing a NullPointerException.
        String printed = String.valueOf(config.getDriverConfig(LOCAL_FACTS));
        assertTrue(printed, printed.contains("driverImplementationLanguage=java\ndriverClass=motive.ecosystem.instrumentation.GenericJavaDriver")
                && printed.contains("methods=implementations={getSystemProperty=motive.example.SystemPropertyMethod}"
                        + " parameters={getSystemProperty={name=http://www.motive.com/contexts/Default/String}}"));

        config = DataSourceListConfig.getInstance(true);
        assertTrue(Arrays.asList(config.getDataSourcesNames()).containsAll(Arrays.asList(ECOSYSTEM, LOCAL_FACTS)));
        assertTrue(String.valueOf(config.getDriverConfig(ECOSYSTEM)).startsWith("dataSourceName=" + ECOSYSTEM + "\n"));
    }

    /** The old program prints nothing: what it loaded is seen in its singleton. */
    @Test
    public void oldProgramLoadsTheNamedDataSourceOrAll() {
        motive.ecosystem.instrumentation.datasourceconfig.DataSourceListConfig old =
                motive.ecosystem.instrumentation.datasourceconfig.DataSourceListConfig.getInstance(false);
        // The singleton may already hold names loaded earlier in this JVM, so only the names added
        // after this count are checked.
        int before = old.getDataSourcesNames().length;
        motive.ecosystem.instrumentation.datasourceconfig.DataSourceListConfig.main(new String[] { LOCAL_FACTS });
        List loaded = Arrays.asList(old.getDataSourcesNames());
        // Loading by name must not also bring in Ecosystem. LocalFacts may already be among the
        // earlier names, so its load is checked through its driver class instead.
        assertFalse(loaded.subList(before, loaded.size()).contains(ECOSYSTEM));
        assertEquals("motive.ecosystem.instrumentation.GenericJavaDriver", old.getDriverClassName(LOCAL_FACTS));

        // The count is taken again so that only the names added by the "all" run are checked.
        before = loaded.size();
        motive.ecosystem.instrumentation.datasourceconfig.DataSourceListConfig.main(new String[] { "all" });
        loaded = Arrays.asList(old.getDataSourcesNames());
        assertTrue(loaded.subList(before, loaded.size()).containsAll(Arrays.asList(ECOSYSTEM, LOCAL_FACTS)));
    }
}
