package motive.example;

import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.StringWriter;

import motive.ecosystem.EcoModel;
import motive.ecosystem.Snapshot;
import motive.ecosystem.UID;
import motive.ecosystem.discovery.DefaultDirectiveGenerator;
import motive.ecosystem.instrumentation.datasourceconfig.DataSourceListConfig;
import motive.ecosystem.instrumentation.directives.DirectiveInfo;
import motive.ecosystem.instrumentation.executive.InstrumentationExecutiveHelper;
import motive.instrumentation.datasourcemgr.DatasourceMgr;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJavaClass;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

/**
 * The agent's part of a directive-stream discovery, and no more: writes the model's directive set
 * to a file, runs each directive's script on Rhino, where the data source manager variable is
 * DatasourceMgr, hands each value or error back to InstrumentationExecutiveHelper, which writes
 * the blueprint file; then prints the blueprint read back from that file.
 */
public class DirectiveAgent {

	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.err.println("usage: DirectiveAgent <model.xml> <blueprint.xml>");
			System.exit(2);
		}
		DiscoverModel.storeGlossary();
		EcoModel model = new EcoModel();
		model = (EcoModel) model.getReader().read(new FileReader(args[0]), model);
		File directives = File.createTempFile("directives", ".xml");
		directives.deleteOnExit();
		DefaultDirectiveGenerator.generateDirectiveSetToFile(UID.newID(), model, directives);
		run(directives.getPath(), args[1], null);
		DiscoverModel.print(model, (Snapshot) new Snapshot().getReader().read(new FileReader(args[1])));
		System.exit(0);
	}

	/** Runs the directive set in the file and writes its blueprint; progress goes to the event log (stdout when null). */
	public static void run(String directiveSetFile, String blueprintFile, String eventLog) {
		InstrumentationExecutiveHelper helper = new InstrumentationExecutiveHelper(directiveSetFile,
				DataSourceListConfig.getInstance(false), blueprintFile, "dsMgr", "retVal", eventLog);
		Context cx = Context.enter();
		try {
			Scriptable scope = cx.initStandardObjects();
			ScriptableObject.putProperty(scope, "dsMgr", new NativeJavaClass(scope, DatasourceMgr.class));
			for (DirectiveInfo info; (info = helper.getNextDirectiveInfo()) != null;) {
				if (info.getTransformationError() != null || info.getDirectiveScript() == null)
					continue; // the helper has recorded the error, or has the value already
				ScriptableObject.putProperty(scope, "retVal", null);
				try {
					// a simple script (a data source's detection script) assigns retVal; a script body's value is its result
					Object value = cx.evaluateString(scope, info.getDirectiveScript(), info.getPropertyId(), 1, null);
					if (scope.get("retVal", scope) != null)
						value = scope.get("retVal", scope);
					if (value instanceof Wrapper)
						value = ((Wrapper) value).unwrap();
					else if (value instanceof CharSequence)
						value = value.toString();
					helper.processPropertyDirectiveInfo(info, value instanceof Undefined ? null : value);
				} catch (Exception e) {
					StringWriter trace = new StringWriter();
					e.printStackTrace(new PrintWriter(trace));
					helper.processPropertyDiscoveryError(info, e, e.getMessage(), trace.toString());
				}
			}
			helper.postDirectiveSetProcessing();
		} finally {
			Context.exit();
		}
	}
}
