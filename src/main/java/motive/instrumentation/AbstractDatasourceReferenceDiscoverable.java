/*
 * Discovers, for an abstract data source reference, the concrete data source references tied to
 * whichever option is selected in an option set. The constructor builds one
 * DatasourceReferenceDiscoverable per reference in the directive. doDiscover looks up the
 * component discoverables with this component id, and for each option set it takes the true
 * option's id, passes this object's contexts to every matching reference and discovers it.
 * Non-option-set components are skipped, and the object is marked discovered in every case that
 * does not throw.
 */
package motive.instrumentation;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import motive.ecosystem.discovery.directives.AbstractDataSourceReferenceDirective;
import motive.ecosystem.discovery.directives.DataSourceReferenceDirective;
import motive.logging.Log;
import motive.utilities.Discoverable;
import motive.utilities.DiscoverableException;

public class AbstractDatasourceReferenceDiscoverable extends EcosystemDiscoverable implements Cloneable {
	private static Log log = Log.getLog(AbstractDatasourceReferenceDiscoverable.class);
	private static boolean debugging = log.isDebugEnabled();
	
	private AbstractDataSourceReferenceDirective abstractDatasourceReferenceDirective;

  private String componentId;
  /**
   * Filled once by the constructor, in the directive's order, and only read afterwards.
   */
  private List dataSourceReferenceDiscoverables = new Vector();
	
  /**
   * Rebuilds from the directive and monitor, so the clone gets freshly created reference
   * discoverables; componentId is copied because it may have been changed after construction. If
   * construction fails, the error is logged and null is returned.
   */
  public Object clone () {
	  AbstractDatasourceReferenceDiscoverable clone = null;
	  try{
		  clone = new AbstractDatasourceReferenceDiscoverable (this.getAbstractDatasourceReferenceDirective(), this.getMonitor());
		  clone.setComponentId(this.getComponentId());
	  }catch (Exception e){
		  log.error(e.getMessage());
	  }
	  return clone;
      
  }
	
	  
  /**
   * The directive must not be null, since its component id and reference list are read at once; a
   * failing child constructor propagates as Exception.
   */
  AbstractDatasourceReferenceDiscoverable (AbstractDataSourceReferenceDirective absdsRef, Discoverable monitor) throws Exception {
    super (monitor);
    abstractDatasourceReferenceDirective = absdsRef;
    componentId = absdsRef.getComponentId();
		Iterator it = absdsRef.getDataSourceReferences().iterator();
    while (it.hasNext()) {
      DataSourceReferenceDirective dsRefDir = (DataSourceReferenceDirective) it.next();
      DatasourceReferenceDiscoverable dsRef = new DatasourceReferenceDiscoverable (dsRefDir, getMonitor()); 
      dataSourceReferenceDiscoverables.add (dsRef);
    }
  }
	
	  
  public void doDiscover () throws DiscoverableException {
    List contexts = getContexts();
    Collection cdList = getModel().findComponentDiscoverables (getComponentId());
    // A missing component is only logged; the loop then does nothing and the object is still
    // marked discovered.
    if (cdList.isEmpty()) log.error ("Component Discoverable " + getComponentId() + " could not be found");
    Iterator it = cdList.iterator();
    while (it.hasNext()) {
      ComponentDiscoverable cd = (ComponentDiscoverable) it.next();
      // Only option sets select a reference; any other component type is skipped with a debug
      // message.
      if (cd instanceof OptionSetDiscoverable) {
    	  
    	// get the option that is true   
        OptionSetDiscoverable osDisc = (OptionSetDiscoverable) cd;
        OptionDiscoverable optDisc = osDisc.getTrueOption();
	    String trueOptionId = optDisc.getComponentDirective().getComponentId();
	    
	    // then get the datasource reference that points to it
        Collection refDisc = findDataSourceReferencesForComponent(trueOptionId);
        Iterator jt = refDisc.iterator();
        while (jt.hasNext()){
        	DatasourceReferenceDiscoverable dsRefDisc = (DatasourceReferenceDiscoverable) jt.next();
	        // Each reference is given this object's contexts before it is discovered.
	        dsRefDisc.setContexts(contexts);
			dsRefDisc.discover();

        }
        
      } else {
        if (debugging) log.debug ("Option Set was expected but not found with an Abstract Datasource");
      }
    }
    // Reached whether or not any reference was discovered.
    setDiscovered();
  }
	
  public String getComponentId (){
	 return componentId;
  }
  
  public void setComponentId (String componentId){
	  this.componentId = componentId;
  }
  
	  
  public AbstractDataSourceReferenceDirective getAbstractDatasourceReferenceDirective () {
	return abstractDatasourceReferenceDirective;
  }
	
  /**
   * Linear scan comparing each reference's component id with the argument; returns a new list,
   * empty when nothing matches.
   */
  public Collection findDataSourceReferencesForComponent (String componentId) {
    List ret = new Vector();
    Iterator it = dataSourceReferenceDiscoverables.iterator();
    while (it.hasNext()) {
      DatasourceReferenceDiscoverable dsDisc = (DatasourceReferenceDiscoverable) it.next();
      if (dsDisc.getComponentId().equals (componentId)) ret.add (dsDisc);
    }
    return ret;
  }
	  
  // Return the component ID as the key 
  public String getKey (){
	  return this.getComponentId();
  }
  
  
}
