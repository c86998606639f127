package motive.instrumentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Label;
import java.awt.TextComponent;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

import motive.example.DiscoverModel;
import motive.instrumentation.prompt.Prompt;
import motive.instrumentation.prompt.SwingPromptUI;
import motive.instrumentation.prompt.handler.PromptHandlerManager;

import org.junit.Test;

/**
 * The window programs, each run as its command runs it, in a JVM of its own (they end with
 * System.exit): main below answers the windows the program opens and prints what each showed.
 * Needs a display (CI runs Xvfb).
 */
public class WindowProgramsTest {

	@Test(timeout = 120000)
	public void datasourceMgrCLIShowsTheResultOfTheChosenMethod() throws Exception {
		DiscoverModel.storeGlossary();
		String out = run("motive.instrumentation.datasourcemgr.DatasourceMgrCLI", "http://www.motive.com/contexts/Default/LocalFacts>OK",
				"getSystemProperty>OK", "java.version>OK", ">OK", ">Cancel", ">Cancel");
		assertTrue(out, out.contains("window Select Method on LocalFacts | Select Method to Execute \n"
				+ "window Method Params for getSystemProperty | name []\n"
				+ "window Method results | Results for LocalFacts.getSystemProperty - " + System.getProperty("java.version") + "\n"));
	}

	@Test(timeout = 120000)
	public void swingPromptUIShowsATextAndAMaskedPrompt() throws Exception {
		String out = run("motive.instrumentation.prompt.SwingPromptUI", "typed>OK");
		assertTrue(out, out.endsWith("window test | Text Prompt [default text] | Masked Prompt [default masked]\n"));
	}

	@Test(timeout = 120000)
	public void swingPromptHandlerReturnsTheAnswers() throws Exception {
		String out = run("motive.instrumentation.prompt.handler.DefaultPromptHandler", "typed>submit2");
		assertTrue(out, out.endsWith("Return Value: typed\nReturn Value: default masked\nReturn Value: foo.host.example\n"
				+ "Return Value: select1\nReturn Value: radio1\nReturn Value: submit2\nDiscovery Cancelled: false\nComponent Skipped: false\n"));
	}

	@Test(timeout = 120000)
	public void awtPromptHandlerReturnsTheAnswers() throws Exception {
		String out = run("motive.ecosystem.instrumentation.DefaultPromptHandler", "typed>OK");
		assertTrue(out, out.endsWith("Return Value: typed\nReturn Value: default masked\nReturn Value: null\nReturn Value: null\n"
				+ "Return Value: null\nDiscovery Cancelled: false\nComponent Skipped: false\nCluster Instance Cached: false\n"));
	}

	@Test(timeout = 120000)
	public void twoRadioPromptsEachReturnTheirOwnChoice() throws Exception {
		assertFalse("no display: run under Xvfb with DISPLAY set", GraphicsEnvironment.isHeadless());
		InstrumentationExecutive.setClientDiscovery();
		try {
			Prompt first = new Prompt(null, null, Prompt.TYPE_RADIO, "First", Arrays.asList("a", "b"));
			Prompt second = new Prompt(null, null, Prompt.TYPE_RADIO, "Second", Arrays.asList("x", "y"));
			SwingPromptUI ui = new SwingPromptUI("radios", 2, Locale.getDefault(), false);
			ui.addPrompts(new Prompt[] { first, second });
			ui.addInputButtons();
			answering(">OK");
			ui.display();
			ui.waitForUserInput();
			ui.hide();
			assertEquals("a", ui.getPromptValue(first));
			assertEquals("x", ui.getPromptValue(second));
		} finally {
			InstrumentationExecutive.setServerDiscovery();
		}
	}

	/** Two handlers prompting at once, on two threads, show their windows one at a time. */
	@Test(timeout = 120000)
	public void twoHandlersPromptingAtOnceShowOneWindowAtATime() throws Exception {
		assertFalse("no display: run under Xvfb with DISPLAY set", GraphicsEnvironment.isHeadless());
		InstrumentationExecutive.setClientDiscovery();
		try {
			Thread[] users = new Thread[2];
			for (int i = 0; i < users.length; i++) {
				users[i] = new Thread() {
					public void run() {
						PromptHandlerManager.getInstance().get(Locale.getDefault(), null, null).prompt(new Prompt[] { new Prompt(null, null, 0, "Name?", "none") });
					}
				};
				users[i].start();
			}
			final int[] showing = new int[1];
			Runnable count = new Runnable() {
				public void run() {
					showing[0] = 0;
					for (Window w : Window.getWindows())
						if (w.isShowing())
							showing[0]++;
				}
			};
			do {
				Thread.sleep(250);
				EventQueue.invokeAndWait(count);
			} while (showing[0] == 0);
			// time for the second window to show as well, were the second thread not held back
			Thread.sleep(1000);
			EventQueue.invokeAndWait(count);
			answer("", "OK");
			answer("", "OK");
			for (Thread user : users)
				user.join();
			assertEquals(1, showing[0]);
		} finally {
			InstrumentationExecutive.setServerDiscovery();
		}
	}

