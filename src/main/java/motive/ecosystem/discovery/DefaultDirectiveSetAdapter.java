/*
 * Abstract base for directive set adapters that always agree to run and resolve the command script
 * key from the context map.
 */
package motive.ecosystem.discovery;

import java.util.Map;

import motive.ecosystem.CommandScript;
import motive.ecosystem.EcoModel;
import motive.ecosystem.ModelProperty;

public abstract class DefaultDirectiveSetAdapter implements IDirectiveSetAdapter,IDirectiveSetAdapterKeys {

	/**
	 * Always true; subclasses override it to restrict when execute is called.
	 */
	public boolean shouldExecute(String sessionId, EcoModel ecoModel,DirectiveSet set, Map context) throws DirectiveGenerationException {
		return true;
	}
	
	/**
	 * Null context or missing entry yields the model default key.
	 */
	protected CommandScript.Key getCommandScriptKey(Map context){
		if (context == null) {
			return ModelProperty.getDefaultCommandScriptKey();
		}

		CommandScript.Key key = (CommandScript.Key) context
				.get("IDirectiveSetAdapter.CommandScriptKey");

		if (key == null) {
			return ModelProperty.getDefaultCommandScriptKey();
		}

		return key;
	}

}
