/*
 * Resolves a reference to a datasource declared by another component and attaches that datasource
 * to this discoverable's monitor. The directive supplies a component id and a datasource key.
 * doDiscover looks up every component discoverable with that id in the model, asks each for the
 * datasource by key, and adds each one found to the monitor.
 */
package motive.instrumentation;

import java.util.Collection;
import java.util.Iterator;

import motive.ecosystem.discovery.directives.DataSourceReferenceDirective;
import motive.logging.Log;
import motive.utilities.Discoverable;

public class DatasourceReferenceDiscoverable extends EcosystemDiscoverable
    implements Cloneable {

    private static Log log = Log.getLog(DatasourceReferenceDiscoverable.class);
    private static boolean debugging = log.isDebugEnabled();
    private static boolean tracing = log.isTraceEnabled();
    
    private DataSourceReferenceDirective datasourceReferenceDirective;
    private String datasourceKey;
    private String componentId;
 
    
    /**
     * Rebuilds from the same directive and monitor, then copies the current key and component id,
     * which the setters may have changed since construction. On failure it logs the message and
     * returns null.
     */
    public Object clone(){
        DatasourceReferenceDiscoverable clone = null;
        try{
            clone = new DatasourceReferenceDiscoverable(this.getDatasourceReferenceDirective(),this.getMonitor());
            clone.setDatasourceKey(this.getDatasourceKey());
            clone.setComponentId(this.getComponentId());
        } catch (Exception e){
            log.error(e.getMessage());
        }

        return clone;
    }
    
    /**
     * Constructor for DatasourceReferenceDiscoverable
     */
    DatasourceReferenceDiscoverable(DataSourceReferenceDirective datasourceReferenceDirective, Discoverable monitor) throws Exception {
        super(monitor);
        this.datasourceReferenceDirective = datasourceReferenceDirective;
        this.datasourceKey = datasourceReferenceDirective.getDataSourceKey();
        this.componentId = datasourceReferenceDirective.getComponentId();
    }
    
    /** 
     * Method doDiscover.
     * 
     * @see Discoverable#doDiscover()
     */
    public void doDiscover() {

        // A missing component is only logged; the loop then does nothing and the reference is
        // still marked discovered.
        Collection cdList = getModel().findComponentDiscoverables(this.getComponentId());
        if(cdList.isEmpty()) {
            log.error("Component Discoverable "+this.getComponentId()+" could not be found");
        }
        Iterator it = cdList.iterator();
        while(it.hasNext()){
            ComponentDiscoverable cd = (ComponentDiscoverable)it.next();
            DatasourceDiscoverable ds = cd.getDatasource(this.getDatasourceKey());
            if(ds != null){
              EcosystemDiscoverable esMonitor = (EcosystemDiscoverable)this.getMonitor();
              // When several components share the id, each datasource found is added.
              esMonitor.addDatasource(ds, true);
            } else {
                if (debugging)
                	log.debug("DatasourceDiscoverable "+this.getDatasourceKey()+" could not be found");
            }
        }

        setDiscovered();
    }

    public String getComponentId() {
        return this.componentId;
    }

    public void setComponentId(String string) {
        this.componentId = string;
    }

    public String getDatasourceKey() {
        return this.datasourceKey;
    }

    public void setDatasourceKey(String string) {
        this.datasourceKey = string;
    }

    public DataSourceReferenceDirective getDatasourceReferenceDirective() {
        return this.datasourceReferenceDirective;
    }

    /**
     * For example, component "c1" with datasource key "db" gives "c1/db".
     */
    public String getKey(){
        return getComponentId()+"/"+getDatasourceKey();
    }
}
