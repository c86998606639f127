package motive.ecosystem.discovery;

import java.util.Map;
import java.util.Set;

import motive.ecosystem.EcoModel;

/**
 * An interface used to generate changes against a subtree that are commands to be
 * performed in an {@link motive.ecosystem.EcoModel}.
 */
public interface IChangeRequestGenerator {
	/**
	 * Generates changes against a subtree that are commands to be performed in an {@link motive.ecosystem.EcoModel}.
	 * 
	 * @param model
	 *            The {@link motive.ecosystem.EcoModel} that will be updated with the {@link ChangeRequest}
	 * @param context
	 *            The parameters for the discovery
	 * @param includedIds
	 *            ids to include
	 * @param excludedIds
	 *            ids to exclude
	 * @return The {@link ChangeRequest} to be applied
	 * @throws ChangeRequestGenerationException if the generation failed
	 */
	ChangeRequest generate(EcoModel model, Map context, Set includedIds, Set excludedIds) throws ChangeRequestGenerationException;
}
