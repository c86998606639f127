/*
 * Tests action handlers as an application fires them. The registry document is read once, and each
 * test builds a ModelAction whose parameters are modelled values or quoted snapshot references.
 * Each action is dispatched through ActionDispatcher against a hand-built snapshot and a
 * ConstraintResult. The handler's output comes back as the actionData of the EcoActionResults
 * stored in the parameter map under ACTION_RESULTS, and the helper returns it as a string. The
 * mail tests run a GreenMail SMTP server and check what it received.
 */
package motive.ecosystem.evaluation.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStreamReader;
import java.util.Map;

import jakarta.mail.internet.MimeMessage;
import motive.ecosystem.EcoActionResults;
import motive.ecosystem.ModelAction;
import motive.ecosystem.Overlay;
import motive.ecosystem.Parameter;
import motive.ecosystem.Snapshot;
import motive.ecosystem.SnapshotValue;
import motive.ecosystem.evaluation.ActionDispatcher;
import motive.ecosystem.evaluation.ActionHandler;
import motive.ecosystem.evaluation.ActionRegistry;
import motive.ecosystem.evaluation.ConstraintResult;

import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

/**
 * Actions fired the way an application fires them: the shipped registry document read into the
 * ActionRegistry, then ActionDispatcher.dispatchAction on a map from createParametersMap.
 */
public class ActionHandlersTest {

	@BeforeClass
	public static void readRegistry() throws Exception {
		// ActionRegistry is a singleton, so the registry read here serves every test in the class.
		// The document is read as UTF-8 from beside the ActionRegistry class.
		ActionRegistry.getInstance().read(new InputStreamReader(
				ActionRegistry.class.getResourceAsStream("ApplicationActions.xml"), "UTF-8"));
	}

	/** A modelled parameter holds its value; a discovered one names a snapshot property in quotes. */
	private static Parameter parameter(String name, String source, String value) {
		Parameter parameter = new Parameter();
		parameter.setName(name);
		parameter.setValueSource(source);
		// The id is quoted so that the discovery script is a string literal, for example
		// 'example:host/1/5'.
		if (source.equals(Parameter.VALUE_SOURCE_DISCOVERED))
			parameter.setDiscoveryScript("'" + value + "'");
		else
			parameter.setDefaultValue(value);
		return parameter;
	}

	private static ModelAction action(String registryKey, Parameter... parameters) {
		// The action's name "notify" reappears in the error expected by keyWithNoHandlerFails.
		ModelAction action = new ModelAction();
		action.setName("notify");
		action.setRegistryKey(registryKey);
		// The handler runs on the caller's thread, so its results are in the map when
		// dispatchAction returns.
		action.setRunInNewThread(false);
		for (Parameter parameter : parameters)
			action.addParameter(parameter);
		return action;
	}

	private static String dispatch(ModelAction action) throws Exception {
		// A null cluster id leaves the result tied to no instance.
		return dispatch(action, null);
	}

	/** The snapshot holds the host's owner and the names of two port instances. */
	private static String dispatch(ModelAction action, String clusterId) throws Exception {
		Snapshot snapshot = new Snapshot("snapshot", null, null);
		// The host's owner, read by the mail recipient and the message tests.
		SnapshotValue owner = new SnapshotValue("example:host/1/5");
		owner.setValue("owner@example.com");
		snapshot.addValue(owner);
		for (String port : new String[] {"ge-0/0/1", "ge-0/0/3"}) {
			// Both port names share one property id and differ only in cluster id,
			// "example:port/2/0:" followed by the port.
			SnapshotValue name = new SnapshotValue("example:port/2/1");
			name.setClusterId("example:port/2/0:" + port);
			name.setValue("port " + port);
			snapshot.addValue(name);
		}
		Overlay overlay = new Overlay();
		// A result "true" for this cluster id, or for none when it is null.
		ConstraintResult result = new ConstraintResult(overlay, null, clusterId, "true", 0, null, null);
		ActionDispatcher dispatcher = ActionDispatcher.getInstance();
		// "ecosystem" is the application used to find the handler; it also appears in the
		// missing-handler message.
		Map map = dispatcher.createParametersMap("ecosystem", action, result, null, overlay, snapshot, null);
		dispatcher.dispatchAction(map);
		// Converts the handler's bytes to a string with the platform charset.
		return new String(((EcoActionResults) map.get(ActionHandler.ACTION_RESULTS)).getActionData());
	}

	private static ModelAction mail(Parameter... smtp) {
		ModelAction action = action("SendMail", parameter(SendMailActionHandler.TO, Parameter.VALUE_SOURCE_DISCOVERED,
				"example:host/1/5"), parameter(SendMailActionHandler.FROM, Parameter.VALUE_SOURCE_MODELER,
				"ecosystem@localhost"), parameter(SendMailActionHandler.SUBJECT, Parameter.VALUE_SOURCE_MODELER,
				"Disk full"), parameter(SendMailActionHandler.MESSAGE, Parameter.VALUE_SOURCE_MODELER, "Free some space."));
		// The SMTP parameters are appended after the four mail parameters.
		for (Parameter parameter : smtp)
			action.addParameter(parameter);
		return action;
	}

