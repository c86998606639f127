/*
 * Prunes a directive set in place so that it only carries what is needed to discover the ids
 * listed in the context under "PartialDiscoveryAdapter.PartialIds". execute first builds a
 * PartialDirectiveSet. It copies the ids and widens them, in order, by contained components,
 * cluster unique keys, data source parameters and relationship references. It then turns each id
 * into a per-component PartialComponentDirective, following directive references recursively and
 * merging entries for the same component. minimize then uses that map as a whitelist over the real
 * set, filtering its component, data source, discovery, option set, cached component and data
 * source reference directives. The partial map is rebuilt on each call, and the only instance
 * state is the id list that yields placeholder, non-discoverable entries.
 */
package motive.ecosystem.discovery;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import motive.ecosystem.Capability;
import motive.ecosystem.CommandScript;
import motive.ecosystem.Component;
import motive.ecosystem.DataSource;
import motive.ecosystem.EcoModel;
import motive.ecosystem.ModelProperty;
import motive.ecosystem.discovery.directives.CachedComponentDirective;
import motive.ecosystem.discovery.directives.ClusterDirective;
import motive.ecosystem.discovery.directives.ComponentDirective;
import motive.ecosystem.discovery.directives.DataSourceDirective;
import motive.ecosystem.discovery.directives.DataSourceReferenceDirective;
import motive.ecosystem.discovery.directives.DiscoveryDirective;
import motive.ecosystem.discovery.directives.OptionSetInfoDirective;
import motive.ecosystem.discovery.directives.ParameterDirective;
import motive.logging.Log;

/**
 * Modifies the {@link motive.ecosystem.discovery.DirectiveSet} to only include directives for the 
 * elements contained in the partialIds list.  Everything else is removed from the set.  
 */

