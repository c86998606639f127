/*
 * Checks that the password tools produce text the data source manager decrypts on its way to the
 * driver. The vault data source and capability are read from a glossary resource and stored once
 * for the class. DatasourceMgr.execute then runs the ConnectionValue method with a one-entry
 * connection map, so each test sees what a single named parameter held when it reached the driver.
 * The tests cover the command-line encrypter, the properties-file encrypter, and the flags a
 * masked parameter takes from an encrypted, hidden property template it is bound to.
 */
package motive.ecosystem.servicemgmt.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import motive.ecosystem.Capability;
import motive.ecosystem.Component;
import motive.ecosystem.DataSource;
import motive.ecosystem.ModelProperty;
import motive.ecosystem.PropertyTemplate;
import motive.ecosystem.instrumentation.DatasourceMethod;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.services.ICapabilityService;
import motive.ecosystem.services.IDataSourceService;
import motive.ecosystem.xml.EcoGlossaryReader;
import motive.instrumentation.datasourcemgr.DatasourceMgr;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The password programs' output read back by the data source manager. The vault of
 * glossary/vault.xml has a masked connection parameter "password" and an unmasked "user", and
 * its method hands back the connection value it is named, as the driver received it.
 */
public class PasswordEncryptionTest {

    /**
     * Key of both the vault data source and the vault capability; every repository lookup and
     * DatasourceMgr call below uses it.
     */
    static final String VAULT = "http://www.motive.com/contexts/Test/Vault";

    /**
     * Returns the connection entry whose name is passed as the "name" method parameter, so a test
     * reads back exactly one connection value.
     */
    public static class ConnectionValue implements DatasourceMethod {
        public Object execute(Map connection, Map parameters) {
            return connection.get(parameters.get("name"));
        }
    }

    @BeforeClass
    public static void storeVault() throws Exception {
        IDataSourceService dataSources = EcoServicesManager.getInstance().getDataSourceService("domain.ecosystem.glossary");
        // Saved only when absent, so running the class again does not store the vault twice; the
        // capability below is handled the same way.
        if (dataSources.findDataSourceByKey(VAULT) == null)
            dataSources.saveDataSource((DataSource) read(DataSource.class));
        ICapabilityService capabilities = EcoServicesManager.getInstance().getCapabilityService("domain.ecosystem.glossary");
        if (capabilities.findCapabilityByKey(VAULT) == null)
            capabilities.saveCapability((Capability) read(Capability.class));
    }

    /**
     * Parses the whole vault resource with a glossary reader for the given term class and returns
     * the first term read. The stream is closed even when parsing fails.
     */
    private static Object read(Class termClass) throws Exception {
        InputStream in = PasswordEncryptionTest.class.getResourceAsStream("/glossary/vault.xml");
        try {
            return ((Collection) EcoGlossaryReader.newInstance(termClass).read(in)).iterator().next();
        } finally {
            in.close();
        }
    }

    /**
     * Runs getConnectionValue on the vault with a connection holding only this parameter. It
     * returns the value the driver side received for that parameter, after any decryption by the
     * manager.
     */
    private static Object driverGets(String parameter, String value) throws Throwable {
        return DatasourceMgr.execute(VAULT, Collections.singletonMap(parameter, value), "getConnectionValue",
                Collections.singletonMap("name", parameter));
    }

    @Test
    public void cliPasswordReachesTheDriverDecryptedInAMaskedParameterOnly() throws Throwable {
        String printed = new PasswordEncrypterCLI().encryptPassword("s3cret");

        // The printed text must not contain the plain password anywhere.
        assertFalse(printed.contains("s3cret"));
        // Masked parameter: the manager decrypts the printed text before the driver sees it.
        assertEquals("s3cret", driverGets("password", printed));
        // Unmasked parameter: the same encrypted text passes through unchanged.
        assertEquals(printed, driverGets("user", printed));
    }

    @Test
    public void parmsEncrypterRewritesOnlyTheMaskedUnencryptedValue() throws Throwable {
        File file = File.createTempFile("connectionParams", ".properties");
        file.deleteOnExit();
        // Only the third entry should change: user is not masked, and Other.password carries a
        // prefix other than the vault's.
        Files.write(file.toPath(), Arrays.asList("# vault", "Vault.user=admin", "Vault.password=s3cret", "Other.password=plain"));

        // encryptParams returns null here and rewrites the file in place.
        assertNull(ConnectionParmsEncrypter.encryptParams(file.getPath()));
        List lines = Files.readAllLines(file.toPath());
        // The password entry has index 2; cutting off its prefix leaves the stored value.
        String password = ((String) lines.get(2)).substring("Vault.password=".length());
        // The comment, the order and every other entry are kept exactly as written.
        assertEquals(Arrays.asList("# vault", "Vault.user=admin", "Vault.password=" + password, "Other.password=plain"), lines);
        // Encrypted values are written with the {SMP_PBE} prefix, which the second run below
        // relies on to leave the value alone.
        assertTrue(password.startsWith("{SMP_PBE}"));
        // The rewritten value decrypts back to the original password when it reaches the driver.
        assertEquals("s3cret", driverGets("password", password));

        // Already encrypted: a second run leaves the file as it is.
        assertNull(ConnectionParmsEncrypter.encryptParams(file.getPath()));
        assertEquals(lines, Files.readAllLines(file.toPath()));
    }

    @Test
    public void maskedParameterBoundToAnEncryptedHiddenTemplateGivesAnEncryptedHiddenProperty() throws Exception {
        // The template is marked encrypted and not to be shown, then stored so the binding below
        // can find it by its key.
        PropertyTemplate secret = new PropertyTemplate("Secret", "http://www.motive.com/contexts/Test", null);
        secret.setIsEncrypted(true);
        secret.setIsDontShow(true);
        EcoServicesManager.getInstance().getPropertyTemplateService("domain.ecosystem.glossary").savePropertyTemplate(secret);
        Capability vault = (Capability) read(Capability.class);
        ((Capability.Implementation) vault.getImplementations().get(0)).bind(VAULT + "/password", secret.getKey());
        Component host = new Component("Host");
        // apply creates the host's properties from the capability, and the bound template decides
        // the flags of the password property.
        vault.apply(host);

        // The property is found by the data source key and the parameter name it is bound to.
        ModelProperty password = host.getPropertyBoundToParameter(VAULT, "password");
        assertTrue(password.isEncrypted());
        assertTrue(password.isDontShow());
    }

    @Test
    public void parmsEncrypterEncryptsAMaskedValueWrittenWithSpacesAroundTheEquals() throws Throwable {
        File file = File.createTempFile("connectionParams", ".properties");
        file.deleteOnExit();
        // Spaces stand on both sides of the equals sign; the assertions below expect the rewritten
        // entry without them.
        Files.write(file.toPath(), Arrays.asList("Vault.password = s3cret"));

        assertNull(ConnectionParmsEncrypter.encryptParams(file.getPath()));
        String line = (String) Files.readAllLines(file.toPath()).get(0);
        // The written line serves as the failure message, so a mismatch shows what the encrypter
        // actually wrote.
        assertTrue(line, line.startsWith("Vault.password={SMP_PBE}"));
        // The part after the prefix still decrypts to the original password at the driver.
        assertEquals("s3cret", driverGets("password", line.substring("Vault.password=".length())));
    }
}
