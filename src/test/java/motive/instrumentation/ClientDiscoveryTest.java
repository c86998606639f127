package motive.instrumentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.GraphicsEnvironment;
import java.io.FileReader;

import motive.ecosystem.EcoModel;
import motive.ecosystem.Snapshot;
import motive.ecosystem.UID;
import motive.example.DiscoverModel;

import org.junit.After;
import org.junit.Test;

/**
 * Client discovery of the example model: its Host.owner prompts, SwingPromptUI opens through the
 * prompt handlers, and what a user types there becomes the property's value. Needs a display
 * (CI runs Xvfb).
 */
public class ClientDiscoveryTest {

	@After
	public void backToServerDiscovery() {
		InstrumentationExecutive.setServerDiscovery();
	}

	@Test(timeout = 120000)
	public void theAnswerTypedIntoThePromptBecomesThePropertysValue() throws Exception {
		assertFalse("no display: run under Xvfb with DISPLAY set", GraphicsEnvironment.isHeadless());
		DiscoverModel.storeGlossary();
		EcoModel model = new EcoModel();
		model = (EcoModel) model.getReader().read(new FileReader("example/host.xml"), model);
		InstrumentationExecutive.setClientDiscovery();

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
		user.setDaemon(true);
		user.start();
		Snapshot snapshot = DiscoveryLaunchHelper.discoverModel(model, UID.newID(), null, System.getProperties(), null, null);
		user.join(5000);
		if (failure[0] != null)
			throw new AssertionError(failure[0]);
		assertFalse("no prompt window opened (is the display's server running?)", user.isAlive());
		assertEquals("alice", snapshot.getValue("example:host/1/5"));
	}
}
