/*
 * Discovers a snapshot end to end. A model XML becomes a directive file, the example agent runs
 * the directives and writes a blueprint file, and the blueprint is read back as a Snapshot. The
 * helper found then looks up what the blueprint recorded for a model element, either a value or an
 * error type. The tests check discovered values, discovery errors, an authentication failure, and
 * answers typed into a parameters prompt.
 */
package motive.ecosystem.instrumentation.executive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.Map;

import motive.ecosystem.EcoModel;
import motive.ecosystem.ModelElement;
import motive.ecosystem.Snapshot;
import motive.ecosystem.SnapshotError;
import motive.ecosystem.SnapshotValue;
import motive.ecosystem.UID;
import motive.ecosystem.discovery.DefaultDirectiveGenerator;
import motive.ecosystem.instrumentation.DatasourceMethod;
import motive.ecosystem.instrumentation.exceptions.ComponentAuthenticationException;
import motive.ecosystem.servicemgmt.util.PasswordEncryptionTest;
import motive.example.DirectiveAgent;
import motive.example.DiscoverModel;
import motive.instrumentation.WindowProgramsTest;

import org.junit.Test;

/**
 * The example model's directive set written to a file, run by the example's agent loop (Rhino,
 * DatasourceMgr) through InstrumentationExecutiveHelper, and the blueprint file read back.
 */
public class DirectiveStreamTest {

	static Snapshot discover(String modelXml) throws Exception {
		EcoModel model = new EcoModel();
		model = (EcoModel) model.getReader().read(new StringReader(modelXml), model);
		// Temporary files: the directives go in, and the agent writes the blueprint and an event
		// log.
		File directives = File.createTempFile("directives", ".xml"), blueprint = File.createTempFile("blueprint", ".xml");
		DefaultDirectiveGenerator.generateDirectiveSetToFile(UID.newID(), model, directives);
		DirectiveAgent.run(directives.getPath(), blueprint.getPath(), File.createTempFile("events", ".log").getPath());
		// The blueprint the agent wrote is the snapshot under test.
		return (Snapshot) new Snapshot().getReader().read(blueprint);
	}

	/** The value, or the error type, recorded for the model element. */
	static Object found(Snapshot snapshot, String id) {
		// Values are searched before errors and the first match wins; null means the element has
		// neither.
		for (Iterator it = snapshot.getAllValues().iterator(); it.hasNext();) {
			SnapshotValue v = (SnapshotValue) it.next();
			if (v.getModelReferenceId().equals(id))
				return v.getValue();
		}
		for (Iterator it = snapshot.getAllErrors().iterator(); it.hasNext();) {
			SnapshotError e = (SnapshotError) it.next();
			if (e.getModelReferenceId().equals(id))
				return e.getErrorType();
		}
		return null;
	}

	@Test
	public void theScriptsValuesAndErrorsReachTheBlueprintFile() throws Exception {
		// The glossary is stored before discovery, as in the example.
		DiscoverModel.storeGlossary();
		String xml = new String(Files.readAllBytes(Paths.get("example/host.xml")), "UTF-8");
		Snapshot snapshot = discover(xml);
		// The scripts report the operating system name, so the expected values come from the JVM.
		String os = System.getProperty("os.name");
		assertEquals("example-host-1", snapshot.getModelId());
		assertEquals("example-42", found(snapshot, "example:host/1/1"));
		assertEquals(os, found(snapshot, "example:host/1/2"));
		assertEquals("example-42 on " + os, found(snapshot, "example:host/1/3"));
		assertEquals("1 Gbit/s", found(snapshot, "example:wired/4/1"));
		// Neither a value nor an error is recorded for the wireless element.
		assertNull(found(snapshot, "example:wireless/5/1"));
		assertEquals("PropertyDiscoveryError", found(snapshot, "example:host/1/4"));

		// The values found above stay in the JVM's PropertyValueCache, so only the throwing script runs again.
		snapshot = discover(xml.replace("return uptimeCounter.value;",
				"throw new Packages.motive.ecosystem.instrumentation.exceptions.ComponentAuthenticationException(\"denied\"); return null;"));
		// The authentication exception thrown by the script is recorded as
		// ComponentAuthenticationError on example:host/1/0.
		assertEquals("ComponentAuthenticationError", found(snapshot, "example:host/1/0"));
	}

	/** The vault's login check: only alice gets in. */
	public static class CheckUser implements DatasourceMethod {
		public Object execute(Map connection, Map parameters) {
			// Reads the user from the connection map and lets only "alice" through.
			if (!"alice".equals(connection.get("user")))
				throw new ComponentAuthenticationException("not alice");
			return Boolean.TRUE;
		}
	}

	@Test(timeout = 120000)
	public void theAnswersTypedIntoAParametersPromptReachTheBlueprintFileAndTheComponentsCallsAfterAFailedLogin() throws Exception {
		// Stores the vault before discovery.
		PasswordEncryptionTest.storeVault();
		// the login check refuses bob: the window asks again, with only its own rows
		WindowProgramsTest.answering("bob>OK", "alice>OK");
		Snapshot snapshot = discover(new String(Files.readAllBytes(Paths.get("src/test/resources/discovery/login.xml")), "UTF-8"));
		// The answer given after the refused login is the one in the blueprint.
		assertEquals("alice", found(snapshot, "login:account/1/1"));
		// The component's call made after the login returns a greeting for alice.
		assertEquals("hello alice", found(snapshot, "login:account/1/3"));
	}
}
