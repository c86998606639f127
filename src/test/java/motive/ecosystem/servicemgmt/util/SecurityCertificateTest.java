/*
 * Drives SecurityCertificateCLI with the JDK tools and openssl run in a fresh temporary folder, so
 * these commands must be on the path. One test makes a JKS keystore with keytool, stores it
 * through the CLI and reads the record back by alias. It then signs a jar and a text file with
 * that record and verifies both signatures with the external tools. The other test runs the CLI in
 * a separate JVM with a wrong path and checks the exit code, the message, and that the stored
 * record is still there.
 */
package motive.ecosystem.servicemgmt.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collections;

import motive.ecosystem.servicemgmt.SecurityCertInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * SecurityCertificateCLI's add and sign: a keystore made with keytool is stored in the repository,
 * read back by alias, and signs a jar (jarsigner) and a text file (openssl smime) through the
 * security service.
 */
public class SecurityCertificateTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Runs a command in the temporary folder with stderr merged into stdout. All output is read
     * before waiting, so a full pipe cannot stall the process, and the output is the failure
     * message unless the exit code is 0.
     */
    private String run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).directory(dir.getRoot()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    @Test
    public void storedKeystoreSignsAJarAndAFile() throws Exception {
        run("keytool", "-genkeypair", "-keystore", "ks.jks", "-storetype", "JKS", "-storepass", "secret1", "-keypass", "secret1",
                "-alias", "testsigner", "-keyalg", "RSA", "-dname", "CN=Test Signer", "-validity", "30");
        // Packs the keystore file into app.jar so there is a jar to sign.
        run("jar", "cf", "app.jar", "ks.jks");
        File text = dir.newFile("note.txt");

        SecurityCertificateCLI cli = new SecurityCertificateCLI();
        cli.addKeystore("testsigner", new File(dir.getRoot(), "ks.jks").getPath(), "secret1");
        SecurityCertInfo stored = (SecurityCertInfo) cli.getPersistenceService()
                .findAll(SecurityCertInfo.class, Collections.singletonMap("alias", "testsigner")).iterator().next();
        // The jar is signed in place, which is why jarsigner later verifies app.jar itself.
        cli.signFile(stored, new File(dir.getRoot(), "app.jar").getPath());
        // For a plain file the signature goes to note.txt.sig in DER form, as the openssl command
        // below reads it.
        cli.signFile(stored, text.getPath());

        assertTrue(run("jarsigner", "-verify", "app.jar").contains("jar verified."));
        // -noverify skips the certificate chain check, which keytool's self-signed certificate
        // would not pass; run's exit-code assertion is the check.
        run("openssl", "smime", "-verify", "-noverify", "-inform", "DER", "-in", "note.txt.sig", "-out", "content.txt");
    }

    /** updateKeystoredata with a mistyped path fails and keeps the stored record. */
    @Test
    public void aMistypedKeystorePathLeavesTheStoredRecord() throws Exception {
        // An empty file stands in as the keystore here; only the stored record is checked
        // afterwards.
        File keystore = dir.newFile("kept.jks");
        SecurityCertificateCLI cli = new SecurityCertificateCLI();
        cli.addKeystore("kept", keystore.getPath(), "secret1");
        // A separate JVM lets the exit code of the CLI's main be checked. It inherits the
        // classpath and the database URL, with a local PostgreSQL database as the default, and
        // missing.jks is resolved in the temporary folder, where no such file exists.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Dhibernate.connection.url=" + System.getProperty("hibernate.connection.url", "jdbc:postgresql://localhost:5432/ecosystem"),
                "-cp", System.getProperty("java.class.path"), SecurityCertificateCLI.class.getName(), "updateKeystoredata", "kept", "missing.jks")
                .directory(dir.getRoot()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        // Exit code 1 means the CLI failed; the process output is the failure message.
        assertEquals(out, 1, p.waitFor());
        assertTrue(out, out.contains("File not found: missing.jks"));
        // Exactly one record with this alias remains after the failed update.
        assertEquals(1, cli.getPersistenceService().findAll(SecurityCertInfo.class, Collections.singletonMap("alias", "kept")).size());
    }
}
