/*
 * Interactive Swing test harness for DatasourceMgr: it prompts for a datasource and its connection
 * parameters, then repeatedly for a method and its parameters, and shows each result or error
 * message in a dialog. The static cancel_ flag is shared state written by every dialog. Cancelling
 * the datasource selection ends the process, and promptForMethod relies on dsConfig_ and
 * shortDsName already being set by main.
 */
package motive.instrumentation.datasourcemgr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import motive.instrumentation.InstrumentationExecutive;
import motive.instrumentation.ResourceMgr;
import motive.instrumentation.datasource.config.DataSourceConfigInfo;
import motive.instrumentation.datasource.config.DataSourceListConfig;
import motive.instrumentation.exceptions.ServerDiscoveryPromptException;
import motive.instrumentation.prompt.Prompt;
import motive.instrumentation.prompt.SwingPromptUI;
import motive.logging.Log;
import motive.utilities.LogUtilities;

import org.mozilla.javascript.NativeJavaArray;
import org.mozilla.javascript.NativeJavaObject;

public class DatasourceMgrCLI {

	private static final Log log_ = Log.getLog(DatasourceMgrCLI.class);

	/**
	 * Overwritten by every dialog with its cancelled state and reset to false after each round of
	 * methods.
	 */
	private static boolean cancel_ = false;
	private static DataSourceConfigInfo dsConfig_;
	private static String shortDsName ;

	/**
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		LogUtilities.initialize("Instrumentation.log4j.properties");
		InstrumentationExecutive.setClientDiscovery();

		ResourceMgr rm = ResourceMgr.getInstance(Locale.getDefault());
		DataSourceListConfig dsList = DatasourceMgr.getDataSourceListConfig();

		while (!cancel_) {
			String dsName = promptForDatasource();
			// Computed before the prefix is added, so "SSH" stays "SSH" and the full LocalFacts
			// URL gives "LocalFacts".
			shortDsName = dsName.substring(dsName.lastIndexOf('/') + 1);
			// Short names from the selection list are expanded into full names under the default
			// context.
			if (!dsName.startsWith("http://")) {
				dsName = "http://www.motive.com/contexts/Default/" + dsName;
			}
			dsConfig_ = dsList.getDriverConfig(dsName);
			// get connection params
			Map connectParams = dsConfig_.getConnectionParamsMap();

			// Each configured value is shown as the default; the returned map is keyed by
			// parameter name and is empty if the dialog was not submitted.
			connectParams = promptForParams("Connection Params for "
					+ shortDsName, connectParams);

			// select method

			String methodName = promptForMethod();
			// Ends when the method dialog returns no selection, for example when it is cancelled.
			while (methodName != null) {
				// pass method name, prompt for parameters (the configured values are their types: no defaults)
				Map params = new LinkedHashMap();
				// The configured values are parameter types, so only the names are kept, with
				// empty defaults; the LinkedHashMap keeps the configured order in the dialog.
				for (Iterator it = dsConfig_.getMethodConfigInfo().getParametersMap(methodName).keySet().iterator(); it.hasNext();)
					params.put(it.next(), "");

				Map methodParams = promptForParams("Method Params for "
						+ methodName, params);

				try {
					Object result = DatasourceMgr.execute(dsName, connectParams,
							methodName, methodParams);
					// Rhino wrappers are unwrapped so that the dialog shows the Java value's
					// string form.
					if (result instanceof NativeJavaObject) {
						result = ((NativeJavaObject) result).unwrap();
					}

					if (result instanceof NativeJavaArray) {
						result = ((NativeJavaArray) result).unwrap();
					}

					displayResults(shortDsName, methodName, result);
				} catch (Throwable e) {
					// A failing call shows only the exception message, so the loop goes on to the
					// next method.
					displayResults(shortDsName, methodName, e.getMessage());
				}
				methodName = promptForMethod();
			}
			// done, continue....
			cancel_ = false;
		}
		rm.release();
		System.exit(0);
	}

	/**
	 * @param dsName
	 * @param methodName
	 * @param results
	 * @throws ServerDiscoveryPromptException
	 */
	public static void displayResults(String dsName, String methodName,
			Object results) throws ServerDiscoveryPromptException {
		HashMap values = new HashMap();
		SwingPromptUI promptUI = new SwingPromptUI("Method results", 1, Locale
				.getDefault());

		promptUI.addLabel("Results for " + dsName + "." + methodName + " - "
				+ String.valueOf(results));

		promptUI.addInputButtons();
		promptUI.display();
		promptUI.waitForUserInput();
		// Records whether the results dialog was cancelled in the shared flag.
		cancel_ = promptUI.isPromptCancelled();

		promptUI.hide();
	}

