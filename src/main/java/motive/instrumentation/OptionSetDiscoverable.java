/*
 * Discovers a set of alternative options and picks at most one "true option" to discover fully.
 * doDiscover runs base discovery, then getOptionToDiscover evaluates each option's selector script
 * in list order and takes the first non-default option that evaluates true and is not skipped,
 * falling back to the default option if none does. The chosen option is marked selected and
 * discovered; every other option has its cached values removed and its state set to 8. Selector
 * failures are collected in snapshotExceptions and reach the model's error cache only when no
 * option was chosen and the set is not optional. Context strings and property-cache moves go only
 * to the selected option, while contexts go to all options.
 */
package motive.instrumentation;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import motive.ecosystem.discovery.directives.ComponentDirective;
import motive.ecosystem.discovery.directives.SelectorDirective;
import motive.instrumentation.exceptions.ComponentAccessException;
import motive.instrumentation.exceptions.ComponentAuthException;
import motive.instrumentation.exceptions.OptionSelectorException;
import motive.instrumentation.exceptions.SnapshotException;
import motive.logging.Log;
import motive.utilities.Discoverable;
import motive.utilities.DiscoverableException;

/**
 Discover an option set
 */
public class OptionSetDiscoverable extends ComponentDiscoverable
{
    public OptionSetDiscoverable(ComponentDirective componentDirective, String defaultOptionId, Discoverable monitor)
    {
        this(componentDirective, defaultOptionId, monitor, null);
    }

    public OptionSetDiscoverable(ComponentDirective componentDirective, String defaultOptionId, Discoverable monitor,
                                 List contexts)
    {
        super(componentDirective, monitor, contexts);
        // May be null, in which case there is no fallback option.
        this.defaultOptionId = defaultOptionId;
        options = new ArrayList();
        typeName = getResourceString("OPTION_SET", "Option Set");
        typeNameLowerCase = getResourceString("OPTION_SET_LC", "option set");
        // When the monitor is a cluster and this set has no context refs of its own, it inherits
        // the cluster directive's refs.
        if(monitor instanceof ClusterDiscoverable && getContextReferenceIds().size() == 0)
        {
            ClusterDiscoverable cluster = (ClusterDiscoverable)
                    monitor;
            setContextReferenceIds(cluster.getComponentDirective().getContextReferenceIds());
        }
    }

    public void preDiscover() throws SnapshotException
    {
    }

    public void doDiscover()
            throws DiscoverableException
    {
        try
        {
            super.doDiscover();
            // Don't discover selection criteria if this Discoverable was already discovered.
            if(isDiscoveryComplete())
                return;
            trueOption = getOptionToDiscover(getContexts());
            // Removes cached values from every option except the chosen one; when nothing was
            // chosen it does nothing, and the loop below does the clearing.
            clearCachedOptions(trueOption, getContexts());
            if(trueOption != null)
            {
                if(debugging)
                    log.debug("OptionSet.evaluate option=" + trueOption.getName());
                trueOption.printProcessingMessage();
                trueOption.discover();
            }
            else
                if(!hasOptionalComponentDirective())
                {
                    // Selector errors are reported only here, when no option was chosen and the
                    // set is not optional; once an option is chosen, errors from the options
                    // evaluated before it stay in snapshotExceptions and are not reported.
                    for(Iterator it = snapshotExceptions.iterator(); it.hasNext(); )
                    {
                        SnapshotException se = (SnapshotException)
                                it.next();
                        this.getModel().getErrorCache().put(se);
                    }
                }
                else
                    if(debugging)
                        log.debug("Optional OptionSet " + getName() + " does not have any selected options, discarding the errors");
            // The do/while(true) with a break is a plain pass over all options. Example with
            // options A, B, C and B chosen: A and C are cleared and set to state 8 but not cached,
            // and only B's state is put in the property cache. With nothing chosen, all three are
            // cleared, set to 8 and cached.
            Iterator it = options.iterator();
            do
            {
                if(!it.hasNext())
                    break;
                OptionDiscoverable option = (OptionDiscoverable)
                        it.next();
                if(trueOption == null || !option.getId().equals(trueOption.getId()))
                {
                    option.removeCachedValues(getContexts());
                    option.setState(8);
                    if(trueOption == null)
                        this.getPropertyCache().putDiscoverableState(option);
                }
                if(trueOption != null && option.getId().equals(trueOption.getId()))
                    this.getPropertyCache().putDiscoverableState(option);
            } while(true);
        }
        catch(SnapshotException se)
        {
            // Snapshot exceptions mark the set as discovered and are rethrown unchanged; any other
            // throwable marks it failed and is wrapped by generateComponentException.
            setDiscovered(true);
            throw se;
        }
        catch(Throwable thr)
        {
            setFailed();
            throw generateComponentException(thr);
        }
    }

