/*
 * Runs client discovery of example/host.xml in two setups. In the first, a daemon thread answers
 * the prompt window through WindowProgramsTest.answer while discoverModel waits on the prompt, and
 * the typed answer must reach the snapshot. In the second, the model is rewritten to prompt for a
 * disk label under a cache-only prompt handler with an empty cache folder, and the error must name
 * the disk's cluster instance. Both tests switch InstrumentationExecutive to client discovery, a
 * static setting that the @After method resets.
 */
package motive.instrumentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.GraphicsEnvironment;
import java.io.FileReader;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Paths;

import motive.ecosystem.EcoModel;
import motive.ecosystem.Snapshot;
import motive.ecosystem.UID;
import motive.example.DiscoverModel;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Client discovery of the example model: its Host.owner prompts, SwingPromptUI opens through the
 * prompt handlers, and what a user types there becomes the property's value. Needs a display
 * (CI runs Xvfb).
 */
public class ClientDiscoveryTest {

	/**
	 * A fresh empty folder for each test, used as the prompt value cache directory.
	 */
	@Rule
	public TemporaryFolder promptCacheDir = new TemporaryFolder();

	@After
	public void backToServerDiscovery() {
		// Client mode is static state in the executive; without this reset, later tests would also
		// run client discovery.
		InstrumentationExecutive.setServerDiscovery();
	}

	@Test(timeout = 120000)
	public void theAnswerTypedIntoThePromptBecomesThePropertysValue() throws Exception {
		// Fails at once with a clear message when no display exists, instead of with a Swing error
		// later.
		assertFalse("no display: run under Xvfb with DISPLAY set", GraphicsEnvironment.isHeadless());
		DiscoverModel.storeGlossary();
		EcoModel model = new EcoModel();
		model = (EcoModel) model.getReader().read(new FileReader("example/host.xml"), model);
		InstrumentationExecutive.setClientDiscovery();

		// Holds any failure from the answering thread, because an exception thrown there would not
		// reach JUnit.
		final Throwable[] failure = new Throwable[1];
		Thread user = new Thread() {
			public void run() {
				try {
					WindowProgramsTest.answer("alice", "OK");
				} catch (Throwable t) {
					failure[0] = t;
				}
			}
		};
		// A daemon thread, so a thread still waiting for a window cannot keep the JVM running.
		user.setDaemon(true);
		user.start();
		// Returns only after discovery ends, which here needs the prompt to be answered by the
		// thread above.
		Snapshot snapshot = DiscoveryLaunchHelper.discoverModel(model, UID.newID(), null, System.getProperties(), null, null);
		// Waits at most five seconds; if the thread is still alive after that, it never found a
		// window to answer.
		user.join(5000);
		if (failure[0] != null)
			throw new AssertionError(failure[0]);
		assertFalse("no prompt window opened (is the display's server running?)", user.isAlive());
		// The owner property holds exactly what was typed into the prompt.
		assertEquals("alice", snapshot.getValue("example:host/1/5"));
	}

	@Test(timeout = 120000)
	public void withoutAPromptCacheTheCacheOnlyHandlerNamesThePromptsClusterInstance() throws Exception {
		DiscoverModel.storeGlossary();
		String xml = new String(Files.readAllBytes(Paths.get("example/host.xml")), "UTF-8");
		// another model version, with one disk whose label is prompted
		xml = xml.replace("id=\"example-host-1\"", "id=\"example-host-3\"").replace(
				"<commandScript><key type=\"discovery\"/><text><![CDATA[return [\"sda\", \"sdb\", \"sdc\"];",
				"<modelProperty baseId=\"example:disk/2/2\" id=\"example:disk/2/2\"><name>label</name><namespace/>"
				+ "<datatype><key>http://www.motive.com/contexts/Default/String</key><depth>0</depth></datatype><layerKey/><description/>"
				+ "<commandScript><key type=\"discovery\"/><text><![CDATA[userPrompt(\"Label of this disk?\", \"none\")]]></text></commandScript>"
				+ "</modelProperty><commandScript><key type=\"discovery\"/><text><![CDATA[return [\"sda\"];");
		EcoModel model = new EcoModel();
		model = (EcoModel) model.getReader().read(new StringReader(xml), model);
		// a host whose prompts are answered only from the prompt cache, which holds nothing for this model
		Config.getInstance().putProperty(Config.INSTR_PROMPT_HANDLER, "motive.instrumentation.prompt.handler.UseCacheValuesPromptHandler");
		// The empty temporary folder, so the handler finds no cached value for any prompt.
		Config.getInstance().putProperty(Config.INSTR_PROMPT_VALUES_CACHE_DIR, promptCacheDir.getRoot().getPath());
		InstrumentationExecutive.setClientDiscovery();
		try {
			Snapshot snapshot = DiscoveryLaunchHelper.discoverModel(model, UID.newID(), null, System.getProperties(), null, null);
			// The cluster id of the single disk instance, taken from the clusters that hold a
			// value for the disk name property.
			String sda = (String) snapshot.getClustersForValue("example:disk/2/1").iterator().next();
			// The error names both the prompted property and this instance's cluster id.
			assertEquals("Unable to find cached prompt value for propertyId=example:disk/2/2 and clusterId=" + sda,
					snapshot.getDefaultError("example:disk/2/2").getErrorMessage());
		} finally {
			// Config is a shared singleton, so both keys are removed even when the assertions
			// fail.
			Config.getInstance().props.remove(Config.INSTR_PROMPT_HANDLER);
			Config.getInstance().props.remove(Config.INSTR_PROMPT_VALUES_CACHE_DIR);
		}
	}
}
