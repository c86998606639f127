/*
 * Builds a change command script from a basic discovery script that holds exactly one method call.
 * generate validates the script, takes its single method from findDiscoveryScriptMethodName, and
 * looks that method up across the capabilities with findDataSourceMethod. It then picks the change
 * method, either the data source method's own change method or one derived by turning a get prefix
 * into set. buildChangeScript writes the call text, adding getTargetValue() after the discovery
 * arguments, and parses it. Each failure reaches the caller as a
 * ChangeCommandScriptGenerationException.
 */
package motive.ecosystem.script;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import motive.ecosystem.Capability;
import motive.ecosystem.CommandScript;
import motive.ecosystem.InvalidCommandScriptException;
import motive.ecosystem.Method;

/**
 * This class is used to automatically generate a change command script
 * given a discovery command script that was generated from a capability.
 *
 */
public class ChangeCommandScriptGenerator
    implements Serializable {

    public ChangeCommandScriptGenerator() {
        super();
    }

    public CommandScript generate(CommandScript discoveryScript, CommandScript.Key csKey, Collection capabilities)
        throws ChangeCommandScriptGenerationException {

        // The checks run in a fixed order, and the first one that fails decides the message the
        // caller sees.
        if(discoveryScript.getText() == null) {            
            throw new ChangeCommandScriptGenerationException("The discovery script is null");
        }

        if(!discoveryScript.isBasicScript()) {
            throw new ChangeCommandScriptGenerationException("The discovery script is a custom or advanced script");
        }

        CommandScript.Method theDiscoveryMethod = findDiscoveryScriptMethodName(discoveryScript);
        if(theDiscoveryMethod == null) {
            throw new ChangeCommandScriptGenerationException("The discovery script method name was not found.");
        }

        String theDiscoveryMethodName = theDiscoveryMethod.getName();
        Method dsMethod = findDataSourceMethod(theDiscoveryMethodName, capabilities);
        if(dsMethod == null) {
            throw new ChangeCommandScriptGenerationException("The discovery script method was not found in any data sources");
        }
        String changeMethod = dsMethod.getChangeMethod();
        // Without an explicit change method, derive a setter from the discovery getter
        if(changeMethod == null && theDiscoveryMethodName.startsWith("get")) {
            // Example: getTimeout becomes setTimeout, because substring(3) drops exactly the
            // three-letter get prefix. The derived setter must resolve in some capability, but
            // only its name, not the returned Method, goes into the script.
            changeMethod = "set" + theDiscoveryMethodName.substring(3);
            Method setMethod = findDataSourceMethod(changeMethod, capabilities);
            if(setMethod == null) {
                throw new ChangeCommandScriptGenerationException("The discovery script method could not be used to determine a change method.");
            }
        }
        // Reached when the data source method has no change method and the discovery name does not
        // start with get.
        if(changeMethod == null) {
            throw new ChangeCommandScriptGenerationException("The discovery script method has no change method and is not a getter.");
        }

        CommandScript cs = buildChangeScript(changeMethod, theDiscoveryMethod, csKey);
        return cs;
    }

    protected CommandScript buildChangeScript(String changeMethodName, CommandScript.Method discoveryMethod,
                                              CommandScript.Key csKey)
        throws ChangeCommandScriptGenerationException {

        CommandScript changeCs = new CommandScript();
        changeCs.setKey(csKey);

        // For the discovery call getFoo(a, b) and change method setFoo, the text becomes "setFoo(
        // a, b, getTargetValue() )". With no arguments it becomes "setFoo( getTargetValue() )".
        StringBuffer buf = new StringBuffer();
        buf.append(changeMethodName);
        buf.append("( ");
        for (Iterator jt = discoveryMethod.getArguments().iterator(); jt.hasNext();) {
            String arg = (String) jt.next();
            buf.append(arg);
            buf.append(", ");
        }
        buf.append("getTargetValue()");
        buf.append(" )");

        changeCs.setText(buf.toString());

        try {
            // Parsing checks the generated text, and an InvalidCommandScriptException is wrapped
            // so callers only handle the generator's exception.
            changeCs.parse();
        }
        catch(InvalidCommandScriptException e) {
            throw new ChangeCommandScriptGenerationException(e);
        }
        return changeCs;
    }

    /**
     * Returns the first match in the collection's iteration order, or null when the collection is
     * empty or no capability resolves the name.
     */
    protected Method findDataSourceMethod(String name, Collection capabilities) {
        Method dsMethod = null;
        Iterator it = capabilities.iterator();
        while(it.hasNext()) {
            Capability cap = (Capability) it.next();
            dsMethod = cap.resolveNameToMethod(name);
            if(dsMethod != null) {
                break;
            }
        }
        return dsMethod;
    }

    //-------------------------------------------------------------------
    // Parsing Methods
    //-------------------------------------------------------------------
    protected CommandScript.Method findDiscoveryScriptMethodName(final CommandScript discoveryScript)
        throws ChangeCommandScriptGenerationException {

        Vector methods = discoveryScript.getMethods();
        // Zero methods and several methods both fail, so methods.get(0) below is always the only
        // entry.
        if(methods.size() == 0) {
            throw new ChangeCommandScriptGenerationException(
                "The discovery script did not contain a recognizable method.");
        }
        else if(methods.size() > 1) {
            throw new ChangeCommandScriptGenerationException(
                "The discovery script contained more than one recognizable method.");
        }
        CommandScript.Method csMethod = (CommandScript.Method) methods.get(0);
        return csMethod;

    }

}
