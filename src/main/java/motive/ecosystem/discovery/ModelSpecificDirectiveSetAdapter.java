package motive.ecosystem.discovery;

import java.util.Map;

import motive.ecosystem.EcoModel;

/**
 * A convenient base implementation of {@link IDirectiveSetAdapter} that
 * should be used on model specific set directive adapter. 
 * Use {@link DefaultDirectiveSetAdapter} if the adapter is generic.
 */
public abstract class ModelSpecificDirectiveSetAdapter extends DefaultDirectiveSetAdapter {
	public ModelSpecificDirectiveSetAdapter() {}

	/**
	 * Always returns true, so a subclass runs for every model unless it overrides this.
	 */
	@Override
    public boolean shouldExecute(String sessionId, EcoModel model, DirectiveSet directiveSet, Map context) throws DirectiveGenerationException {
        return true;
    }

}