	/**
	 * @param title
	 * @param prompts
	 */
	public static HashMap displayPrompt(String title, Prompt[] prompts)
			throws ServerDiscoveryPromptException {
		HashMap values = new HashMap();

		SwingPromptUI promptUI = new SwingPromptUI(title, prompts.length,
				Locale.getDefault());
		Prompt prompt;

		promptUI.addPrompts(prompts);

		promptUI.addInputButtons();
		promptUI.display();
		promptUI.waitForUserInput();

		// Values are collected only when the user submitted; otherwise the returned map is empty.
		if (promptUI.isPromptSubmitted()) {
			Iterator it = Arrays.asList(prompts).iterator();
			while (it.hasNext()) {
				prompt = (Prompt) it.next();
				values.put(prompt.getPrompt(), promptUI
						.getPromptValue(prompt));
			}
		}
		cancel_ = promptUI.isPromptCancelled();
		promptUI.hide();
		return values;
	}

	/**
	 * @throws ServerDiscoveryPromptException
	 */
	public static String promptForDatasource()
			throws ServerDiscoveryPromptException {

		String dsName;
		Prompt[] prompts = new Prompt[1];

		ArrayList selectOptions = new ArrayList();
		selectOptions.add("Ecosystem");
		selectOptions.add("WebLogic8x");
		selectOptions.add("WMI");
		selectOptions.add("SSH");
		selectOptions.add("HttpServer");
		selectOptions.add("http://www.motive.com/contexts/Default/LocalFacts");

		prompts[0] = new Prompt(null, null, 3,
				"Select Datasource", selectOptions);

		HashMap promptValues = displayPrompt("DatasourceMgr Test", prompts);

		dsName = (String) promptValues.get(prompts[0].getPrompt());
		// Cancelling the datasource choice ends the process at once.
		if (cancel_) {
			System.exit(0);
		}
		return dsName;

	}

	/**
	 * @param title
	 * @param params
	 * @throws ServerDiscoveryPromptException
	 */
	public static Map promptForParams(String title, Map params)
	throws ServerDiscoveryPromptException {

		// A null or empty map is returned unchanged without showing a dialog.
		if (params != null && params.size() > 0) {
			Prompt[] prompts = new Prompt[params.size()];

			int index = 0;
			Iterator it = params.keySet().iterator();
			while (it.hasNext()) {
				String param = (String) it.next();

				// The prompt label is the parameter name and its default is the current value,
				// which must be a String.
				prompts[index++] = new Prompt(null, null, 0,
						param, (String) (params.get(param)));
			}

			params = displayPrompt(title, prompts);
		}
		return params;
	}

	/**
	 * @throws ServerDiscoveryPromptException
	 */
	public static String promptForMethod() throws ServerDiscoveryPromptException {

		String method;
		Prompt[] prompts = new Prompt[1];

		ArrayList selectOptions = new ArrayList();

		// Uses the configuration that main stored in dsConfig_, so main must set it before this
		// call.
		String[] methods = dsConfig_.getMethodConfigInfo()
		.getMethodNames();

		for (int i = 0; i < methods.length; i++) {
			selectOptions.add(methods[i]);
		}

		prompts[0] = new Prompt(null, null, 3,
				"Select Method to Execute ", selectOptions);

		HashMap promptValues = displayPrompt("Select Method on " + shortDsName,
				prompts);

		method = (String) promptValues.get(prompts[0].getPrompt());
		return method;

	}

}
