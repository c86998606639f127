package motive.ecosystem.instrumentation.util;

import java.io.InputStream;
import java.io.InputStreamReader;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ImporterTopLevel;
import org.mozilla.javascript.PropertyException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Top-level scope that adds an importScript(String scriptFilePath) function,
 * similar to the one found in the rhino shell.
 * The script files are loaded from the classpath.
 */
public class ScriptImporter extends ImporterTopLevel
{

	public ScriptImporter(Context cx)
	{
		super(cx);
		init();
	}
    
    private void init()
    {
        String[] names = { "importScript" };
        try {
            // Rhino binds each name to the public static method of that name on this class, which
            // must have the (Context, Scriptable, Object[], Function) signature. DONTENUM hides it
            // from for-in loops.
            defineFunctionProperties(names, ScriptImporter.class,
                                     ScriptableObject.DONTENUM);
        } catch (PropertyException e) {
            throw new Error(); // should not happen
        }
    }
    
	/**
     * Get a script as InputStreamReader, loaded as a resource
     * through the system class loader.
	 * @param scriptFileName
	 * @return
	 * @throws RuntimeException
	 */
	private static InputStreamReader getScript(String scriptFileName) throws RuntimeException
	{
		try
		{
			// Uses the system class loader, so the name is a resource path without a leading
			// slash.
			InputStream is = ClassLoader.getSystemResourceAsStream(scriptFileName);
			if (is == null)
				throw new RuntimeException("Cannot find the script "
					+ scriptFileName
					+ " in the classpath");
			// Decodes with the platform default charset.
			InputStreamReader isr = new InputStreamReader(is);
			return isr;
		} catch (Exception e) {
			throw new RuntimeException("Cannot read script file: " +
					scriptFileName, e);
		}
	}

	/**
     * Import one or more script files by evaluating them in the given scope.
     * It behaves just like importClass, so its arguments are not String,
     * but Object.
	 * @param cx
	 * @param thisObj
	 * @param args
	 * @param funObj
	 * @throws Exception
	 */
	public static void importScript(Context cx, Scriptable thisObj,
            Object[] args, Function funObj) throws Exception
    {
        // Scripts run in order in thisObj. A non-String argument aborts the rest, but earlier
        // scripts have already been evaluated.
        for (int i = 0; i < args.length; i++) {
        Object cl = args[i];
            if (!(cl instanceof String)) {
                throw new RuntimeException("msg.not.class " +
                                             Context.toString(cl));
            }
	        // The path serves as the source name, with lines counted from 1 in error messages.
	        InputStreamReader reader = getScript((String)cl);
	        try {
	            cx.evaluateReader(thisObj,
                              reader,
                              (String)cl, 1, null);
	        } finally {
	            reader.close();
	        }
        }
	}

	public static void importScript2(Scriptable scope, String scriptFileName)
		throws Exception
	{

		// The caller must already have entered a Context on this thread.
		Context cx = Context.getCurrentContext();
		if (cx == null)
			throw new RuntimeException("No context available");
        // Switches the shared current context to interpreted mode, which also affects later
        // evaluations on it.
        cx.setOptimizationLevel(-1);

		InputStreamReader reader = getScript(scriptFileName);
		try {
			cx.evaluateReader(scope, reader, scriptFileName, 1, null);
		} finally {
			reader.close();
		}

	}

}
