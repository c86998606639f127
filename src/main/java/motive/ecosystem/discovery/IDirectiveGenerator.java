package motive.ecosystem.discovery;

import java.util.Map;

import motive.ecosystem.EcoModel;

/**
 * Interface for a element that is capable of generating set of directives.
 * Includes definitions for constants used during {@link IDirectiveSetAdapter}s invocation.
 */

public interface IDirectiveGenerator {
    /**
     * Key for the map used during directive set adapter execution and generation.
     */
    public static final String PRODUCTION_DIRECTIVE_SET = "productionDirectiveSet"; 
    
    /**
     * Key for the map used during directive set adapter execution and generation.
     * The object value is the {@link motive.ecosystem.CommandScript.Key} for the command 
     * script key being used for the collection
     */
    public static final String COMMAND_SCRIPT_KEY = "IDirectiveSetAdapter.CommandScriptKey";
 
    /**
     * Generates the set of directives for <code>ecoModel</code>.
     * @param sessionId session id.
     * @param ecoModel model to generate for.
     * @return set of directives.
     * @throws DirectiveGenerationException if the generation failed
     */
    public DirectiveSet generateDirectives(String sessionId, EcoModel ecoModel) throws DirectiveGenerationException;

    /**
     * Generates the set of directives for <code>ecoModel</code>.
     * @param sessionId session id.
     * @param ecoModel model to generate for.
     * @param context Map used to communicate information among the caller and called to arrive
     *   at the final set of directives that ends up getting returned.
     * @return set of directives.
     * @throws DirectiveGenerationException if the generation failed
     */
    public DirectiveSet generateDirectives(String sessionId, EcoModel ecoModel, Map context) throws DirectiveGenerationException;
    
}