	@Test(timeout = 20000)
	public void sendMailSendsToTheServerTheActionNames() throws Exception {
		// A free port is chosen at start, so the test does not depend on a fixed one.
		GreenMail greenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		greenMail.start();
		try {
			// Parameter values are strings, so the port is passed as text.
			String port = String.valueOf(greenMail.getSmtp().getPort());
			assertEquals("E-mail has been queued to be sent to owner@example.com", dispatch(mail(
					parameter(SendMailActionHandler.SMTP_SERVER, Parameter.VALUE_SOURCE_MODELER, "localhost"),
					parameter(SendMailActionHandler.SMTP_PORT, Parameter.VALUE_SOURCE_MODELER, port))));
			// Even though the reply says "queued", the server already holds the message when the
			// dispatch returns.
			MimeMessage[] received = greenMail.getReceivedMessages();
			assertEquals(1, received.length);
			assertEquals("owner@example.com", received[0].getAllRecipients()[0].toString());
			assertEquals("Disk full", received[0].getSubject());
			assertEquals("Free some space.", GreenMailUtil.getBody(received[0]).trim());
		} finally {
			greenMail.stop();
		}
	}

	/** With no SMTP_Port the handler sends to the SMTP port, 25 (the tests run as root). */
	@Test(timeout = 20000)
	public void sendMailWithoutAPortUsesPort25() throws Exception {
		// No bind address; the server listens on 25.
		GreenMail greenMail = new GreenMail(new ServerSetup(25, null, ServerSetup.PROTOCOL_SMTP));
		greenMail.start();
		try {
			assertEquals("E-mail has been queued to be sent to owner@example.com", dispatch(mail(
					parameter(SendMailActionHandler.SMTP_SERVER, Parameter.VALUE_SOURCE_MODELER, "localhost"))));
			assertEquals(1, greenMail.getReceivedMessages().length);
		} finally {
			greenMail.stop();
		}
	}

	@Test
	public void showMessageResolvesSnapshotReferences() throws Exception {
		// The %id% reference is replaced by that snapshot value.
		assertEquals("Mail owner@example.com", dispatch(action("ShowMessage", parameter(
				ShowMessageActionHandler.SHOW_MESSAGE, Parameter.VALUE_SOURCE_MODELER, "Mail %example:host/1/5%"))));
	}

	/** A result of a cluster constraint names its instance, whose values the text refers to. */
	@Test
	public void showMessageResolvesTheResultsClusterInstance() throws Exception {
		// The result's cluster id picks the ge-0/0/3 instance, so the reference resolves to "port
		// ge-0/0/3", not to the other port's name.
		assertEquals("Port port ge-0/0/3 is down", dispatch(action("ShowMessage", parameter(
				ShowMessageActionHandler.SHOW_MESSAGE, Parameter.VALUE_SOURCE_MODELER, "Port %example:port/2/1% is down")),
				"example:port/2/0:ge-0/0/3"));
	}

	/** One handler serves every action of its key: a document action leaves no trace on a later web page. */
	@Test
	public void loadWebPageAddsTheProtocolOfDocumentOrWebPage() throws Exception {
		assertTrue(dispatch(action("LoadWebPage", parameter(LoadWebPageActionHandler.DOCUMENT_URL,
				Parameter.VALUE_SOURCE_MODELER, "/tmp/guide.pdf"))).startsWith("<a href =\"file:///tmp/guide."));
		assertEquals("<a href =\"http://intranet.example/status\">Click here to view Web page</a>", dispatch(action(
				"LoadWebPage", parameter(LoadWebPageActionHandler.WEB_PAGE_URL, Parameter.VALUE_SOURCE_MODELER,
				"intranet.example/status"))));
	}

	@Test
	public void keyWithNoHandlerFails() throws Exception {
		try {
			// No handler is registered for Reboot. The message joins "Action" and the action name
			// with no space between them.
			dispatch(action("Reboot"));
			fail();
		} catch (Exception e) {
			assertEquals("Actionnotify doesn't have an action handler registered for registry key: Reboot"
					+ " and application: ecosystem.", e.getMessage());
		}
	}

	/** A document path keeps all its characters, and a short one is accepted. */
	@Test
	public void loadWebPageKeepsTheWholeDocumentPath() throws Exception {
		assertEquals("<a href =\"file:///tmp/guide.pdf\">Click here to view Document</a>", dispatch(action("LoadWebPage",
				parameter(LoadWebPageActionHandler.DOCUMENT_URL, Parameter.VALUE_SOURCE_MODELER, "/tmp/guide.pdf"))));
		// Even a one-character path gives a link.
		assertEquals("<a href =\"file://a\">Click here to view Document</a>", dispatch(action("LoadWebPage",
				parameter(LoadWebPageActionHandler.DOCUMENT_URL, Parameter.VALUE_SOURCE_MODELER, "a"))));
	}

	@Test
	public void showMessageResolvesReferencesToThis() throws Exception {
		// A "this." prefix resolves to the same value as the plain reference.
		assertEquals("Mail owner@example.com", dispatch(action("ShowMessage", parameter(
				ShowMessageActionHandler.SHOW_MESSAGE, Parameter.VALUE_SOURCE_MODELER, "Mail %this.example:host/1/5%"))));
	}
}
