/*
 * Rewrites the source text of discovery directives in a directive set by running each through an
 * evaluation script resolver's additional-info conversion against the directive's model property.
 * Each component directive is walked twice: first the discovery directives reached through its
 * data sources' parameter directives, then the component's own discovery directives. Directives
 * are edited in place and the same set is returned.
 */
package motive.ecosystem.discovery;

import java.util.Iterator;
import java.util.Map;

import motive.ecosystem.EcoModel;
import motive.ecosystem.EvaluationScriptResolver;
import motive.ecosystem.ModelProperty;
import motive.ecosystem.ScriptResolver;
import motive.ecosystem.discovery.directives.ComponentDirective;
import motive.ecosystem.discovery.directives.DataSourceDirective;
import motive.ecosystem.discovery.directives.DiscoveryDirective;
import motive.ecosystem.discovery.directives.ParameterDirective;

/**
 * Modifies Source of Parameterized Queries with Additional info.
 */
public class AdditionalInfoDirectiveSetAdapter extends
		ModelSpecificDirectiveSetAdapter {

	public DirectiveSet execute(String sessionId, EcoModel model,
			DirectiveSet set, Map context) throws DirectiveGenerationException {

		if (model == null) {
			throw new RuntimeException("Can not find model");
		}

		// One resolver is created per call and reused for every directive in both passes.
		ScriptResolver resolver = EvaluationScriptResolver.newInstance();

		for (Iterator it = set.getComponentDirectives().iterator(); it
				.hasNext();) {
			ComponentDirective cdir = (ComponentDirective) it.next();
			for (Iterator jt = cdir.getDataSourceDirectives().iterator(); jt
					.hasNext();) {
				DataSourceDirective dsDir = (DataSourceDirective) jt.next();
				for (Iterator kt = dsDir.getParameterDirectives().iterator(); kt
						.hasNext();) {
					ParameterDirective pdir = (ParameterDirective) kt.next();
					DiscoveryDirective ddir = pdir.getDiscoveryDirective();

					ModelProperty prop = (ModelProperty) model
							.getElementWithID(ddir.getPropertyId());
					// A parameter-level directive whose property id is not in the model is left
					// unchanged instead of failing, unlike the component-level directives below.
					if (prop != null) {
						// Convert Any Additional Info References.
						String newText = resolver.convertAdditionalInfoReferences(
								prop, ddir.getSrc());
						ddir.setSrc(newText);
					}
				}
			}

			for (Iterator jt = cdir.getDiscoveryDirectives().iterator(); jt
					.hasNext();) {
				DiscoveryDirective ddir = (DiscoveryDirective) jt.next();
				ModelProperty prop = (ModelProperty) model
						.getElementWithID(ddir.getPropertyId());
				// A missing property aborts the whole pass with a RuntimeException, and directives
				// already rewritten earlier in the walk stay modified.
				if (prop == null) {
					throw new RuntimeException(
							"Could not find prop for discovery directive "
									+ ddir.getPropertyId());
				}
				
				   // Convert Any Additional Info References.
                String newText = resolver.convertAdditionalInfoReferences(
                        prop, ddir.getSrc());
                ddir.setSrc(newText);
				
			}
		}

		return set;
	}
}
