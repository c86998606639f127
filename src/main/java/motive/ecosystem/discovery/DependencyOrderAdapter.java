/*
 * Reorders a directive set so that dependencies come first. Component directives are sorted, then
 * within each component its data source directives, each data source's parameter directives, and
 * its discovery directives. Every level is sorted with a fresh OrderedDirectiveTree built from the
 * same model and set.
 */
package motive.ecosystem.discovery;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import motive.ecosystem.EcoModel;
import motive.ecosystem.discovery.directives.ComponentDirective;
import motive.ecosystem.discovery.directives.DataSourceDirective;

public class DependencyOrderAdapter extends ModelSpecificDirectiveSetAdapter{

	public DirectiveSet execute(String sessionId, EcoModel model,
			DirectiveSet set, Map context) throws DirectiveGenerationException {
		
        //We need to sort the entire hierarchy of components
        //so that components that have dependencies on other components are executed after the dependent components
        Collection compDirs = set.getComponentDirectives();
        // The tree is created before checkReferences runs, but directives are only added to it
        // afterwards.
        OrderedDirectiveTree compDepTree = new OrderedDirectiveTree(model, set);
        for (Iterator it = compDirs.iterator(); it.hasNext();) {
            ComponentDirective compDir = (ComponentDirective)it.next();
            // Each component checks its references against the model and set before any sorting
            // happens.
            compDir.checkReferences(model, set);
        }
        
        compDepTree.addAll(compDirs);
        // The set's directive list is replaced with a new Vector in sorted order; the nested loop
        // below iterates this replacement.
        set.setComponentDirectives(new Vector(compDepTree.sort()));
        
        for (Iterator it = set.getComponentDirectives().iterator(); it.hasNext();) {
            ComponentDirective cdir = (ComponentDirective)it.next();
            
            java.util.Vector dsDirs = cdir.getDataSourceDirectives();
            // A new tree per component keeps data source ordering scoped to that component's own
            // directives.
            OrderedDirectiveTree dsDepTree = new OrderedDirectiveTree(model, set);
            dsDepTree.addAll(dsDirs);
            cdir.setDataSourceDirectives(new Vector(dsDepTree.sort()));
            
            for (Iterator dsIt = cdir.getDataSourceDirectives().iterator(); dsIt.hasNext();){
                DataSourceDirective dsDir = (DataSourceDirective)dsIt.next();
                
                Vector paramDirectives = dsDir.getParameterDirectives();
                
                // Parameter directives are sorted separately for each data source, after the data
                // sources themselves have been reordered.
                OrderedDirectiveTree paramDepTree = new OrderedDirectiveTree(model, set);
                paramDepTree.addAll(paramDirectives);
                dsDir.setParameterDirectives(new Vector(paramDepTree.sort()));
            }
            
            Vector discDirectives = cdir.getDiscoveryDirectives();
            OrderedDirectiveTree depTree = new OrderedDirectiveTree(model, set);
            depTree.addAll(discDirectives);
            // Discovery directives are sorted last, within the same component.
            cdir.setDiscoveryDirectives(new Vector(depTree.sort()));
        }
        
        return set;
}
    
}