    /**
     * Generates the context string. When an option has been chosen and this option set
     * has no context-refs of its own, the chosen option's are used; the context info
     * is then set on that option.
     */
    public void generateContextString()
    {
        if(this.trueOption != null)
        {
            //save original referenceIds, in case the option that has been
            //chosen doesn't have any context-refs
            List origRefIds = getContextReferenceIds();
            // The chosen option's refs stand in only when this set has none of its own; restoring
            // origRefIds afterwards keeps the swap limited to this one generation.
            if(origRefIds.size() == 0)
                this.setContextReferenceIds(trueOption.getContextReferenceIds());
            super.generateContextString();
            trueOption.setContextInfo();
            this.setContextReferenceIds(origRefIds);
        }
        else
        {
            Collection properties = this.getProperties();
            // With no chosen option, context is generated only when the set has properties of its
            // own.
            if(properties != null && properties.size() > 0)
                super.generateContextString();//use this components refids to generate context info
        }
    }

    /**
     * Sets the contextString to the option determined to be the best match.
     */
    public void setContextString(String context)
    {
        // Before getOptionToDiscover runs, every option is unselected, so only this set receives
        // the context.
        super.setContextString(context);
        for(Iterator iterator = options.iterator(); iterator.hasNext(); )
        {
            OptionDiscoverable option = (OptionDiscoverable)
            iterator.next();
            //pass down contextString to just set it on the Optionset that Should 
            //be discovered...all others will not be discovered
            if(option.isSelected())
                option.setContextString(context);
        }
    }

    /**
     * Tells the best matched option to moveValuesToPropertyCache.
     */
    public void moveValuesToPropertyCache(Collection excludedProperties)
    {
        super.moveValuesToPropertyCache(excludedProperties);
 
        for (Iterator iterator = this.options.iterator(); iterator.hasNext(); )
        {
            OptionDiscoverable option = (OptionDiscoverable) iterator.next();
            // if the option was not a good match it should not have values moved to PC            
            if(option.isSelected())
                option.moveValuesToPropertyCache(excludedProperties);
        }
    }


    /**
     * Pass down contexts to the option components...they will be needed to traverse
     * up the tree and discover datasources
     */
    public void setContexts(List contexts)
    {
        super.setContexts(contexts);
        OptionDiscoverable option;
        // The update clause sets the contexts on the option just read, so every option gets them,
        // selected or not.
        for(Iterator iterator = this.options.iterator(); iterator.hasNext(); option.setContexts(contexts))
            option = (OptionDiscoverable)
                    iterator.next();

    }

    public Object clone()
    {
        // The clone has no true option and an empty snapshotExceptions list. Each option is cloned
        // (and so unselected) and then added.
        OptionSetDiscoverable optionSet = new OptionSetDiscoverable(componentDirective, defaultOptionId, getMonitor(), getContexts());
        optionSet.setId(this.getId());
        OptionDiscoverable option;
        for(Iterator iterator = this.options.iterator(); iterator.hasNext(); optionSet.addOption((OptionDiscoverable)
                option.clone()))
            option = (OptionDiscoverable)
                    iterator.next();

        // Set after construction so that the original's refs replace any the constructor inherited
        // from a cluster monitor.
        optionSet.setContextReferenceIds(getContextReferenceIds());
        return optionSet;
    }

    protected Collection getOptions()
    {
        return options;
    }

    protected void addOption(OptionDiscoverable option)
    {
        options.add(option);
    }

    protected OptionDiscoverable getTrueOption()
    {
        return trueOption;
    }

    protected void addDependency(ComponentDirective componentDirective)
    {
        ModelDiscoverable model = getModel();
        Collection dependencies = componentDirective.getComponentReferenceIds();
        for(Iterator it = dependencies.iterator(); it.hasNext(); )
        {
            String dependentId = (String)it.next();
            String dependantId = getId();
            // Ids equal to this set's own id are skipped, so the set is never recorded as
            // depending on itself.
            if(dependantId.equals(dependentId))
                continue;
            model.addDependency(dependantId, dependentId);
        }

    }

    protected void addDependency(SelectorDirective selectorDirective)
    {
        // The selector's parent is cast to ComponentDirective, so it must be one.
        ComponentDirective componentDirective = (ComponentDirective)
                selectorDirective.getParent();
        addDependency(componentDirective);
    }


    private static Log log;
    private static boolean debugging;
    private ArrayList options;
    private String defaultOptionId;
    private OptionDiscoverable trueOption;
    private Vector snapshotExceptions = new Vector();

    static {
        log = Log.getLog(motive.instrumentation.OptionSetDiscoverable.class);
        // Read once when the class loads, so later changes to the log level do not turn debug
        // output on or off here.
        debugging = log.isDebugEnabled();
    }

