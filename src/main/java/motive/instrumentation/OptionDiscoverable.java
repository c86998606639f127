/*
 * Represents one option in an option set; it keeps the selector directive whose script decides
 * whether the option is chosen, and an isSelected flag that the enclosing OptionSetDiscoverable
 * sets. On construction it flags the properties that its own properties name as super-properties,
 * looking first among its own properties and then in the monitoring option set.
 */
package motive.instrumentation;

import java.util.Iterator;
import java.util.List;

import motive.ecosystem.discovery.directives.ComponentDirective;
import motive.ecosystem.discovery.directives.DiscoveryDirective;
import motive.ecosystem.discovery.directives.SelectorDirective;
import motive.utilities.Discoverable;

public class OptionDiscoverable extends SimpleComponentDiscoverable implements Cloneable
{
    public OptionDiscoverable(ComponentDirective componentDirective, Discoverable monitor)
    {        
        this(componentDirective, monitor, null);
    }
    
    public OptionDiscoverable(ComponentDirective componentDirective, Discoverable monitor, List contexts)
    {        
        super(componentDirective, monitor, contexts);
        
        typeName = getResourceString("OPTION", "Option");
        typeNameLowerCase = getResourceString("OPTION_LC", "option");
        this.selectorDirective = componentDirective.getSelectorDirective();
        isSelected = false;
        // Runs last in the constructor; it reads getProperties() and may cast the monitor to
        // OptionSetDiscoverable.
        setSuperPropertyRelationships();
    }
    
    public ScriptDiscoverable getSelectorScript()
    {
        DiscoveryDirective dd = selectorDirective.getDiscoveryDirective();
        // A new ScriptDiscoverable is built on every call, so state set on one returned script
        // (its evaluation result, for example) is not visible through a later call.
        ScriptDiscoverable selectorScript = new ScriptDiscoverable(dd, this);
        return selectorScript;
    }

    public boolean isSelected()
    {
        return isSelected;
    }

    public Object clone()
    {
        // Rebuilt from the same directive, monitor and contexts rather than copied, so the clone
        // starts unselected and recomputes its super-property flags in the constructor.
        return new OptionDiscoverable(componentDirective, getMonitor(), getContexts());
    }
    
    
    protected void setSelected(boolean selected)
    {
        this.isSelected = selected;
    }
    
    void setSuperPropertyRelationships()
    {
        Iterator it = getProperties().iterator();
        PropertyDiscoverable subProperty = null;
        PropertyDiscoverable superProperty = null;
        while (it.hasNext())
        {
            subProperty = (PropertyDiscoverable) it.next();
            if (subProperty.getSuperPropertyId() != null)
            {
                superProperty = getPropertyDiscoverable(subProperty.getSuperPropertyId());
                
                // Not found on this option: search the enclosing option set for it.
                if (superProperty == null)
                {
                    // When a super-property id is not found on this option, the monitor must be an
                    // OptionSetDiscoverable, otherwise this cast throws ClassCastException.
                    OptionSetDiscoverable monitor = (OptionSetDiscoverable) getMonitor();
                    superProperty = monitor.getPropertyDiscoverable(subProperty.getSuperPropertyId());
                }
                
                // Ids that match nothing in either place are ignored without error.
                if (superProperty != null)
                {
                    superProperty.setIsSuperProperty(true);
                }
            }
        }
    }
    
    // Fields
    private SelectorDirective selectorDirective = null;
    private boolean isSelected;
}
