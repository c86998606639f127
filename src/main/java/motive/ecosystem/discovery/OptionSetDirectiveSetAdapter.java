package motive.ecosystem.discovery;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import motive.ecosystem.CommandScript;
import motive.ecosystem.Component;
import motive.ecosystem.EcoModel;
import motive.ecosystem.ModelProperty;
import motive.ecosystem.OptionSet;
import motive.ecosystem.discovery.directives.ComponentDirective;
import motive.ecosystem.discovery.directives.DataSourceDirective;
import motive.ecosystem.discovery.directives.DiscoveryDirective;
import motive.ecosystem.discovery.directives.ParameterDirective;
import motive.ecosystem.discovery.directives.SelectorDirective;

/**
 * An {@link IDirectiveSetAdapter} that optimizes the set of directives of a script for
 * the {@link motive.ecosystem.OptionSet} components of a model.
 */
public class OptionSetDirectiveSetAdapter extends ModelSpecificDirectiveSetAdapter  {
	/**
	 * Modifies the directives contained in <code>directiveSet</code> so that they do less work
	 * when it is used to perform a discovery request.
	 * @param ecoModel model to use when resolving ids during analysis/modification.
	 * @param directiveSet set of directives to modify.
	 * @param context used to look up the command script key
	 * @return the modified set of directives.
	 */
	@Override
	public DirectiveSet execute(String sessionId, EcoModel ecoModel, DirectiveSet directiveSet, Map context) throws DirectiveGenerationException {
		// Every later step resolves ids against the model, so a missing model fails up front.
		if (ecoModel == null) throw new DirectiveGenerationException("Model can not be found");

		// Process the OptionSet component directives first to collect the common super property ids,
		// then process the rest, modifying the Discovery Directives where needed.  
		
		Vector commonSuperIds = new Vector();
		Vector others = new Vector();		
		// Read once. It decides which option set properties are removed as abstract.
		CommandScript.Key cid = getCommandScriptKey(context);

		// Two passes are needed. commonSuperIds must be complete from every option set component
		// before any other directive is rewritten, or a leaf seen before its option set would keep
		// its original src.
		for (Iterator it = directiveSet.getComponentDirectives().iterator(); it.hasNext();) {
			ComponentDirective cdir = (ComponentDirective) it.next();	
			
			if (directiveSet.isOptionSetComponent(cdir)) {
				processOptionSetComponent(ecoModel, directiveSet, cdir, commonSuperIds, cid);
			} else {
				others.add(cdir);
			}
		}	
		
		// The second pass covers only components that are not option sets, in their original
		// order.
		for (Iterator it = others.iterator(); it.hasNext();) {
			ComponentDirective cdir = (ComponentDirective) it.next();
						
			processLeafComponent(ecoModel, directiveSet, cdir, commonSuperIds);
			
			// The default option's selector is replaced with a script that always returns true, so
			// it is selected without running its original selector.
			if (isDefaultOptionComponent(ecoModel, cdir)) {
				SelectorDirective sdir = cdir.getSelectorDirective();
				if (sdir == null) {
					// A default option component must have a selector directive. Without one the
					// whole generation fails.
					throw new DirectiveGenerationException("Can not find selector directive for component that is part of an option set");
				}
				DiscoveryDirective ddir = sdir.getDiscoveryDirective();
				ddir.setSrc("return true;");
			}
		}
		
    	return directiveSet;
	}
	
	/**
	 * Modify <code>ddir</code> update the src to ensure it gets the correct value - that is,
	 * if the super property of its property is one of <code>commonSuperIds</code>, the src
	 * should be updated to just pull the value from the cache.
	 * @param ecoModel model to be processed.
	 * @param ddir {@link DiscoveryDirective} to possibly update.
	 * @param commonSuperIds Collection of property ids that should be optimized with cache pulls.
	 */
	protected void updateSrc(EcoModel ecoModel, DiscoveryDirective ddir, Collection commonSuperIds) {
		// Properties not found in the model keep their src unchanged.
		ModelProperty prop = (ModelProperty) ecoModel.getElementWithID(ddir.getPropertyId());
		if (prop != null) {
			ModelProperty superProp = prop.getSuperProperty();
			if (superProp != null && commonSuperIds.contains(superProp.getId())) {
				// The src becomes the super property id wrapped in percent signs. For example, a
				// super property with id p1 gives "%p1%", which pulls the value gathered at option
				// set level.
				ddir.setSrc("%" + superProp.getId() + "%");
			}
		}	
	}
	