	/**
	 * Runs the main of args[0]; each later argument answers the next window that shows, as
	 * "value>button": the value goes into the window's first text field or list (none when empty),
	 * then the button is pressed.
	 */
	public static void main(final String[] args) throws Exception {
		answering(Arrays.copyOfRange(args, 1, args.length));
		Method main = Class.forName(args[0]).getMethod("main", String[].class);
		main.setAccessible(true);
		main.invoke(null, (Object) new String[0]);
	}

	/** Answers the next windows that show, one "value>button" each, on a daemon thread of its own. */
	public static void answering(final String... answers) {
		Thread user = new Thread() {
			public void run() {
				try {
					for (String a : answers)
						answer(a.substring(0, a.indexOf('>')), a.substring(a.indexOf('>') + 1));
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		};
		user.setDaemon(true);
		user.start();
	}

	/**
	 * Answers the next window that shows, at the poll after the one that found it (by then its
	 * program waits for the answer), and waits until it closes or shows other rows.
	 */
	static void answer(final String value, final String button) throws Exception {
		final Window[] window = new Window[1];
		final boolean[] answered = new boolean[1];
		final Component[] first = new Component[1];
		while (!answered[0]) {
			Thread.sleep(250);
			EventQueue.invokeAndWait(new Runnable() {
				public void run() {
					if (window[0] != null && window[0].isShowing()) {
						first[0] = window[0].getComponents()[0];
						answered[0] = answer(window[0], value, button);
					}
					else
						for (Window w : Window.getWindows())
							if (w.isShowing())
								window[0] = w;
				}
			});
		}
		// a window that serves the next prompt as well may show again before a poll sees it hidden: then its rows are new
		while (window[0].isShowing() && Arrays.asList(window[0].getComponents()).indexOf(first[0]) == 0)
			Thread.sleep(50);
	}

	/** Prints the window's title, labels and [fields], puts the value in and presses the button; false when it has no such button. */
	static boolean answer(Window window, String value, String button) {
		List<Component> all = new ArrayList<Component>();
		components(window, all);
		Component press = null;
		for (Component c : all)
			if (c instanceof JButton && ((JButton) c).getText().equals(button) || c instanceof Button && ((Button) c).getLabel().equals(button))
				press = c;
		if (press == null)
			return false;
		StringBuilder text = new StringBuilder("window " + (window instanceof Dialog ? ((Dialog) window).getTitle() : ((Frame) window).getTitle()));
		boolean set = value.isEmpty();
		for (Component c : all) {
			if (c instanceof JLabel || c instanceof Label)
				text.append(" | ").append(c instanceof JLabel ? ((JLabel) c).getText() : ((Label) c).getText());
			if (c instanceof JTextComponent || c instanceof TextComponent)
				text.append(" [").append(c instanceof TextComponent ? ((TextComponent) c).getText() : ((JTextComponent) c).getText()).append("]");
			if (!set && (c instanceof JTextComponent || c instanceof TextComponent || c instanceof JComboBox)) {
				if (c instanceof JComboBox)
					((JComboBox) c).setSelectedItem(value);
				else if (c instanceof TextComponent)
					((TextComponent) c).setText(value);
				else
					((JTextComponent) c).setText(value);
				set = true;
			}
		}
		System.out.println(text);
		if (press instanceof JButton)
			((JButton) press).doClick();
		else
			press.dispatchEvent(new ActionEvent(press, ActionEvent.ACTION_PERFORMED, button));
		return true;
	}

	static void components(Container c, List<Component> all) {
		for (Component child : c.getComponents()) {
			all.add(child);
			if (child instanceof Container)
				components((Container) child, all);
		}
	}

	/** What the program printed, run through main above with these answers; it must end by itself, with status 0. */
	static String run(String... args) throws Exception {
		assertFalse("no display: run under Xvfb with DISPLAY set", GraphicsEnvironment.isHeadless());
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "-Dhibernate.connection.url=" + System.getProperty("hibernate.connection.url"),
				WindowProgramsTest.class.getName()));
		command.addAll(Arrays.asList(args));
		File output = File.createTempFile("window", ".out");
		output.deleteOnExit();
		Process child = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output).start();
		boolean ended = child.waitFor(60, TimeUnit.SECONDS);
		child.destroy();
		String out = new String(Files.readAllBytes(output.toPath()));
		assertTrue("still running:\n" + out, ended);
		assertEquals("exit status, output:\n" + out, 0, child.exitValue());
		return out;
	}
}