    /**
     * Loops over the options, finds the true Option, and marks it as selected.
     */
    private OptionDiscoverable getOptionToDiscover(List contexts)
            throws ComponentAccessException, ComponentAuthException
    {
        // Each option gets the cluster id, context string and context info before its selector
        // runs. The loop stops at the first qualifying option, so later selectors never run.
        // Example: with options [D (default), X, Y] where X is true, D is evaluated but only
        // recorded as defOption, X is added and the loop breaks, and Y is never evaluated. If X
        // and Y are both false, D is chosen. With order [X, D] and X true, D is never reached. If
        // defaultOptionId is null, equals(null) is false, so any true option qualifies.
        Vector trueOptions = new Vector();
        OptionDiscoverable defOption = null;
        for(Iterator iterator = options.iterator(); iterator.hasNext();)
        {
            OptionDiscoverable option = (OptionDiscoverable)
                    iterator.next();
            option.setClusterId(getClusterId());
            option.setContextString(getContextString());
            option.setContextInfo();
            boolean evaluate = false;
            evaluate = evaluateSelectorDirective(option, contexts);
            String optionId = option.getId();
            if(evaluate && !option.isSkipped() && !optionId.equals(defaultOptionId))
                trueOptions.add(option);
            if(defaultOptionId != null && optionId.equals(defaultOptionId))
                defOption = option;
            if(trueOptions.size() > 0)
                break;
        }

        if(trueOptions.size() == 0 && defOption != null)
            trueOptions.add(defOption);
        OptionDiscoverable trueOption = null;
        if(trueOptions.size() > 0)
            trueOption = (OptionDiscoverable)
            trueOptions.get(0);
        String trueOptionId = null;
        if(trueOption != null)
        {
            trueOptionId = trueOption.getId();
            trueOption.setSelected(true);
        }
        // Every other option is unselected; when no option was chosen, trueOptionId is null and
        // all options are unselected.
        for(int index = 0; index < options.size(); index++)
        {
            OptionDiscoverable option = (OptionDiscoverable)
                    options.get(index);
            if(!option.getId().equals(trueOptionId))
                option.setSelected(false);
        }

        return trueOption;
    }

    private boolean evaluateSelectorDirective(OptionDiscoverable option, List contexts)
    {
        // The selector's state is reset to 0, and datasources are discovered without values before
        // the script is evaluated.
        ScriptDiscoverable selector = option.getSelectorScript();
        HashMap datasourceConnections = null;
        selector.setState(0);
        boolean isSelectorTrue;
        isSelectorTrue = false;
        
        boolean discoverValues = false;
        try
        {
            datasourceConnections = option.discoverDatasources(contexts, discoverValues);
            selector.evaluate(contexts, datasourceConnections);            
        }
        catch(ComponentAccessException cae)
        {
            OptionSelectorException ex = generateSelectorException(option, cae);
            snapshotExceptions.add(ex);
            String message = getResourceString("OPTION_ACCESS_FAILURE", "Failed to access option named {0}.");
            MessageFormat form = new MessageFormat(message);
            Object args[] = {
                option.getName()
            };
            log.warn(form.format(args));
            isSelectorTrue = false;
            // The false value is captured before the finally block runs, so an access or auth
            // failure always yields false even if the finally block recomputes isSelectorTrue. Any
            // other throwable is recorded but not returned here, so in that case the result comes
            // from selector.isTrue in the finally block.
            return isSelectorTrue;
        }
        catch(ComponentAuthException cauthe)
        {
            OptionSelectorException ex = generateSelectorException(option, cauthe);
            snapshotExceptions.add(ex);
            isSelectorTrue = false;
            return isSelectorTrue;
        }
        catch(Throwable e)
        {
            OptionSelectorException ex = generateSelectorException(option, e);
            snapshotExceptions.add(ex);
        }
        finally
        {
            isSelectorTrue = selector.isTrue(false);
            // Any option whose selector is not true loses its cached values, including options
            // whose evaluation failed; an error while removing them is only logged.
            if(!isSelectorTrue)
                try
                {
                    option.removeCachedValues(contexts);
                }
                catch(Exception e)
                {
                    getModel().getErrorCache().logError(e);
                }
            if(selector.isSkipped())
            {
                String message = getResourceString("OPTION_SKIPPED", "Option {0} skipped by user");
                MessageFormat form = new MessageFormat(message);
                Object args[] = {
                    option.getName()
                };
                log.warn(form.format(args));
            }
        }
        return isSelectorTrue;
    }

    private OptionSelectorException generateSelectorException(OptionDiscoverable option, Throwable t)
    {
        // A fresh selector script is built here only to supply its id.
        ScriptDiscoverable selector = option.getSelectorScript();
        if(debugging)
            log.debug("caught exception" + t);
        OptionSelectorException ose = new OptionSelectorException(selector.getId(), option.getContextString(), option.getClusterId(),
                "OPTION_SELECTOR_EXCEPTION", t);
        // Four message arguments in order: the option's type name, the option's name, this set's
        // type name, and this set's name.
        ose.addErrorMessageArguments(option.getTypeNameLowerCase());
        ose.addErrorMessageArguments(option.getName());
        ose.addErrorMessageArguments(getTypeNameLowerCase());
        ose.addErrorMessageArguments(getName());
        ose.addRootCauseMessage(t);
        ose.addThrowingMessage(t);
        return ose;
    }


    private void clearCachedOptions(OptionDiscoverable trueOption, List contexts)
    {
        for(Iterator iterator = options.iterator(); iterator.hasNext();)
        {
            OptionDiscoverable option = (OptionDiscoverable)
                    iterator.next();
            // With no true option this pass does nothing; otherwise every option except the chosen
            // one is cleared.
            if(trueOption == null || option.getId().equals(trueOption.getId()))
                continue;
            option.removeCachedValues(contexts);
        }

    }
}
