package motive.ecosystem;

import java.io.Serializable;

import motive.logging.Log;

/**
 * Implementation that ensures method references to values are resolved and the
 * correct system property names are replaced.
 */
public class DiscoveryScriptResolver extends AbstractScriptResolver
    implements Serializable
{
    private static final Log log = Log.getLog(DiscoveryScriptResolver.class);
    /**
     * Read once when the class loads, so later changes to the log level are not seen.
     */
    private static final boolean debugging = log.isDebugEnabled();
    
    public static DiscoveryScriptResolver newInstance() {
        return new DiscoveryScriptResolver();
    }
    
    /**
     * Protected so that outside code uses newInstance.
     */
    protected DiscoveryScriptResolver() {
        
    }

    /**
     * Currently, this is treated as passthrough.
     */
    protected String preProcessScript(EcoModel model, String script, Component currentComponent) {        
        return script;
    }

    /**
     * Referenced properties, if different from the context, should be referenced as properties.
     *    
     */
    protected String buildFromReplacementString(Component currentComponent,
            Component propertyComponent, ModelProperty prop) {

        String replacement = null;
        // A property on the current component is referenced by its bare name. Any other property
        // is qualified by its component's name, for example "Db.port". propertyComponent must be
        // non-null.
        if (currentComponent != null && propertyComponent.equals(currentComponent))
            replacement = percentify(prop.getName());
        else
            replacement = percentify(propertyComponent.getName() + "." + prop.getName());
        
        return replacement;
    }

    /**
     * To properties, always replace with a percent identifier.
     *    
     */
    protected String buildToReplacementString(Component currentComponent,
            Component propertyComponent, ModelProperty prop) {
        // The replacement always uses the property id, whichever component it belongs to.
        String replacement = percentify(prop.getId());
        return replacement;
    }
    
}