public class PartialDiscoveryDirectiveSetAdapter
    extends DefaultDirectiveSetAdapter {

    private static Log log = Log.getLog(PartialDiscoveryDirectiveSetAdapter.class);
    /**
     * Read once when the class loads, so a later change of log level does not switch these debug
     * messages on or off.
     */
    private static boolean debugging = log.isDebugEnabled(); 
    
    /**
     * List of component IDs that can be silently added to a partial discovery as a
     * dependency, but that will not be discoverable.
     */
    private Vector minimumPartialDirectiveSet = new Vector();
    
    public PartialDiscoveryDirectiveSetAdapter() {
    }
    
    /**
     * Returns the very set it was given, mutated in place. A null context, or a missing or empty
     * id list, returns it untouched. The caller's id list is only read, because all expansion
     * happens on a copy made in buildPartialDirectiveSet.
     */
    @Override
    public DirectiveSet execute( 
        String sessionId,  
        EcoModel ecoModel,  
        DirectiveSet set, 
        Map context 
    ) throws DirectiveGenerationException {
        
        if (context == null) {
            return set;
        }
        
        // The context value is cast to List, so a value of any other type throws
        // ClassCastException here.
        List partialIds = (List) context.get("PartialDiscoveryAdapter.PartialIds");
        if (partialIds == null || partialIds.size() == 0) {
            return set;
        }
        EcoModel model = ecoModel;
        CommandScript.Key commandScriptKey = getCommandScriptKey(context);
        
        // The partial map must be complete before minimize runs, because minimize deletes every
        // directive that has no matching entry in it.
        PartialDirectiveSet partial = buildPartialDirectiveSet(model, set, partialIds, context);
        
        // set has all possible directives for our package set
        // partial has all directives necessary to discover the partial ids
        
        // "minimize" set - i.e. remove any unneeded directives from our set, either data and/or command
        
        minimize( set,  partial, model, commandScriptKey );
        
        
        return set;
    }
    
    
    /**
     * Always runs; the decision to leave the set alone is made inside execute from the context
     * contents.
     */
    @Override
    public boolean shouldExecute(String sessionId, EcoModel ecoModel, DirectiveSet set, Map context) throws DirectiveGenerationException {
        return true;
    }
    
    /**
     * Filters the set in place against partial. Component directives are filtered first, and every
     * later pass walks only the survivors, so the order of these passes matters.
     */
    protected void minimize( DirectiveSet set, PartialDirectiveSet partial, EcoModel model, CommandScript.Key commandScriptKey ) {
        // component directives
        Vector keepers = new Vector();
        Vector allComps = new Vector();
        for (Iterator it = set.getComponentDirectives().iterator(); it.hasNext();) {
            ComponentDirective cdir = (ComponentDirective) it.next();
            allComps.add(cdir);
            // A component survives if it has any partial entry, including a non-discoverable
            // placeholder.
            if (partial.hasComponentDirective( cdir.getComponentId() )) {
                if (debugging) {
                    log.debug("adding " + cdir.getComponentName() + " to partial discovery");
                }
                keepers.add(cdir);
            }
        }
        set.setComponentDirectives(keepers);
        
        // data source directives and discovery directives
        for (Iterator it = set.getComponentDirectives().iterator(); it.hasNext();) {
            ComponentDirective cdir = (ComponentDirective) it.next();
            // Cannot be null, because only components with a partial entry survived the first
            // pass.
            PartialComponentDirective pcdir = partial.findComponentDirective( cdir.getComponentId() );
            
            // remove all unneeded data source directives
            keepers = new Vector();
            for (Iterator jt = cdir.getDataSourceDirectives().iterator(); jt.hasNext();) {
                DataSourceDirective dsDir = (DataSourceDirective) jt.next();
                
                // For example, an entry holding key "A" keeps source "A" and any source whose key
                // ends in "Ecosystem", and drops "B". A placeholder entry has no keys, so only its
                // "Ecosystem" sources remain.
                if (pcdir.hasDataSourceKey( dsDir.getKey() ) || dsDir.getKey().endsWith("Ecosystem")) { // always keep "Ecosystem" sources
                    keepers.add( dsDir );
                }
            }
            cdir.setDataSourceDirectives(keepers);
            
            // remove all unneeded discovery directives
            keepers = new Vector();
            for (Iterator jt = cdir.getDiscoveryDirectives().iterator(); jt.hasNext();) {
                DiscoveryDirective ddir = (DiscoveryDirective) jt.next();
                
                // A placeholder entry has no property ids, so all of its discovery directives are
                // dropped.
                if (pcdir.hasPropertyId( ddir.getPropertyId() ) ) {
                    keepers.add( ddir );
                }
            }
            cdir.setDiscoveryDirectives(keepers);
            
            // remove any unwanted component directive references
            cdir.setComponentReferenceIds( pcdir.getComponentReferenceIds() );
        }
        
        
        // options directive - remove any option directive that is not used
        keepers = new Vector();
        // Each option set info is kept only if the option set component itself has a partial
        // entry. Otherwise its option components are adjusted so they can run without it.
        for (Iterator it = set.getPreludeDirective().getOptionSetInfoDirectives().iterator(); it.hasNext();) {
            OptionSetInfoDirective osInfo = (OptionSetInfoDirective) it.next();
            if (partial.findComponentDirective( osInfo.getOptionSetId() ) != null) {
                keepers.add(osInfo);
            }
            else {
                // if the option set component we were going to use from this option set is no longer
                // in the partial set then we remove the selector of each option component, and
                // remove any of its component references that are not in the partial set
                
                for (Iterator opts = osInfo.getOptionComponentIds().iterator(); opts.hasNext();) {
                    String optionSetId = (String) opts.next();
                    ComponentDirective compDir = set.findComponentDirective(optionSetId);
                    // Option component ids with no matching component directive are skipped.
                    if (compDir != null) {
                        if (compDir.getSelectorDirective() != null) {
                            // remove selector so option always runs and then 
                            // we do not need to include a discovery directive for selector to be true
                            compDir.setSelectorDirective(null);
                        }
                        
                        // remove any component references that no longer exist in the partial set
                        Vector removals = new Vector();
                        // Ids are gathered first and removed after the loop, so the collection
                        // being iterated is not changed during iteration.
                        for (Iterator refIt = compDir.getComponentReferenceIds().iterator(); refIt.hasNext();) {
                            String componentReferenceId = (String) refIt.next();
                            if (partial.findComponentDirective(componentReferenceId) == null) {
                                removals.add(componentReferenceId);
                            }
                        }
                        compDir.removeComponentReferenceIds(removals);
                        
                        // for each data source parameter, use the super property's script as source if it is not abstract
                        for (Iterator jt = compDir.getDataSourceDirectives().iterator(); jt.hasNext();) {
                            DataSourceDirective dsDir = (DataSourceDirective) jt.next();
                            for (Iterator pd = dsDir.getParameterDirectives().iterator(); pd.hasNext();) {
                                DiscoveryDirective pdDir = ((ParameterDirective)pd.next()).getDiscoveryDirective();
                                // The lookup result is cast to ModelProperty, so each parameter's
                                // property id must name a property in the model.
                                ModelProperty prop = (ModelProperty) model.getElementWithID(pdDir.getPropertyId());
                                ModelProperty superProperty = prop.getSuperProperty();
                                // For example, if the super property's script for this key is
                                // abstract, or there is no super property, the parameter keeps its
                                // own src. Otherwise src is replaced with the super property's
                                // script text.
                                if (superProperty != null && ! superProperty.hasAbstractCommandScript(commandScriptKey)) {
                                    pdDir.setSrc( superProperty.getCommandScript(commandScriptKey).getText());
                                }
                            }
                        }
                    }
                }
            }
        }
        // Replaces the prelude's list with only the option set infos that survived.
        set.getPreludeDirective().setOptionSetInfoDirectives(keepers);
        
        // cached component directives
        keepers = new Vector();
        for (Iterator it = set.getCachedComponentDirectives().iterator(); it.hasNext();) {
            CachedComponentDirective ccDir = (CachedComponentDirective) it.next();
            // A cached component directive survives only when its id has a partial entry.
            if (partial.findComponentDirective(ccDir.getId()) != null) {
                keepers.add(ccDir);
            }
        }
        set.setCachedComponentDirectives(keepers);
        
        // data source reference directives
        for (Iterator it = set.getComponentDirectives().iterator(); it.hasNext();) {
            ComponentDirective cdir = (ComponentDirective) it.next();
            
            keepers = new Vector();
            for (Iterator jt = cdir.getDataSourceReferenceDirectives().iterator(); jt.hasNext();) {
                DataSourceReferenceDirective dsRefDir = (DataSourceReferenceDirective) jt.next();
                String componentId = dsRefDir.getComponentId();
                // Runs after component filtering, so a reference to a component that was removed
                // above is dropped here as well.
                if (partial.findComponentDirective(componentId) != null) {
                    keepers.add(dsRefDir);
                }
            }
            cdir.setDataSourceReferenceDirectives(keepers);
        }
        
    }

    /**
     * For every id that names a Component, appends the ids from that component's pre-order walk.
     * Property ids and other ids pass through unchanged. Duplicates are not filtered at this step.
     */
    protected void expandContainedComponents( EcoModel model, DirectiveSet set, List partialIds ) {
        List additionals = new Vector();
        for (Iterator it = partialIds.iterator(); it.hasNext();) {
            String id = (String) it.next();
            Object elem = model.getElementWithID(id);
            if (elem instanceof Component) {
                Component c = (Component) elem;
                Vector children = c.getAllComponentsPreOrder(); 
                for (Iterator jt = children.iterator(); jt.hasNext();) {
                    Component child = (Component) jt.next();
                    additionals.add( child.getId());
                }
            }
        }
        // Additions are buffered and appended after the loop, because adding to partialIds while
        // iterating it would break the iterator.
        partialIds.addAll(additionals);
    }

    /**
     * For each id naming a property, adds that property's owner's unique key property ids when the
     * owner is a cluster. The HashSet removes duplicates among the added ids only; ids already in
     * the list can still appear twice.
     */
    protected void expandClusterSelection( EcoModel model, DirectiveSet set, List partialIds ) {
        Set idsToAdd = new HashSet();
        for (Iterator it = partialIds.iterator(); it.hasNext();) {
            String id = (String) it.next();
            Object elem = model.getElementWithID(id);
            if (elem instanceof ModelProperty) {
                ModelProperty prop = (ModelProperty) elem;
                // The owner is cast to Component, so a property owned by any other kind of element
                // throws ClassCastException.
                Component parent = (Component) prop.getModelElement();
                if (parent.isCluster()) {
                    // then our prop should be added along with the unique keys of the cluster
                    // to determine what cluster we are using
                    Vector props = parent.getUniqueKeyProperties();
                    for (Iterator jt = props.iterator(); jt.hasNext();) {
                        ModelProperty p = (ModelProperty) jt.next();
                        idsToAdd.add( p.getId());
                    }
                }
            }
        }
        partialIds.addAll(idsToAdd);
    }

    /**
     * Replaces the list with a de-duplicated set, so its order is lost. Parameter ids added here
     * are not themselves expanded again. For example, for [P] where P uses data source D with
     * parameters Q and R, the list ends as {P, Q, R}.
     */
    protected void expandDataSources(EcoModel model, DirectiveSet set, List partialIds, CommandScript.Key commandScriptKey) {
        // for each property that needs to be discovered, find out what data sources are involved
        // and then add the parameter properties of each of those data sources
        Set idsToAdd = new HashSet();
        // Seeding the set with the incoming ids keeps them in the result, since the list is
        // cleared at the end.
        idsToAdd.addAll(partialIds);
        for (Iterator it = partialIds.iterator(); it.hasNext();) {
            String id = (String) it.next();
            Object elem = model.getElementWithID(id);
            if (elem instanceof ModelProperty) {
                ModelProperty prop = (ModelProperty) elem;
                Component comp = (Component) prop.getModelElement();
                // data sources resolved from the script plus the associated ones
                Vector dss = Capability.resolveScript(prop.getCommandScript(commandScriptKey), 
                                                      comp.getAvailableCapabilities() );
                Collection dsToAdd = prop.getAssociatedDataSources(); 
                // The property's associated data sources are added to those resolved from its
                // script against the component's capabilities.
                dss.addAll(dsToAdd);
                for (Iterator jt = dss.iterator(); jt.hasNext();) {
                    DataSource ds = (DataSource) jt.next();
                    // if component or data source reference directive exists, then 
                    // add parameter directives
                    ComponentDirective cdir = set.findComponentDirective(comp.getId());
                    // A data source directive on the property's own component takes precedence.
                    // Only when there is none is a reference directive looked up and resolved to
                    // the directive it points at.
                    DataSourceDirective dsDir = cdir.getDataSourceDirectiveByKey(ds.getKey());
                    if (dsDir != null) {
                        String[] propIds = dsDir.getParameterDirectivePropertyIds();
                        idsToAdd.addAll( Arrays.asList(propIds));
                    }
                    else {
                        DataSourceReferenceDirective dsRefDir = cdir.getDataSourceReferenceDirectiveByKey(ds.getKey());
                        if (dsRefDir != null) {
                            DataSourceDirective dsDir2 = set.findDataSourceDirectiveForReference(dsRefDir);
                            if (dsDir2 != null) {
                                String[] propIds = dsDir2.getParameterDirectivePropertyIds();
                                idsToAdd.addAll( Arrays.asList(propIds));
                            }
                        }
                    }
                }
            }
        }
        // Safe to clear, since idsToAdd already holds every original id.
        partialIds.clear();
        partialIds.addAll( idsToAdd );
    }
    
    // takes in a list of ids and returns a partial directive set covering all of them
    protected PartialDirectiveSet buildPartialDirectiveSet( EcoModel model, DirectiveSet set, List partialIds, Map context) {
        
        PartialDirectiveSet partial = new PartialDirectiveSet();
        CommandScript.Key commandScriptKey = getCommandScriptKey(context);
        
        // each of these expand methods takes a list of ids and expands the 
        // ids to include extra ids that are needed because of contained components,
        // clustering, data sources and relationships
        List actualPartialIds = new Vector();
        // Works on a copy so that the list stored in the caller's context is never changed.
        actualPartialIds.addAll(partialIds);
        expandContainedComponents(model, set, actualPartialIds);
        expandClusterSelection(model, set, actualPartialIds);
        expandDataSources(model, set, actualPartialIds, commandScriptKey );
        // Runs last, so components it adds are not expanded for children, cluster keys or data
        // sources. It does repeat internally until it adds nothing new.
        addRelationshipDependencies(set, actualPartialIds);
        
        // Each id resolves first to a component directive, then to a cached discovery directive.
        // An id matching neither aborts the whole build with a RuntimeException. Repeated ids are
        // harmless, because addComponentDirective merges entries for the same component.
        for (Iterator it = actualPartialIds.iterator(); it.hasNext();) {
            String id = (String) it.next();
            DiscoveryDirective[] refs = null;
            // see if id is a component and just use the first component directive
            ComponentDirective cdir = set.findComponentDirective(id);
            if (cdir != null) {
                PartialComponentDirective info;
                
                // An id in minimumPartialDirectiveSet becomes a placeholder that keeps its
                // component reference ids but no data sources or properties.
                boolean discoverable = ! minimumPartialDirectiveSet.contains(id);
                info = createPartialComponentDirective(model, set, cdir, discoverable);
                partial.addComponentDirective( info);
                
                // and put references in special queue to process
                refs = cdir.getReferences(model, set);
            }
            else {
                DiscoveryDirective ddir = set.findCachedDiscoveryDirective(id);
                if (ddir != null) {
                    PartialComponentDirective info = createPartialComponentDirective(model, set, ddir, true);
                    partial.addComponentDirective( info);
                    refs = ddir.getReferences(model, set);
                }
                else {
                    throw new RuntimeException("Could not find directive for id: " + id);
                }
            }
            
            // A fresh visited set is used for each id, so a directive reachable from several ids
            // is walked again. Its entries then merge through join.
            Set already = new HashSet();
            processReferences( model, set, partial, refs, already);
        }
        
        return partial;
    }

    /**
     * Depth-first walk over directive references. already stops cycles, with visits compared by
     * directive equality. A directive with no owning component directive yields no entry, is not
     * marked visited, and its own references are not followed.
     */
    protected void processReferences(EcoModel model, DirectiveSet set, PartialDirectiveSet partial, DiscoveryDirective[] refs, Set already) {
        if (refs != null) {
            for (int i = 0; i < refs.length; i++) {
                DiscoveryDirective ddir = refs[i];
                if (! already.contains(ddir)) {
                    PartialComponentDirective info = createPartialComponentDirective(model, set, ddir, true);
                    
                    if (info != null) {
                        partial.addComponentDirective(info);
                        already.add(ddir);
                        DiscoveryDirective[] childRefs = ddir.getReferences(model, set);
                        processReferences(model, set, partial, childRefs, already);
                    }
                }
            }
        }
    }

    /**
     * Returns null when dir has no enclosing ComponentDirective. A directive nested inside a data
     * source directive records only that source's key and no property id, so minimize keeps the
     * source but no discovery directive for it. Any other directive records all of its required
     * data sources and its property id. Component reference ids then come from dir, from the
     * cluster's discovery directive and from every parameter of each recorded data source.
     */
    protected PartialComponentDirective createPartialComponentDirective(EcoModel model, DirectiveSet set, DiscoveryDirective dir, boolean discoverable) {
        PartialComponentDirective info = null;
        ComponentDirective cdir = (ComponentDirective) set.findParentDirectiveOfType(ComponentDirective.class, dir);
        if (cdir != null) {
            info = new PartialComponentDirective(discoverable);
            info.setComponentId( cdir.getComponentId());
            if (info.discoverable) {
                DataSourceDirective dsDir = (DataSourceDirective) set.findParentDirectiveOfType(DataSourceDirective.class, dir);
                if (dsDir != null) {
                    info.addDatasourceKey(dsDir.getKey());
                }
                else {
                    // then we add all the possible data sources to our partial set just to keep it inclusive of anything that could be used
                    info.addAllDatasourceKeys(dir.getRequiredDataSources());
                    info.addPropertyId(dir.getPropertyId());
                }
                
                populateComponentDependencies(model, set, info, dir);
                // now, if the component is part of a cluster, then also walk through the 
                // cluster directive
                if (cdir.hasClusterDirective()) {
                    ClusterDirective clusterDir = cdir.getClusterDirective();
                    DiscoveryDirective clusterDiscDir = clusterDir.getDiscoveryDirective();
                    populateComponentDependencies(model, set, info, clusterDiscDir);
                }
                
                //  and then populate for the parameters of each data source
                for (Iterator it = info.getDatasourceKeys().iterator(); it.hasNext();) {
                    String key = (String) it.next();
                    DataSourceDirective dddir = cdir.getDataSourceDirectiveByKey(key);
                    if (dddir != null) {
                        for (Iterator jt = dddir.getParameterDirectives().iterator(); jt.hasNext();) {
                            ParameterDirective pdir = (ParameterDirective) jt.next();
                            DiscoveryDirective discDir = pdir.getDiscoveryDirective();
                            populateComponentDependencies(model, set, info, discDir);
                        }
                    }
                }
            }
        }
        return info;
    }


    /**
     * Covers a whole component: every data source key and property id when discoverable. Reference
     * ids are copied even for a placeholder, so minimize still restores them for it.
     */
    protected PartialComponentDirective createPartialComponentDirective(EcoModel model, DirectiveSet set, ComponentDirective cdir, boolean discoverable) {
        PartialComponentDirective info = new PartialComponentDirective(discoverable);
        info.setComponentId( cdir.getComponentId());
        info.setComponentReferenceIds(cdir.getComponentReferenceIds());
        if (info.discoverable) {
            for (Iterator it = cdir.getDataSourceDirectives().iterator(); it.hasNext();) {
                DataSourceDirective dsDir = (DataSourceDirective) it.next();
                info.addDatasourceKey(dsDir.getKey());
            }
            for (Iterator it = cdir.getDiscoveryDirectives().iterator(); it.hasNext();) {
                DiscoveryDirective ddir = (DiscoveryDirective) it.next();
                info.addPropertyId(ddir.getPropertyId());
            }
        }
        return info;
    }
    
    /**
     * Records the owning component of each directive that dir references. A reference with no
     * enclosing component directive throws and aborts the build.
     */
    protected void populateComponentDependencies(EcoModel model, DirectiveSet set, PartialComponentDirective info, DiscoveryDirective dir) {
        DiscoveryDirective[] refs = dir.getReferences(model, set);
        for (int i = 0; i < refs.length; i++) {
            DiscoveryDirective ref = refs[i];
            ComponentDirective refCdir = (ComponentDirective) set.findParentDirectiveOfType(ComponentDirective.class, ref);
            if (refCdir == null) {
                throw new RuntimeException("Could not find component directive");
            }
            info.addComponentReferenceId( refCdir.getComponentId());
            
        }
    }

    /**
     * Adds referenced components until a full pass adds nothing, giving the transitive closure.
     * For example, with A referencing B and B referencing C, [A] grows to [A, B, C]. It ends
     * because only ids of component directives in the set can be added, each at most once.
     * Self-references and ids with no component directive are ignored.
     */
    private void addRelationshipDependencies(DirectiveSet directiveSet, List partialIds) {
        boolean hasChanges;
        String referencedComponentId = null;
        do {
            hasChanges = false;
            Iterator allComponentIterator = directiveSet.getComponentDirectives().iterator();
            while (allComponentIterator.hasNext()) {
                
                ComponentDirective cd = (ComponentDirective) allComponentIterator.next();
                if (partialIds.contains(cd.getComponentId())) {
                        
                    Iterator referencedCompIterator = cd.getComponentReferenceIds().iterator(); 
                    while (referencedCompIterator.hasNext()) {
                        referencedComponentId = (String) referencedCompIterator.next();
                        
                        Iterator allCompsIterator = directiveSet.getComponentDirectives().iterator();
                        while (allCompsIterator.hasNext()) {
                            ComponentDirective toAdd = (ComponentDirective) allCompsIterator.next();
                            String toAddId = toAdd.getComponentId(); 
                            // The contains check stops an id being added twice, and it keeps the
                            // loop finite.
                            if (toAddId.equals(referencedComponentId) && !partialIds.contains(toAddId) && !toAdd.getComponentId().equals(cd.getComponentId())) {
                                if (debugging) {
                                    log.debug("adding " + toAdd.getComponentName() + " to partial discovery due to relationship dependency");
                                }
                                partialIds.add(toAdd.getComponentId());
                                hasChanges = true;
                            }
                        }
                    }
                }
            }
        }
        while (hasChanges);
    }

    /**
     * Keys entries by component id, with at most one merged entry per component.
     */
    public static class PartialDirectiveSet {
        protected Map partialDirectives = new HashMap();
        
        public PartialDirectiveSet() {
        }
        
        /**
         * A second entry for the same component is merged into the existing one rather than
         * replacing it.
         */
        public void addComponentDirective( PartialComponentDirective pcdir ) {
            PartialComponentDirective d = findComponentDirective(pcdir.getComponentId());
            if (d != null) {
                join(d, pcdir);
            }
            else {
                partialDirectives.put( pcdir.getComponentId(), pcdir );
            }
        }
        
        public PartialComponentDirective findComponentDirective(String id) {
            return (PartialComponentDirective) partialDirectives.get(id);
        }
        
        public boolean hasComponentDirective(String id) {
            return findComponentDirective(id) != null;
        }
        
        /**
         * Unions the data source keys, property ids and reference ids into orig. orig keeps its
         * own discoverable flag, so a placeholder added first can still gain keys and property ids
         * from a later discoverable entry. The id check guards callers other than
         * addComponentDirective, which always passes matching ids.
         */
        protected void join(PartialComponentDirective orig, PartialComponentDirective additional) {
            if (! orig.getComponentId().equals( additional.getComponentId())) {
                throw new RuntimeException("Can not join two component directives with different ids");
            }
            // join all properties together from additional into orig
            for (Iterator it = additional.getDatasourceKeys().iterator(); it.hasNext();) {
                String id = (String) it.next();
                orig.addDatasourceKey(id);
            }
            for (Iterator it = additional.getPropertyIds().iterator(); it.hasNext();) {
                String id = (String) it.next();
                orig.addPropertyId(id);
            }
            for (Iterator it = additional.getComponentReferenceIds().iterator(); it.hasNext();) {
                String id = (String) it.next();
                orig.addComponentReferenceId(id);
            }
        }
    }
    
    
    /**
     * Records, for one component, which data source keys, property ids and referenced component
     * ids a partial discovery needs. Sets drop duplicate additions.
     */
    public static class PartialComponentDirective {
        protected String componentId;
        protected Set datasourceKeys = new HashSet();
        protected Set propertyIds = new HashSet();
        protected Set componentReferenceIds = new HashSet();
        
        /**
         * If discoverable is false, this component directive can not
         * be discovered, but it is present as a placeholder.  In other words, it can be
         * chosen as a root, but a partial directive set cannot include its data sources
         * or properties
         */
        protected boolean discoverable;
        
        /**
         * Entries are discoverable unless created as placeholders.
         */
        public PartialComponentDirective() {
            this(true);
        }
        
        public PartialComponentDirective(boolean discover) {
            discoverable = discover;
        }
        
        public String getComponentId() {
            return componentId;
        }
        public void setComponentId(String componentId) {
            this.componentId = componentId;
        }
        
        public void addPropertyId(String id) {
            propertyIds.add(id);
        }
        public boolean hasPropertyId(String id) {
            return propertyIds.contains(id);
        }
        public boolean hasDataSourceKey(String key) {
            return datasourceKeys.contains(key);
        }
        /**
         * Returns a read-only view backed by the live set, so later additions show through it.
         */
        public Collection getDatasourceKeys() {
            return Collections.unmodifiableCollection(datasourceKeys);
        }
        
        public Collection getPropertyIds() {
            return Collections.unmodifiableCollection(propertyIds);
        }
        
        public void addDatasourceKey(String key) {
            datasourceKeys.add(key);
        }
        
        public void addAllDatasourceKeys(Collection keys) {
            datasourceKeys.addAll(keys);
        }
        
        public void addComponentReferenceId( String id ) {
            componentReferenceIds.add(id);
        }
        
        public void removeComponentReferenceId( String id ) {
            componentReferenceIds.remove(id);
        }
        
        /**
         * Replaces the current reference ids rather than adding to them.
         */
        public void setComponentReferenceIds(Collection ids) {
            componentReferenceIds.clear();
            componentReferenceIds.addAll(ids);
        }
        
        public Collection getComponentReferenceIds() {
            return Collections.unmodifiableCollection(componentReferenceIds);
        }
    }

}
