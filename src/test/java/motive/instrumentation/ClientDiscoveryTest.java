package motive.instrumentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.FileReader;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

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

	/** The first component under c of the given class, and with the given text if one is given. */
	static Component find(Container c, Class type, String text) {
		for (int i = 0; i < c.getComponentCount(); i++) {
			Component child = c.getComponent(i);
			if (type.isInstance(child) && (text == null || text.equals(((JButton) child).getText())))
				return child;
			Component found = child instanceof Container ? find((Container) child, type, text) : null;
			if (found != null)
				return found;
		}
		return null;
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
					while (true) {
						Window[] windows = Window.getWindows();
						for (int i = 0; i < windows.length; i++) {
							if (windows[i] instanceof JDialog && windows[i].isShowing()) {
								final JDialog dialog = (JDialog) windows[i];
								SwingUtilities.invokeAndWait(new Runnable() {
									public void run() {
										((JTextField) find(dialog, JTextField.class, null)).setText("alice");
										((JButton) find(dialog, JButton.class, "OK")).doClick();
									}
								});
								return;
							}
						}
						Thread.sleep(50);
					}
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