	/**
	 * Process/update the directive set for a leaf {@link motive.ecosystem.Component}.
	 * This involves updating the src of the discovery directives whose properties have a
	 * super property that was optimized for cache pulls when an OptionSet
	 * component was encountered earlier.
	 * @param ecoModel
	 * @param directiveSet
	 * @param cdir
	 * @param commonSuperIds
	 */
	protected void processLeafComponent(EcoModel ecoModel, DirectiveSet directiveSet, ComponentDirective cdir, Collection commonSuperIds) {
		// Discovery directives under parameter directives are rewritten as well as those held
		// directly by the component.
		for (Iterator it = cdir.getDataSourceDirectives().iterator(); it.hasNext();) {
			DataSourceDirective dsdir = (DataSourceDirective) it.next();

			for (Iterator pit = dsdir.getParameterDirectives().iterator(); pit.hasNext();) {
				ParameterDirective pdir = (ParameterDirective) pit.next();
				
				DiscoveryDirective ddir = pdir.getDiscoveryDirective();
				if (ddir != null)
					updateSrc(ecoModel, ddir, commonSuperIds);
			}
		}	

		Vector refs = new Vector();
		Vector updated = new Vector();
		// Iterate through the discovery directives and change any property references to
		// superProperty fetches from the actual superProperty of interest. 
		for (Iterator it = cdir.getDiscoveryDirectives().iterator(); it.hasNext();) {
			DiscoveryDirective ddir = (DiscoveryDirective) it.next();
			
			updateSrc(ecoModel, ddir, commonSuperIds);
		}			
	}
	
	/**
	 * Manipulate the {@link DiscoveryDirective}s contained within <code>oscdir</code>: those whose
	 * property has an abstract command script are removed, the ids of the others are collected
	 * in <code>commonSuperIds</code>.
	 * @param ecoModel model being manipulated.
	 * @param directiveSet directive set being manipulated.
	 * @param oscdir ComponentDirective for the selected OptionSet.
	 * @param commonSuperIds collection of property ids of property which are set for cache pulls at the OptionSet level.
	 * @param commandScriptKey commandScriptKey that is used for the call.
	 */
	protected void processOptionSetComponent(EcoModel ecoModel, DirectiveSet directiveSet, ComponentDirective oscdir, Collection commonSuperIds, CommandScript.Key commandScriptKey) {
		Component c = (Component) ecoModel.getElementWithID(oscdir.getComponentId());

		for (Iterator it = oscdir.getDataSourceDirectives().iterator(); it.hasNext();) {
			DataSourceDirective ddir = (DataSourceDirective) it.next();
		}
		
		Vector removals = new Vector();
		Vector dirs = new Vector();		
		
		for (Iterator it = oscdir.getDiscoveryDirectives().iterator(); it.hasNext();) {
			DiscoveryDirective ddir = (DiscoveryDirective) it.next();
			
			ModelProperty prop = (ModelProperty) ecoModel.getElementWithID(ddir.getPropertyId());

			// Properties not found in the model are left in place and are not recorded.
			if (prop == null) continue;

			// Properties with abstract command scripts are removed from the OptionSet component directive.
			if (prop.hasAbstractCommandScript(commandScriptKey)) {
				removals.add(ddir);
			} else {
				// Only kept properties are recorded, so a leaf whose super property was removed
				// keeps its own src.
				commonSuperIds.add(prop.getId());
			}
		}
		
		// Removal waits for a second loop so the directive collection is not changed while it is
		// being iterated.
		for (Iterator it = removals.iterator(); it.hasNext();) {
			DiscoveryDirective ddir = (DiscoveryDirective) it.next();
			oscdir.removeDiscoveryDirective(ddir);
		}
	}
	
	/**
	 * Returns true if <code>cdir</code> is a representation of the default option contained
	 * by an {@link motive.ecosystem.OptionSet}, replicated in the <code>ecoModel</code>.
	 * @param ecoModel {@link motive.ecosystem.EcoModel} containing the component represented by
	 * <code>cdir</code>, used to look up the option component.
	 * @param cdir {@link ComponentDirective} containing a directive to look up the default option component.
	 */
	protected boolean isDefaultOptionComponent(EcoModel ecoModel, ComponentDirective cdir) {
		Component c = (Component) ecoModel.getElementWithID(cdir.getComponentId());
		// A component missing from the model is never treated as a default option.
		if (c == null) return false;
		Component parent = (Component) c.getParent();
		// Only a direct OptionSet parent counts, and the component's id must equal that parent's
		// default option id.
		if (parent != null && parent instanceof OptionSet) {
			OptionSet os = (OptionSet)parent;
			Component defaultOption = os.getDefaultOptionComponent();
			if (defaultOption != null && defaultOption.getId().equals(cdir.getComponentId())) {
				return true;
			}
		}

		return false;
	}
}
