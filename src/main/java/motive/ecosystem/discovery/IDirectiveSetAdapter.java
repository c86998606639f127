package motive.ecosystem.discovery;

import java.util.Map;

import motive.ecosystem.EcoModel;

/**
 * Interface for objects that process a DirectiveSet before it is used for
 * generating discovery requests.
 * Implementations either return the same instance of {@link DirectiveSet}
 * or a new one.
 */
public interface IDirectiveSetAdapter {
    /**
     * Will the {@link IDirectiveSetAdapter} be executed.
     * @param sessionId session id.
     * @param ecoModel model being affected.
     * @param set set of directives to modify.
     * @param context Map that can be used to propogate data between Adapters.
     * @return will adapter execute.
     * @throws DirectiveGenerationException if there is any problems.
     */
	public boolean shouldExecute(String sessionId, EcoModel ecoModel, DirectiveSet set, Map context) throws DirectiveGenerationException;

	/**
     * Executes the {@link IDirectiveSetAdapter}
     * @param sessionId session id.
     * @param ecoModel ecoModel representing the model being affected.
     * @param set set of directives to modify.
     * @param context Map that can be used to propogate data between Adapters.
     * @return DirectiveSet that is either the same instance that was passed in, or a new 
     * directive set instance.
     * @throws DirectiveGenerationException if there is any problems.
     */
	public DirectiveSet execute(String sessionId, EcoModel ecoModel, DirectiveSet set, Map context) throws DirectiveGenerationException;
}
