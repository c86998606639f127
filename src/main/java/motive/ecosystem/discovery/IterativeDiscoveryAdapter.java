package motive.ecosystem.discovery;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import motive.ecosystem.EcoModel;
import motive.ecosystem.SnapshotDigest;
import motive.ecosystem.discovery.directives.CachedComponentDirective;
import motive.ecosystem.discovery.directives.ComponentDirective;
import motive.ecosystem.discovery.directives.DataSourceDirective;
import motive.ecosystem.discovery.directives.DiscoveryDirective;
import motive.ecosystem.discovery.directives.ParameterDirective;

/**
 * An implementation of {@link IDirectiveSetAdapter} that is for use during discovery. 
 * It fills cached component directives with values from a previous
 * {@link SnapshotDigest}.
 */
public class IterativeDiscoveryAdapter extends DefaultDirectiveSetAdapter {
	/**
	 * Modifies the set of {@link DiscoveryDirective} contained in {@link ComponentDirective}s contained under
	 * <code>directiveSet</code> such that they pull cached digest down for <code>ecoModel</code>.
	 * @param ecoModel model that represents the top level root. 
	 * @param directiveSet set of directives to analyse and possibly modify.
	 * @throws DirectiveGenerationException if there was a problem.
	 */
	public DirectiveSet execute(String sessionId, EcoModel ecoModel, DirectiveSet directiveSet, Map context) throws DirectiveGenerationException {		
		// With no context there is no digest to read, so the set is returned unchanged.
		if (context == null) {
			return directiveSet;
		}
		
		SnapshotDigest digest = (SnapshotDigest) context.get(IDirectiveSetAdapterKeys.SNAPSHOT_DIGEST_KEY);
		
		// If the digest is null, we don't have any input to use as a cache
		if (digest == null || digest.size() == 0) {
			// An empty digest counts as a missing one, and no cached component directives are
			// created.
			return directiveSet;
		}

		List partialIds = (List) context.get(IDirectiveSetAdapterKeys.PARTIAL_ID_KEY);
		
		// Partial ids are matched against both component ids and property ids, so listing either
		// one keeps it out of the cache.
		Set doNotCache = (partialIds != null)?new HashSet(partialIds):new HashSet();

		for (Iterator it = directiveSet.getComponentDirectives().iterator(); it.hasNext();) {
			ComponentDirective cdir = (ComponentDirective) it.next();

			if (doNotCache.contains(cdir.getComponentId())) continue;
			
			// Check if a cached component directive already exists - if not, create one.
			CachedComponentDirective ccdir = directiveSet.getCachedComponentDirective(cdir.getComponentId());

			// An existing cached directive for the component is reused, and the new values are
			// added to it.
			if (ccdir == null) {
				ccdir = new CachedComponentDirective();
				ccdir.setId(cdir.getComponentId());
				directiveSet.addCachedComponentDirective(ccdir);	
			}			
			
			// Iterate through the DS directives and the P directives below that
			for (Iterator dsIt = cdir.getDataSourceDirectives().iterator(); dsIt.hasNext();) {
				DataSourceDirective ddir = (DataSourceDirective) dsIt.next();

				for (Iterator pit = ddir.getParameterDirectives().iterator(); pit.hasNext();) {
					ParameterDirective pdir = (ParameterDirective) pit.next();
					
					// Discovery directives under parameter directives are filled from the digest
					// as well as the component's own directives.
					DiscoveryDirective discDir = pdir.getDiscoveryDirective();
					if (doNotCache.contains(discDir.getPropertyId())) continue;
					
					Collection values = digest.getValues(discDir.getPropertyId());
					ccdir.putValues(values);
				}	
			}
			
			for (Iterator dirIt = cdir.getDiscoveryDirectives().iterator(); dirIt.hasNext();) {
				DiscoveryDirective discDir = (DiscoveryDirective) dirIt.next();
				
				if (doNotCache.contains(discDir.getPropertyId())) continue;
				
				Collection values = digest.getValues(discDir.getPropertyId());
				ccdir.putValues(values);
			}	
		}

		return directiveSet;
	}

	public boolean shouldExecute(String sessionId, EcoModel ecoModel, DirectiveSet set, Map context) throws DirectiveGenerationException {
		// Always runs. The null context and empty digest checks in execute make it a no-op when
		// there is nothing to cache.
		return true;
	}
}
