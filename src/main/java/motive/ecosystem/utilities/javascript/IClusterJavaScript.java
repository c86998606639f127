/*
 * Adds a step that rewrites a script for a given list of contexts.
 */
package motive.ecosystem.utilities.javascript;

import java.util.List;

import motive.utilities.javascript.IJavaScript;

public interface IClusterJavaScript extends IJavaScript {
	
	String transformScript(String script, List contexts);
	
}
