/*
 * Runs discovery for each DirectiveSet in directiveList one after another, building a
 * ModelDiscoverable for each set that shares this object's property cache and error cache. A
 * failing model does not stop the loop: snapshot exceptions are stored as they are, and any other
 * throwable is wrapped in a ModelException tagged with that set's model id. Datasources are
 * destroyed after every model, whether it succeeded or failed. setPropertyCache must be called
 * before doDiscover, or each model receives a null cache.
 */
package motive.instrumentation;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import motive.ecosystem.EcoModel;
import motive.ecosystem.discovery.DirectiveSet;
import motive.instrumentation.cache.PropertyCache;
import motive.instrumentation.datasourcemgr.DatasourceMgr;
import motive.instrumentation.exceptions.ErrorCache;
import motive.instrumentation.exceptions.ModelException;
import motive.instrumentation.exceptions.SnapshotException;
import motive.utilities.Discoverable;
import motive.utilities.DiscoverableException;
import motive.utilities.ExecutionSupervisor;

/**
 * Discovers every model in the directive list. The loop in doDiscover()
 * cycles through each directive set and instantiates a ModelDiscoverable for it.
 */
public class MultiModelDiscoverable extends Discoverable 
{
    // fields
    List directiveList = null;
    Locale locale = null;
    PropertyCache propertyCache = null;
    /**
     * Created up front so doDiscover can record failures even if setErrorCache is never called;
     * the same instance is handed to every model, so it collects errors across the whole run.
     */
    ErrorCache errorCache = new ErrorCache();    
    int threadPoolSize = 5;
    private ExecutionSupervisor executionSupervisor = null;
    private EcoModel ecoModel = null;
    
    public MultiModelDiscoverable(int threadPoolSize, List directiveList, Locale locale, 
            ExecutionSupervisor executionSupervisor)
    {
        super(null, null);
        
        this.directiveList = directiveList;
        this.locale = locale;
        this.threadPoolSize = threadPoolSize;
        this.executionSupervisor = executionSupervisor;
    }
    
    
    public void doDiscover() throws DiscoverableException 
    {
        // directiveList must be non-null. The cast below sits outside the try, so a
        // non-DirectiveSet element ends the whole loop with a ClassCastException instead of being
        // recorded.
        Iterator directiveSetIterator = directiveList.iterator();
        DirectiveSet directiveSet = null;
        while (directiveSetIterator.hasNext())
        {
            directiveSet = (DirectiveSet) directiveSetIterator.next();
            try
            {
                ModelDiscoverable model = new ModelDiscoverable(ecoModel, directiveSet, locale);
                // The cache is passed as it is, so it is null here unless setPropertyCache was
                // called first.
                model.setPropertyCache(propertyCache);
                model.setErrorCache(errorCache);
                model.discover();
            }
            catch (SnapshotException se)
            {
                // Caught before Throwable so snapshot exceptions are stored unwrapped.
                errorCache.put(se);
            }
            catch (Throwable ex)
            {
                // Throwable also catches Errors; wrapping with the model id and a generic key ties
                // the failure to the directive set that caused it.
                ModelException modelEx = new ModelException(directiveSet.getModelId(), "MODEL_FAILURE_GENERIC", ex);
                modelEx.addRootCauseMessage(ex);
                modelEx.addThrowingMessage(ex);
                errorCache.put(modelEx);
            }
            finally
            {
                // Runs in finally so the datasources are released before the next directive set,
                // even when discovery failed.
                DatasourceMgr.destroyDatasources();
            }
        }
    }

    public void printProcessingMessage()
    {
    }

    public void printProcessingMessage(Discoverable subordinate)
    {
    }

    PropertyCache getPropertyCache()
    {
        return propertyCache;
    }

    void setPropertyCache(PropertyCache propertyCache)
    {
        this.propertyCache = propertyCache;
    }

    int getThreadPoolSize()
    {
        return threadPoolSize;
    }

    void setThreadPoolSize(int threadPoolSize)
    {
        this.threadPoolSize = threadPoolSize;
    }

    ErrorCache getErrorCache()
    {
        return errorCache;
    }

    void setErrorCache(ErrorCache errorCache)
    {
        this.errorCache = errorCache;
    }

    public ExecutionSupervisor getExecutionSupervisor()
    {
        return executionSupervisor;
    }

    public void setExecutionSupervisor(ExecutionSupervisor executionSupervisor)
    {
        this.executionSupervisor = executionSupervisor;
    }

}
